/*
 * Singleton for plain text lines; invoking it modifies neither the TextView nor the BillLine.
 */
package com.dordanix.yuerduo.extention.anko

import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLine

/**
 * 只做文本
 */
object TextLineInit : (TextView, BillLine) -> Unit {
    override fun invoke(receiver: TextView, it: BillLine) {

    }
}
