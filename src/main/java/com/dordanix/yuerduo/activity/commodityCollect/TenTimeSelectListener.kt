/*
 * Validates a month picked for a ten-day row, rejecting dates after now and months another row
 * already uses. On success it stores the year and month in the Ref holders and resets the slot
 * choice. It then writes the month into et_ten_date, which TenSlotClickListener requires before it
 * offers any slots.
 */
package com.dordanix.yuerduo.activity.commodityCollect

import android.view.View
import android.widget.EditText
import com.dordanix.yuerduo.R
import com.dorbeza.lightdialog.picker.TimePickerView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import org.jetbrains.anko.toast

//旬上报的点击触发日期时间选择弹框的回调
class TenTimeSelectListener(private var owner: TenPickerClickListener) : TimePickerView.OnTimeSelectListener {
    override fun onTimeSelect(date: Date?) {
        val selecteTime = owner.fragment.sdfYM.format(date ?: Date())
        val time = owner.fragment.sdfYM.parse(selecteTime)
        if (time.after(Date())) { //大于当前日期
            owner.fragment.context.toast("上报日期不能晚于当前日期")
        } else {
            val mselecteDates = ArrayList<String>() //选择的日期集合
            for (i in 0 until owner.fragment.layout_content.childCount) {
                val v = owner.fragment.layout_content.getChildAt(i)
                // Duplicates are checked on the month field alone, so two ten-day rows cannot
                // share a month even when their slots differ.
                val etTenDate = v.findViewById<EditText>(R.id.et_ten_date)
                val selecteDate = etTenDate.text.toString()
                mselecteDates.add(selecteDate)
            }
            if (!owner.holder.etTenDate?.text.isNullOrEmpty()) {
                mselecteDates.remove("${owner.holder.etTenDate?.text}")
            }
            if (mselecteDates.contains(selecteTime)) {
                owner.fragment.context.toast("上报日期已选择，不能重复上报")
            } else {
                // Year and month are stored only for an accepted pick. A new month invalidates the
                // earlier ten-day slot, so clear it and hide its range.
                owner.year.element = SimpleDateFormat("yyyy").format(date ?: Date())
                // "MM" is zero-padded, as in "09". Both values come from the raw date, not from
                // selecteTime.
                owner.month.element = SimpleDateFormat("MM").format(date ?: Date())
                owner.holder.etTen?.setText("")
                owner.holder.layoutTenSlot?.visibility = View.GONE
                owner.holder.etTenDate?.setText(selecteTime)
            }
        }
    }
}
