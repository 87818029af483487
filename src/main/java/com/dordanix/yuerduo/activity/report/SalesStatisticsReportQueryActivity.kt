/*
 * Collects a report type and a time range, then builds a report URL with an encrypted token and
 * opens it in ReportDisplayActivity. Picking a type in the action sheet sets type, reportType and
 * urlService together and fills the time field with a default for the current month or year.
 * setReportTime then opens a month picker for daily reports, or a list of the last five years for
 * monthly and yearly reports. Both paths write seletedTime, which submit sends as the month query
 * parameter.
 */
package com.dordanix.yuerduo.activity.report

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.util.DESUtil
import com.dordanix.yuerduo.util.SystemEnv
import com.dordanix.yuerduo.util.WeekUtils
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.lightdialog.picker.TimePickerView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.jetbrains.anko.toast

class SalesStatisticsReportQueryActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_report_query)
        (findViewById(R.id.topBar_title) as TextView).setText("报表查询")
        // initPv must run before any click on the time field, since setReportTime uses the
        // lateinit pvMonth.
        initPv()
        (findViewById(R.id.et_reportType) as EditText).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                setReportType()
            }

        })
        (findViewById(R.id.et_reportTime) as EditText).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                setReportTime()
            }

        })
        (findViewById(R.id.btnSubmit) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                submit()
            }

        })
    }

    /**
     * 0 means daily, 1 monthly and 2 yearly, and it picks the selector that setReportTime opens.
     * It starts at 0, so the month picker is offered even before a type is chosen.
     */
    var type: Int = 0
    lateinit var pvMonth: TimePickerView
    /**
     * This pattern formats picker dates into the value that daily reports store in seletedTime.
     */
    val sdfYM = SimpleDateFormat("yyyy-MM")


    private fun initPv() {
        /**************建立月份时间选择器******************/
        pvMonth = TimePickerView(this, TimePickerView.Type.YEAR_MONTH)
        pvMonth.setTime(Date())
        pvMonth.setCyclic(true)
        pvMonth.setCancelable(true)
    }

    private fun setReportType() {
        val data = arrayOf<String>("日报", "月报", "年报")
        val view = AlertView("选择报表类型", null, "取消", null, data, this, AlertView.Style.ActionSheet, object : OnItemClickListener {
            override fun onItemClick(o: Any, position: Int) {
                when (position) {
                    0 -> {
                        (findViewById(R.id.et_reportType) as EditText).setText("日报")
                        type = 0
                        reportType = "sale.day"
                        urlService = URLConstant.REPORT_DAY
                        // A daily report defaults to the current month, formatted as "yyyy-MM".
                        setReportTimeWidgetTextByDayReport(WeekUtils.getTimeStamp(Date(),"yyyy-MM"))
                    }
                    1 -> {
                        (findViewById(R.id.et_reportType) as EditText).setText("月报")
                        type = 1
                        reportType = "sale.month"
                        urlService = URLConstant.REPORT_MONTH
                        setReportTimeWidgetTextByMonthReport(currentYear.toString())
                    }
                    2 -> {
                        (findViewById(R.id.et_reportType) as EditText).setText("年报")
                        type = 2
                        reportType = "sale.year"
                        urlService = URLConstant.REPORT_YEAR
                        // Yearly reports reuse the monthly text builder, so both show a
                        // January-to-month range for the chosen year.
                        setReportTimeWidgetTextByMonthReport(currentYear.toString())
                    }
                }
            }
        })
        view.show()
    }

    private fun setReportTime() {
        when (type) {
            0 -> {
                // The listener is set again before every show, so the latest selection always goes
                // through the daily-report formatter.
                pvMonth.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                    override fun onTimeSelect(date: Date?) {
                        // If the picker passes a null date, the current time is used instead.
                        var data: String = sdfYM.format(date?.let { date } ?: Date())
                        setReportTimeWidgetTextByDayReport(data)
                    }

                })
                pvMonth.show()
            }
            1 -> showAlertYear()
            2 -> showAlertYear()
        }
    }

    /**
     * This stays null until a type is chosen. submit only builds a URL when the type field is
     * non-empty, and that field is filled in the same branch that sets this value.
     */
    var urlService: String? = null
    var reportType = "sale.day"
    private fun setReportTimeWidgetTextByMonthReport(data: String) {
        seletedTime = data
        // This compares four-digit year strings, which sort in the same order as the numbers. A
        // past year shows its full range from month 01 to 12; the current year ends at the current
        // month.
        if (data < currentYear.toString()) {
            (findViewById(R.id.et_reportTime) as EditText).setText("$data-01 至 $data-12")
        } else {

            (findViewById(R.id.et_reportTime) as EditText).setText("$data-01 至 ${WeekUtils.getTimeStamp(Date(),"yyyy-MM")}")
        }
    }

    /**
     * Holds "yyyy-MM" for daily reports and "yyyy" for monthly and yearly reports. It becomes the
     * month parameter in submit.
     */
    var seletedTime: String? = null
    private fun setReportTimeWidgetTextByDayReport(data: String) {
        seletedTime = data
        var firstDayStr = WeekUtils.getFirstDayOfMonth(WeekUtils.parseDate(data, "yyyy-MM"))
        // The current month's range ends at today's date. Any other month ends at the value
        // WeekUtils.getEndDayOfMonth gives for that month.
        if (WeekUtils.getTimeStamp(Date(),"yyyy-MM").equals(seletedTime)) {
            var endDayStr = WeekUtils.getTimeStamp(Date(),"yyyy-MM-dd")
            (findViewById(R.id.et_reportTime) as EditText).setText("${firstDayStr} 至 ${endDayStr}")
        } else {

            var endDayStr = WeekUtils.getEndDayOfMonth(WeekUtils.parseDate(data, "yyyy-MM"))
            (findViewById(R.id.et_reportTime) as EditText).setText("${firstDayStr} 至 ${endDayStr}")
        }
    }

    /**
     * The year is read fresh on every access, not cached.
     */
    private val currentYear: Int
        get() = Calendar.getInstance().get(Calendar.YEAR)

    private fun showAlertYear() {
        var startYear = currentYear
        // The list runs from the current year down to four years earlier, newest first. Index 0 is
        // the current year and index 4 is the oldest.
        var stringArray = Array<String>(5, { (startYear - it).toString() })
        val view = AlertView("选择查询时间", null, "取消", null, stringArray, this, AlertView.Style.ActionSheet, object : OnItemClickListener {
            override fun onItemClick(o: Any, position: Int) {
                // Only a non-negative position is used as an index into stringArray.
                if (position >= 0) {
                    setReportTimeWidgetTextByMonthReport(stringArray[position])
                }
            }

        })
        view.show()
    }

    private fun submit() {
        var reportTypeStr = (findViewById(R.id.et_reportType) as EditText).getText().toString()
        var reportTimeStr = (findViewById(R.id.et_reportTime) as EditText).getText().toString()
        // An empty field shows its own hint as a toast, and the type field is checked before the
        // time field.
        if (reportTypeStr.isNullOrEmpty()) {
            toast((findViewById(R.id.et_reportType) as EditText).hint)
        } else if (reportTimeStr.isNullOrEmpty()) {
            toast((findViewById(R.id.et_reportTime) as EditText).hint)
        } else {
            // The URL ends with "token=" so the encrypted user string can be appended directly, as
            // DESUtil returns it.
            val reportUrl = "${urlService}?type=${reportType}&month=${seletedTime}&token="
            val login = SystemEnv.getLogin(this)

            // The current time in milliseconds is appended, so the plaintext, and therefore the
            // token, changes with each submit.
            var userinfo = "user=" + login.memberName + "&password=" + login.password + "&" + System.currentTimeMillis()
            val realStr = DESUtil.encrypt(DESUtil.key, userinfo)
            val realUrl = reportUrl + realStr
            val intent = Intent(this, ReportDisplayActivity::class.java)
            intent.putExtra("url", realUrl)
            // The title extra combines the type label with seletedTime in parentheses.
            intent.putExtra("title", "${reportTypeStr}(${seletedTime})")
            startActivity(intent)

        }
    }
}
