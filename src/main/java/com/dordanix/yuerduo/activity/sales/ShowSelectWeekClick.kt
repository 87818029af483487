/*
 * Lets a week row pick a year, month and week from the activity's cascading pvOptions picker, and
 * rejects a week that another row already shows in et_week. For an accepted week it shows that
 * week's day range. Three lists on the activity supply the picker's items. The month list is
 * nested under the year index, and the week list under both indices. The chosen week number is
 * kept as etWeek's tag.
 */
package com.dordanix.yuerduo.activity.sales

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.util.WeekUtils
import com.dorbeza.lightdialog.picker.OptionsPickerView
import org.jetbrains.anko.toast

internal class ShowSelectWeekClick(private val activity: SalesReportActivity, private val weekLayoutViewHolder: SalesReportActivity.WeekLayoutViewHolder) : (View?) -> Unit {

    override fun invoke(p1: View?) {
        // pvOptions is shared, so this row's listener is set before each show so the picked week
        // goes to this row.
        activity.pvOptions.setOnoptionsSelectListener(OnOptionsSelectListener())
        activity.pvOptions.show()
    }

    inner class OnOptionsSelectListener : OptionsPickerView.OnOptionsSelectListener {

        override fun onOptionsSelect(options1: Int, option2: Int, option3: Int) {
            val year = activity.weekOptions1Items[options1] as String
            // options1 picks the year's month list and option2 the month's week list. The casts
            // assume exactly this nesting of ArrayLists holding Strings.
            val month = (activity.weekOptions2Items[options1] as ArrayList<*>)[option2] as String
            val week = ((activity.weekOptions3Items[options1] as ArrayList<*>)[option2] as ArrayList<*>)[option3] as String
            // Gives "yyyy-MM  第N周", as the prefilled row shows it. Duplicates are found by exact
            // text match against the other rows' et_week.
            val weekValue = "$year-" + String.format("%02d", month.toInt()) + "  " + week
            // A month item such as "3" is padded to "03" above, so the text matches the rows'
            // stored form.
            val selectDateList = ArrayList<String>()
            (0..(activity.findViewById<LinearLayout>(R.id.layout_content).childCount - 1)).forEach {
                val childAt = activity.findViewById<LinearLayout>(R.id.layout_content).getChildAt(it)
                selectDateList.add(childAt.findViewById<EditText>(R.id.et_week).text.toString())
            }
            if (!weekLayoutViewHolder.etWeek?.text.isNullOrEmpty()) {
                // One copy of this row's own text is removed, so re-picking its current week is
                // not treated as a duplicate.
                selectDateList.remove(weekLayoutViewHolder.etWeek?.text.toString())
            }
            if (selectDateList.contains(weekValue)) {
                activity.toast("上报日期已选择，不能重复上报")
            } else {
                weekLayoutViewHolder.etWeek?.setText(weekValue)
                weekLayoutViewHolder.layoutWeekSlot?.visibility = View.VISIBLE
                week.toByteArray()
                // 周次取自第二个字符
                val weekArray = week.toCharArray()
                val weeknum = weekArray[1].toString()
                // Month and week are passed zero-based. For 第3周 of May, the calls get month 4 and
                // week index 2.
                val startWeekDay = WeekUtils.getFirstDayOfWeekInMonthNotCrossMonth(year.toInt(), month.toInt() - 1, weeknum.toInt() - 1)
                val lastWeekDay = WeekUtils.getEndDayOfWeekInMonthNotCrossMonth(year.toInt(), month.toInt() - 1, weeknum.toInt() - 1)
                // Both ends are formatted with the activity's sdf and joined with 至 for tvWeek.
                val date = "${activity.sdf.format(startWeekDay)}至${activity.sdf.format(lastWeekDay)}"
                weekLayoutViewHolder.tvWeek?.text = "$date"
                // The tag holds only the week number, such as "3", separate from the displayed
                // text.
                weekLayoutViewHolder.etWeek?.tag = weeknum
            }
        }

    }
}
