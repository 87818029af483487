/*
 * Singleton callback for a TextView and a BillLineX; the empty body leaves both unchanged.
 */
package com.dordanix.yuerduo.extention.anko

import android.widget.TextView

import com.dordanix.yuerduo.widget.BillLineX

object BillSelectBillLineXAction : (TextView, BillLineX) -> Unit {
    override fun invoke(view: TextView, line: BillLineX) {
    }
}
