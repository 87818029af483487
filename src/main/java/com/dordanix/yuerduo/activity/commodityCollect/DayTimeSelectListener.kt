/*
 * Validates a day picked for one row and writes it into that row's field. It rejects dates after
 * now and dates another row already uses.
 */
package com.dordanix.yuerduo.activity.commodityCollect

import android.widget.EditText
import com.dordanix.yuerduo.R
import com.dorbeza.lightdialog.picker.TimePickerView
import java.util.ArrayList
import java.util.Date
import org.jetbrains.anko.toast

//天上报的点击触发日期时间选择弹框的回调
class DayTimeSelectListener(private var owner: DayPickerClickListener) : TimePickerView.OnTimeSelectListener {
    override fun onTimeSelect(date: Date?) {
        // A null date falls back to now, and the format-then-parse round trip keeps only the
        // fields that the fragment's formatter writes.
        val selecteTime = owner.fragment.sdfYMD.format(date ?: Date())
        val time = owner.fragment.sdfYMD.parse(selecteTime)
        if (time.after(Date())) { //大于当前日期
            owner.fragment.context.toast("上报日期不能晚于当前日期")
        } else {
            val mselecteDates = ArrayList<String>() //选择的日期集合
            for (i in 0 until owner.fragment.layout_content.childCount) {
                val v = owner.fragment.layout_content.getChildAt(i)
                val etDay = v.findViewById<EditText>(R.id.et_day)
                val selecteDate = etDay.text.toString()
                mselecteDates.add(selecteDate)
            }
            if (!owner.holder.etDay?.text.isNullOrEmpty()) {
                // The row's own value is also in the list. Removing one copy lets the user re-pick
                // it: with rows A and B, editing B leaves [A].
                mselecteDates.remove("${owner.holder.etDay?.text}")
            }
            if (mselecteDates.contains(selecteTime)) {
                owner.fragment.context.toast("上报日期已选择，不能重复上报")
            } else {
                owner.holder.etDay?.setText(selecteTime)
            }
        }
    }
}
