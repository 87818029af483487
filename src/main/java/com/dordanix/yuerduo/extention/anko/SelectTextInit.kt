/*
 * Sets up a select-text line: clicking the TextView opens the handler's action sheet built from
 * title and items, and the view gets the shared select-line id.
 */
package com.dordanix.yuerduo.extention.anko

import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLine
import org.jetbrains.anko.onClick

/**
 * 选择类型
 */
class SelectTextInit(val title: String?, val items: MutableList<Pair<String, String>>?) : (TextView, BillLine) -> Unit {

    override fun invoke(receiver: TextView, it: BillLine) {
        receiver.onClick(SelectTextClickHandler(this, receiver))
        receiver.id = ID_BILL_LINE_SELECT
    }
}
