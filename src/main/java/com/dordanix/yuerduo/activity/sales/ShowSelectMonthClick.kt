/*
 * Lets a month row pick a report month from the activity's shared pvYM picker and rejects any
 * month that another row in layout_content already has in its et_month field.
 */
package com.dordanix.yuerduo.activity.sales

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.dordanix.yuerduo.R
import com.dorbeza.lightdialog.picker.TimePickerView
import java.util.Date
import org.jetbrains.anko.toast

internal class ShowSelectMonthClick(private val activity: SalesReportActivity, private val monthLayoutViewHolder: SalesReportActivity.MonthLayoutViewHolder) : (View?) -> Unit {

    override fun invoke(p1: View?) {
        // The listener is replaced on every click because pvYM is one picker reused by all rows;
        // otherwise the pick would go to the row that last opened it.
        activity.pvYM.setOnTimeSelectListener(TimeSelectListener())
        activity.pvYM.show()
    }

    inner class TimeSelectListener : TimePickerView.OnTimeSelectListener {

        override fun onTimeSelect(date: Date?) {
            // If the picker passes a null date, the current time is formatted with sdfYM.
            val data = activity.sdfYM.format(date ?: Date())
            val selectDateList = ArrayList<String>()
            (0..(activity.findViewById<LinearLayout>(R.id.layout_content).childCount - 1)).forEach {
                val childAt = activity.findViewById<LinearLayout>(R.id.layout_content).getChildAt(it)
                selectDateList.add(childAt.findViewById<EditText>(R.id.et_month).text.toString())
            }
            if (!monthLayoutViewHolder.etMonth?.text.isNullOrEmpty()) {
                // One copy of this row's own text is removed, so picking the unchanged month again
                // is accepted.
                selectDateList.remove(monthLayoutViewHolder.etMonth?.text.toString())
            }
            if (selectDateList.contains(data)) {
                activity.toast("上报日期已选择，不能重复上报")
            } else {
                monthLayoutViewHolder.etMonth?.setText(data)
            }
        }
    }
}
