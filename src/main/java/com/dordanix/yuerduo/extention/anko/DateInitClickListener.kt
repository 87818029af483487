/*
 * Opens a time picker when the outer DateDataInit's params allow editing. It preselects the view's
 * current text and hands the selection to DateInitSelectListener, which writes the formatted time
 * back into the view.
 */
package com.dordanix.yuerduo.extention.anko

import android.view.View

import com.dorbeza.lightdialog.picker.TimePickerView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateInitClickListener(
        val outer: DateDataInit,
        val view: DataTextView
) : (View?) -> Unit {
    override fun invoke(it: View?) {
        val editable = outer.params.getBoolean("editable", true)
        if (editable) {
            // The type stays ALL if "type" is absent, is another class, or is a String that
            // valueOf rejects.
            var type = TimePickerView.Type.ALL
            val typeData = outer.params["type"]
            if (typeData is TimePickerView.Type) {
                type = typeData
            } else if (typeData is String) {
                try {
                    type = TimePickerView.Type.valueOf(typeData)
                } catch (e: Exception) {
                }
            }
            val pvTime = TimePickerView(it?.context, type)
            pvTime.setTime(Date())
            pvTime.setCyclic(true)
            pvTime.setCancelable(true)
            // A null or blank format falls back to a year-month-day hours:minutes pattern.
            val format = outer.params.getText("format")
                    .let { if (it.isNullOrBlank()) "yyyy-MM-dd HH:mm" else it }
            val sdf = SimpleDateFormat(format, Locale.getDefault())
            // Text that fails to parse is ignored, so the picker keeps the current time set above.
            if (view.text.isNullOrEmpty().not()) {
                val dataStr = view.text.toString()
                try {
                    pvTime.setTime(sdf.parse(dataStr))
                } catch (e: Exception) {
                }
            }
            // Sharing sdf with the listener means text written on selection parses back on the
            // next open.
            pvTime.setOnTimeSelectListener(DateInitSelectListener(this, sdf))
            pvTime.show()
        }
    }
}
