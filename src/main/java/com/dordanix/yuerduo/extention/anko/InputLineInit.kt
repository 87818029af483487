/*
 * Singleton input-line initializer; invoking it changes neither the TextView nor the BillLine.
 */
package com.dordanix.yuerduo.extention.anko

import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLine

/**
 * 输入类型
 */
object InputLineInit : (TextView, BillLine) -> Unit {
    override fun invoke(receiver: TextView, it: BillLine) {
    }
}
