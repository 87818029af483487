/*
 * Singleton callback for a TextView and a nullable BillLineX; its empty body ignores both.
 */
package com.dordanix.yuerduo.extention.anko

import android.widget.TextView

import com.dordanix.yuerduo.widget.BillLineX

object BillTouchBillLineXAction : (TextView, BillLineX?) -> Unit {
    override fun invoke(view: TextView, line: BillLineX?) {

    }
}
