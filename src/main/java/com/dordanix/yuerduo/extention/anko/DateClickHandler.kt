package com.dordanix.yuerduo.extention.anko

import android.view.View
import android.widget.TextView
import com.dorbeza.lightdialog.picker.TimePickerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Opens the time picker of a bill{} date line at the date it shows (else now) and writes the choice back. */
class DateClickHandler(val outer: DateLineInit, val view: TextView) : (View?) -> Unit {
    override fun invoke(it: View?) {
        val sdf = SimpleDateFormat(outer.format, Locale.getDefault())
        val pvTime = TimePickerView(view.context, outer.type)
        pvTime.setTime(try { sdf.parse(view.text.toString()) } catch (e: Exception) { Date() })
        pvTime.setCyclic(true)
        pvTime.setCancelable(true)
        pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
            override fun onTimeSelect(date: Date?) {
                view.text = sdf.format(date ?: Date())
            }
        })
        pvTime.show()
    }
}
