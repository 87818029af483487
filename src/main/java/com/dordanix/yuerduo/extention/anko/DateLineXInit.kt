package com.dordanix.yuerduo.extention.anko

import android.widget.TextView
import com.dordanix.yuerduo.widget.BillLineX
import com.dorbeza.lightdialog.picker.TimePickerView
import org.jetbrains.anko.onClick

/** The xBill{} twin of DateLineInit: a tap picks a date of the given type, shown in the given format. */
class DateLineXInit(val type: TimePickerView.Type, val format: String, val initializer: (TextView, BillLineX?) -> Unit) : (TextView, BillLineX?) -> Unit {
    override fun invoke(view: TextView, line: BillLineX?) {
        view.onClick(DateClickListener(this, view))
        initializer(view, line)
    }
}
