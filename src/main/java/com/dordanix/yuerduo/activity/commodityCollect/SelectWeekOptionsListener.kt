/*
 * Validates a year, month and week chosen in the picker and writes it into the row that opened the
 * picker. It reads the labels from the fragment's three nested option lists. It rejects a future
 * month, or a week later than the current one in the current month, and it rejects a date already
 * used by another row. It then fills the row with the date label and the week's begin and end
 * days, as computed by WeekUtils.
 */
package com.dordanix.yuerduo.activity.commodityCollect

import android.view.View
import android.widget.EditText

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.util.WeekUtils
import com.dorbeza.lightdialog.picker.OptionsPickerView

import java.util.Calendar
import java.util.Date

import org.jetbrains.anko.toast

class SelectWeekOptionsListener(private val handler: SelectWeekClickAction) :
        OptionsPickerView.OnOptionsSelectListener {

    override fun onOptionsSelect(options1: Int, option2: Int, options3: Int) {
        val opt1tx = handler.fragment.weekOptions1Items[options1] as String
        val opt2tx = handler.fragment.weekOptions2Items[options1][option2]
        val opt3tx = handler.fragment.weekOptions3Items[options1][option2][options3]
        // The text is the year, a dash, the month, a space and then the week label; it is also the
        // value that duplicate checks compare against.
        val selectDate = "$opt1tx-$opt2tx $opt3tx"
        val selectDateY = handler.fragment.sdfYM.parse(selectDate)
        val date = Date()
        // This parse covers year and month, so it catches only future months; the week check below
        // handles the current month.
        if (selectDateY.after(date)) {
            handler.fragment.context.toast("上报日期不能晚于当前日期")
            return
        }
        // Takes the character at index 1 of the week label as its digit, so a label whose second
        // character is '3' gives week 3.
        val weeknum = opt3tx.toCharArray()[1] - '0'
        val weekNum = WeekUtils.getWeekOfMonth()
        val now = Calendar.getInstance()
        if (opt1tx.toInt() == now.get(Calendar.YEAR) && opt2tx.toInt() == now.get(Calendar.MONTH) + 1
                && weeknum > weekNum) {
            handler.fragment.context.toast("上报日期不能晚于当前日期")
            return
        }
        val selectDateList = ArrayList<String>()
        for (i in 0..handler.fragment.layout_content.childCount - 1) {
            val layoutDate = handler.fragment.layout_content.getChildAt(i)
            val etWeek = layoutDate.findViewById<EditText>(R.id.et_week)
            val tmpDate = etWeek.text.toString()
            selectDateList.add(tmpDate)
        }
        //先删除自己本身选择的日期
        if (handler.weekLayoutViewHolder.etWeek?.text.isNullOrEmpty().not()) {
            selectDateList.remove(handler.weekLayoutViewHolder.etWeek?.text.toString())
        }
        if (selectDateList.contains(selectDate)) {
            handler.fragment.context.toast("上报日期已选择，不能重复上报")
            return
        }
        handler.weekLayoutViewHolder.etWeek?.setText(selectDate)
        handler.weekLayoutViewHolder.layoutWeekSlot?.visibility = View.VISIBLE
        opt3tx.toByteArray(Charsets.UTF_8)
        val weekNo = opt3tx.toCharArray()[1].toString()
        // The month label is 1-based, matching the Calendar.MONTH + 1 comparison above, so month
        // and week are both lowered by one before the WeekUtils calls.
        val beginDate = WeekUtils.getFirstDayOfWeekInMonthNotCrossMonth(
                opt1tx.toInt(), opt2tx.toInt() - 1,
                weekNo.toInt() - 1)
        val endDate = WeekUtils.getEndDayOfWeekInMonthNotCrossMonth(
                opt1tx.toInt(), opt2tx.toInt() - 1,
                weekNo.toInt() - 1)
        val dateStr = "${handler.fragment.sdf.format(beginDate)}至${handler.fragment.sdf.format(endDate)}"
        handler.weekLayoutViewHolder.tvWeek?.text = dateStr
        handler.weekLayoutViewHolder.etWeek?.tag = weekNo
    }

}
