package com.dordanix.yuerduo.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Locale

// Date helpers of the list filters: "yyyy-MM-dd" texts to epoch ms bounds and day spans.
object TimeUtil {
    val sdf = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
    private const val DAY = 24 * 60 * 60 * 1000L

    private fun parseDay(date: String) = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date)!!.time

    /** 00:00:00.000 of the given day, in epoch ms. */
    fun chooseStartDate(date: String): Long = parseDay(date)

    /** 23:59:59.999 of the given day, in epoch ms. */
    fun chooseEndDate(date: String): Long = parseDay(date) + DAY - 1

    /** Whole days from start to end (negative when end is earlier); 0 if either text is not a date. */
    fun findIntervalDates(start: String, end: String): Int = try {
        Math.round((parseDay(end) - parseDay(start)).toDouble() / DAY).toInt()
    } catch (e: Exception) {
        0
    }

    /** Watches both date texts: a change that puts the start after the end is refused and that text cleared. */
    fun compareDate(tvStart: TextView, tvEnd: TextView) {
        fun watch(edited: TextView) = edited.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val start = tvStart.text.toString()
                val end = tvEnd.text.toString()
                if (start.isNotEmpty() && end.isNotEmpty() && findIntervalDates(start, end) < 0) {
                    Toast.makeText(edited.context, "结束日期早于开始日期", Toast.LENGTH_SHORT).show()
                    edited.text = ""
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        watch(tvStart)
        watch(tvEnd)
    }
}
