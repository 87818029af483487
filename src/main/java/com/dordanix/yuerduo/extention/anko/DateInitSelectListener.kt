/*
 * Picker callback that writes the selected time into the click listener's DataTextView, using the
 * shared formatter.
 */
package com.dordanix.yuerduo.extention.anko

import com.dorbeza.lightdialog.picker.TimePickerView

import java.text.SimpleDateFormat
import java.util.Date

class DateInitSelectListener(
        val clickListener: DateInitClickListener,
        val sdf: SimpleDateFormat
) : TimePickerView.OnTimeSelectListener {

    override fun onTimeSelect(date: Date?) {
        // A null date shows the current time instead.
        clickListener.view.text = sdf.format(date ?: Date())
    }
}
