package com.dordanix.yuerduo.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

// Weeks of a month as the week pickers show them: weeks start on Monday, week 1 holds the 1st, and a
// week's first and last days are cut at the month's edges. Months are passed zero-based.
object WeekUtils {
    private fun calendar(): Calendar = Calendar.getInstance().apply {
        firstDayOfWeek = Calendar.MONDAY
        minimalDaysInFirstWeek = 1
    }

    private fun calendar(date: Date) = calendar().apply { time = date }

    private fun dayStart(year: Int, month: Int, day: Int) = calendar().apply {
        clear()
        set(year, month, day)
    }

    fun getTimeStamp(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.CHINA).format(date)

    fun parseDate(str: String, pattern: String): Date = SimpleDateFormat(pattern, Locale.CHINA).parse(str)!!

    /** The current month, 1 to 12. */
    fun getMonthOfYear(): Int = calendar().get(Calendar.MONTH) + 1

    /** The week of its month the date falls in, from 1. */
    fun getWeekOfMonth(date: Date = Date()): Int = calendar(date).get(Calendar.WEEK_OF_MONTH)

    /** How many weeks (4 to 6) the month has. */
    fun getWeekOfMonth(year: Int, month: Int): Int {
        val c = dayStart(year, month, 1)
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH))
        return c.get(Calendar.WEEK_OF_MONTH)
    }

    /** Monday of week [week] (zero-based) of the month, or the 1st if that Monday is in the month before. */
    fun getFirstDayOfWeekInMonthNotCrossMonth(year: Int, month: Int, week: Int): Date {
        val c = dayStart(year, month, 1)
        c.add(Calendar.DAY_OF_MONTH, 7 * week - (c.get(Calendar.DAY_OF_WEEK) + 5) % 7)
        return if (c.get(Calendar.MONTH) != month) dayStart(year, month, 1).time else c.time
    }

    /** Sunday of week [week] (zero-based) of the month, or the month's last day if that Sunday is after it. */
    fun getEndDayOfWeekInMonthNotCrossMonth(year: Int, month: Int, week: Int): Date {
        val c = calendar(getFirstDayOfWeekInMonthNotCrossMonth(year, month, week))
        c.add(Calendar.DAY_OF_MONTH, 6 - (c.get(Calendar.DAY_OF_WEEK) + 5) % 7)
        val last = dayStart(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH)
        return if (c.get(Calendar.MONTH) != month) dayStart(year, month, last).time else c.time
    }

    /** The month's first day as "yyyy-MM-dd". */
    fun getFirstDayOfMonth(date: Date): String {
        val c = calendar(date).apply { set(Calendar.DAY_OF_MONTH, 1) }
        return getTimeStamp(c.time, "yyyy-MM-dd")
    }

    /** The month's last day as "yyyy-MM-dd". */
    fun getEndDayOfMonth(date: Date): String {
        val c = calendar(date).apply { set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH)) }
        return getTimeStamp(c.time, "yyyy-MM-dd")
    }

    /** The same time one day earlier. */
    fun getPreDay(date: Date): Date = calendar(date).apply { add(Calendar.DAY_OF_MONTH, -1) }.time
}
