/*
 * Handles a click on a month row with the shared pvYM picker. It rebinds the listener to this row
 * and shows the picker. On a pick, the value is formatted with sdfYM and refused if it is later
 * than now. It is also refused if another row's et_month under layout_content already holds the
 * same text. Otherwise it is written into etMonth.
 */
package com.dordanix.yuerduo.activity.commodityCollect

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.dordanix.yuerduo.R
import com.dorbeza.lightdialog.picker.TimePickerView
import org.jetbrains.anko.toast
import java.util.Date

internal class ShowSelectMonthAction(private val activity: SalesCollectActivity, private val monthLayoutViewHolder: SalesCollectActivity.MonthLayoutViewHolder) : (View?) -> Unit {

    override fun invoke(it: View?) {
        // The picker is shared, so the listener is set again on each click, and the most recently
        // clicked row gets the pick.
        activity.pvYM.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
            override fun onTimeSelect(date: Date?) {
                // Round-tripping through sdfYM makes the future check compare only the fields that
                // format keeps. A null date counts as now.
                val data = activity.sdfYM.format(date ?: Date())
                val d1 = activity.sdfYM.parse(data)
                val d2 = Date()
                if (d1.after(d2)) {
                    activity.toast("上报日期不能晚于当前日期")
                } else {
                    val selectDateList = mutableListOf<String>()
                    for (i in 0..(activity.findViewById<LinearLayout>(R.id.layout_content).childCount - 1)) {
                        selectDateList.add(activity.findViewById<LinearLayout>(R.id.layout_content).getChildAt(i).findViewById<EditText>(R.id.et_month).text.toString())
                    }
                    // The row's own current value does not count as a duplicate
                    if (monthLayoutViewHolder.etMonth?.text.isNullOrEmpty().not()) {
                        // Only one equal entry is removed, so a second row holding the same month
                        // still blocks it.
                        selectDateList.remove(monthLayoutViewHolder.etMonth?.text.toString())
                    }
                    // Comparison is by exact string, so it relies on every row's text coming from
                    // the same sdfYM format.
                    if (selectDateList.contains(data)) {
                        activity.toast("上报日期已选择，不能重复上报")
                    } else {
                        monthLayoutViewHolder.etMonth?.setText(data)
                    }
                }
            }
        })
        activity.pvYM.show()
    }
}
