/*
 * Handles a click on a day row by pointing the shared pvYMD picker's select listener at this row,
 * then showing the picker. The picked date is checked twice before it is written into the row's
 * etDay field. A date later than now is refused. A date already held by another row's et_day under
 * layout_content is refused as a duplicate.
 */
package com.dordanix.yuerduo.activity.commodityCollect

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.dordanix.yuerduo.R
import com.dorbeza.lightdialog.picker.TimePickerView
import org.jetbrains.anko.toast
import java.util.Date

internal class ShowSelectDayAction(private val activity: SalesCollectActivity, private val dayLayoutViewHolder: SalesCollectActivity.DayLayoutViewHolder) : (View?) -> Unit {

    override fun invoke(it: View?) {
        // The listener is replaced on every click because all rows share one picker, so only the
        // row clicked last receives the result.
        activity.pvYMD.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
            override fun onTimeSelect(date: Date?) {
                // A null pick falls back to the current time. The text is parsed back so the
                // comparison sees only what sdfYMD keeps.
                val data = activity.sdfYMD.format(date ?: Date())
                val d1 = activity.sdfYMD.parse(data)
                val d2 = Date()
                if (d1.after(d2)) {
                    activity.toast("上报日期不能晚于当前日期")
                } else {
                    val selectDateList = mutableListOf<String>()
                    // The loop reads every row's text, including this row's own text and any empty
                    // ones.
                    for (i in 0..(activity.findViewById<LinearLayout>(R.id.layout_content).childCount - 1)) {
                        selectDateList.add(activity.findViewById<LinearLayout>(R.id.layout_content).getChildAt(i).findViewById<EditText>(R.id.et_day).text.toString())
                    }
                    // The row's own current value does not count as a duplicate
                    if (dayLayoutViewHolder.etDay?.text.isNullOrEmpty().not()) {
                        // remove drops only the first equal entry. With two rows both holding "X",
                        // clicking one still leaves "X" in the list, so picking "X" is refused.
                        selectDateList.remove(dayLayoutViewHolder.etDay?.text.toString())
                    }
                    if (selectDateList.contains(data)) {
                        activity.toast("上报日期已选择，不能重复上报")
                    } else {
                        dayLayoutViewHolder.etDay?.setText(data)
                    }
                }
            }
        })
        activity.pvYMD.show()
    }
}
