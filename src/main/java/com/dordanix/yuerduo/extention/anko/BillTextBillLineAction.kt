/*
 * Singleton callback for a TextView and a BillLine whose empty body does nothing.
 */
package com.dordanix.yuerduo.extention.anko

import android.widget.TextView

import com.dordanix.yuerduo.widget.BillLine

object BillTextBillLineAction : (TextView, BillLine) -> Unit {
    override fun invoke(view: TextView, line: BillLine) {

    }

}
