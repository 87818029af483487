/*
 * Lets a day row pick its report date from the activity's shared pvYMD picker and rejects any date
 * that another row in layout_content already holds in its et_day field.
 */
package com.dordanix.yuerduo.activity.sales

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.dordanix.yuerduo.R
import com.dorbeza.lightdialog.picker.TimePickerView
import java.util.Date
import org.jetbrains.anko.toast

internal class ShowSelectDayClick(private val activity: SalesReportActivity, private val dayLayoutViewHolder: SalesReportActivity.DayLayoutViewHolder) : (View?) -> Unit {

    override fun invoke(p1: View?) {
        // All day rows share one pvYMD picker, so each click attaches a new listener that sends
        // the picked date to this row's etDay.
        activity.pvYMD.setOnTimeSelectListener(TimeSelectListener())
        activity.pvYMD.show()
    }

    inner class TimeSelectListener : TimePickerView.OnTimeSelectListener {

        override fun onTimeSelect(date: Date?) {
            val data = activity.sdfYMD.format(date ?: Date())
            val selectDateList = ArrayList<String>()
            (0..(activity.findViewById<LinearLayout>(R.id.layout_content).childCount - 1)).forEach {
                val childAt = activity.findViewById<LinearLayout>(R.id.layout_content).getChildAt(it)
                selectDateList.add(childAt.findViewById<EditText>(R.id.et_day).text.toString())
            }
            if (!dayLayoutViewHolder.etDay?.text.isNullOrEmpty()) {
                // Removing this row's own value lets the row pick its current date again. remove
                // deletes only one copy, so another row with the same date still counts as a
                // clash.
                selectDateList.remove(dayLayoutViewHolder.etDay?.text.toString())
            }
            if (selectDateList.contains(data)) {
                activity.toast("上报日期已选择，不能重复上报")
            } else {
                dayLayoutViewHolder.etDay?.setText(data)
            }
        }
    }
}
