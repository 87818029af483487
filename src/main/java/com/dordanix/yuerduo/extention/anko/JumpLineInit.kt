/*
 * Singleton initializer for page-jump lines; its invoke currently touches neither argument.
 */
package com.dordanix.yuerduo.extention.anko

import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLine

/**
 * 页面跳转类型
 */
object JumpLineInit : (TextView, BillLine) -> Unit {
    override fun invoke(receiver: TextView, it: BillLine) {

    }
}
