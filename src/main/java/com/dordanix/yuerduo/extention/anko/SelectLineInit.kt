package com.dordanix.yuerduo.extention.anko

import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLine

/**
 * 选择类型, 什么都不做
 */
object SelectLineInit : (TextView, BillLine) -> Unit {
    /**
     * Unlike SelectTextInit, this opens no chooser on tap and sets no id.
     */
    override fun invoke(receiver: TextView, it: BillLine) {

    }
}
