/*
 * Click handler that opens a time picker set up from its DateLineXInit's type and format.
 * DateSelectListener then writes the chosen time into the held TextView.
 */
package com.dordanix.yuerduo.extention.anko

import android.view.View
import android.widget.TextView

import com.dorbeza.lightdialog.picker.TimePickerView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateClickListener(
        val outer: DateLineXInit,
        val view: TextView
) : (View?) -> Unit {
    override fun invoke(it: View?) {
        // A null clicked view passes a null context to the picker.
        val pvTime = TimePickerView(it?.context, outer.type)
        pvTime.setTime(Date())
        pvTime.setCyclic(true)
        pvTime.setCancelable(true)
        val sdf = SimpleDateFormat(outer.format, Locale.getDefault())
        pvTime.setOnTimeSelectListener(DateSelectListener(this, sdf))
        pvTime.show()
    }
}
