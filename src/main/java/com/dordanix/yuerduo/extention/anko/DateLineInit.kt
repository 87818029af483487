/*
 * Wires a date line: clicking the TextView triggers a DateClickHandler built from this object,
 * then the initializer runs once with the constructor's billLine, not the invoke argument.
 */
package com.dordanix.yuerduo.extention.anko

import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLine
import com.dorbeza.lightdialog.picker.TimePickerView
import org.jetbrains.anko.onClick

/**
 * 日期类型
 */
class DateLineInit(val type: TimePickerView.Type, val format: String, val initializer: (TextView, BillLine) -> Unit, val billLine: BillLine) : (TextView, BillLine) -> Unit {
    override fun invoke(receiver: TextView, it: BillLine) {
        receiver.onClick(DateClickHandler(this, receiver))
        initializer(receiver, billLine)
    }
}
