/*
 * Validates a year, month and week picked for one week slot, then writes it into that slot. The
 * picked indices look up three nested lists. The joined string is rejected if it is later than
 * now, past the current week of the current month, or already held by another slot under
 * layout_content. On success it fills the slot's field, shows its detail row and sets the week's
 * date range from WeekUtils.
 */
package com.dordanix.yuerduo.activity.commodityCollect

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.util.WeekUtils
import com.dorbeza.lightdialog.picker.OptionsPickerView
import org.jetbrains.anko.toast
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import kotlin.text.Charsets

class OnWeekOptionsSelect(
        private val click: ShowSelectWeekClick
) : OptionsPickerView.OnOptionsSelectListener {
    override fun onOptionsSelect(i: Int, m: Int, w: Int) {
        val activity = click.activity
        val weekLayoutViewHolder = click.weekLayoutViewHolder
        val year = activity.weekOptions1Items[i]
        val month = activity.weekOptions2Items[i][m]
        val week = activity.weekOptions3Items[i][m][w]
        val week_date = "$year-$month $week"
        val selectDate = activity.sdfYM.parse(week_date)
        val nowDate = Date()
        if (selectDate.after(nowDate)) {
            activity.toast("上报日期不能晚于当前日期")
            return
        }
        val weekArray = week.toCharArray()
        // The character at index 1 of the week label is read as a digit, so '3' gives 3.
        val weeknum = weekArray[1] - '0'
        val weekNum = WeekUtils.getWeekOfMonth()
        val nowCal = Calendar.getInstance()
        // Calendar.MONTH is zero-based, hence the +1, and a later week is rejected only within the
        // current year and month.
        if (year.toInt() == nowCal.get(Calendar.YEAR) && month.toInt() == nowCal.get(Calendar.MONTH) + 1 && weeknum > weekNum) {
            activity.toast("上报日期不能晚于当前日期")
            return
        }
        //其他周次栏中已选择的上报周
        val selectDateList = ArrayList<String>()
        var i = 0
        val i_len = activity.findViewById<LinearLayout>(R.id.layout_content).childCount - 1
        while (i <= i_len) {
            val weekSlotItemView = activity.findViewById<LinearLayout>(R.id.layout_content).getChildAt(i)
            selectDateList.add(weekSlotItemView.findViewById<EditText>(R.id.et_week).text.toString())
            i++
        }
        if (weekLayoutViewHolder.etWeek?.text?.isNotEmpty() == true) {
            // This slot's own current value is dropped so that picking it again is not reported as
            // a duplicate; only its first match is removed.
            selectDateList.remove(weekLayoutViewHolder.etWeek?.text.toString())
        }
        if (selectDateList.contains(week_date)) {
            activity.toast("上报日期已选择，不能重复上报")
            return
        }

        weekLayoutViewHolder.etWeek?.setText(week_date)
        weekLayoutViewHolder.layoutWeekSlot?.visibility = View.VISIBLE

        //计算所选周的起止日期
        val week_str = week.toByteArray(Charsets.UTF_8)
        val week_int = week.toCharArray()[1].toString()

        // Month and week index are made zero-based, so month "5" with week digit 3 is passed as 4
        // and 2.
        val firstDayOfWeek = WeekUtils.getFirstDayOfWeekInMonthNotCrossMonth(year.toInt(), (month.toInt() - 1), (week_int.toInt() - 1))
        val endDayOfWeek = WeekUtils.getEndDayOfWeekInMonthNotCrossMonth(year.toInt(), (month.toInt() - 1), (week_int.toInt() - 1))
        val weekDate = activity.sdf.format(firstDayOfWeek) + "至" + activity.sdf.format(endDayOfWeek)
        weekLayoutViewHolder.tvWeek?.text = weekDate
        weekLayoutViewHolder.etWeek?.tag = week_int
    }
}
