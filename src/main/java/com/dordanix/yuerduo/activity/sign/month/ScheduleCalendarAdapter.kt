package com.dordanix.yuerduo.activity.sign.month

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.ScheduleMonthInfoBean
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.jetbrains.anko.onClick

/**
 * The month grid of ScheduleMonthActivity: whole weeks from Sunday around the month of [month]; days of the
 * neighbouring months are greyed and not clickable. A day with schedule info shows 班 (work) or 休 (rest).
 */
class ScheduleCalendarAdapter(month: Date) : RecyclerView.Adapter<ScheduleCalendarAdapter.DayHolder>() {

    /** One cell: [date] at local midnight. */
    class CalendarDateBean(val date: Calendar, val inCurrentMonth: Boolean) {
        val day: Int get() = date.get(Calendar.DAY_OF_MONTH)
        var scheduleInfo: ScheduleMonthInfoBean? = null
    }

    val dayList = ArrayList<CalendarDateBean>()
    /** The highlighted day, yyyy-MM-dd. */
    var selectDate: String? = null
    private var itemClickCallback: ((CalendarDateBean) -> Unit)? = null
    private val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    private val today = sdf.format(Date())

    init {
        val first = Calendar.getInstance()
        first.time = month
        first.set(Calendar.DAY_OF_MONTH, 1)
        first.set(Calendar.HOUR_OF_DAY, 0)
        first.set(Calendar.MINUTE, 0)
        first.set(Calendar.SECOND, 0)
        first.set(Calendar.MILLISECOND, 0)
        val current = first.get(Calendar.MONTH)
        val c = first.clone() as Calendar
        c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - first.get(Calendar.DAY_OF_WEEK))
        do {
            dayList.add(CalendarDateBean(c.clone() as Calendar, c.get(Calendar.MONTH) == current))
            c.add(Calendar.DAY_OF_MONTH, 1)
        } while (c.get(Calendar.MONTH) == current || dayList.size % 7 != 0)
    }

    fun setItemClickCallback(callback: (CalendarDateBean) -> Unit) {
        itemClickCallback = callback
    }

    override fun getItemCount() = dayList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            DayHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_schedule_calendar_item, parent, false))

    override fun onBindViewHolder(holder: DayHolder, position: Int) {
        val bean = dayList[position]
        val dayStr = sdf.format(bean.date.time)
        holder.tvDay.text = bean.day.toString()
        holder.tvDay.setTextColor(when {
            !bean.inCurrentMonth -> Color.LTGRAY
            dayStr == today -> Color.RED
            else -> Color.DKGRAY
        })
        val info = bean.scheduleInfo
        holder.tvState.text = if (info == null) "" else if (info.work) "班" else "休"
        holder.itemView.setBackgroundColor(if (bean.inCurrentMonth && dayStr == selectDate) 0x332D8CF0 else Color.TRANSPARENT)
        holder.itemView.tag = bean
    }

    inner class DayHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvDay: TextView = itemView.findViewById(R.id.tv_day)
        val tvState: TextView = itemView.findViewById(R.id.tv_day_state)

        init {
            itemView.onClick {
                val bean = itemView.tag as CalendarDateBean
                if (bean.inCurrentMonth) {
                    selectDate = sdf.format(bean.date.time)
                    notifyDataSetChanged()
                    itemClickCallback?.invoke(bean)
                }
            }
        }
    }
}
