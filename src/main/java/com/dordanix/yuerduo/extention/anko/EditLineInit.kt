/*
 * Singleton matching the (TextView, BillLine) initializer shape, so edit lines need no setup step.
 */
package com.dordanix.yuerduo.extention.anko

import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLine

/**
 * 编辑类型, 什么都不做
 */
object EditLineInit : (TextView, BillLine) -> Unit {
    override fun invoke(receiver: TextView, it: BillLine) {
    }
}
