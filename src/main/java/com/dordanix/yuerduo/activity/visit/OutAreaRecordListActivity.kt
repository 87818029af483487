/*
 * Shows a filterable, unpaged list of out-of-area alert records on top of CommonListActivity,
 * which receives the URL, the adapter and the popup filter parameters from here. The popup's name,
 * state and date fields become query parameters in grabPopData, and pageSize is -1 because paging
 * is off. Both date rows share one TimePickerView, and text watchers keep the two dates in order
 * and within a 31-day span. The adapter's outAreaList is reloaded from a per-member preference on
 * creation, on pull-to-refresh and on a matching RefreshEvent.
 */
package com.dordanix.yuerduo.activity.visit

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.ask.RefreshEvent
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.FunctionNumBean
import com.dordanix.yuerduo.bean.OutAreaRecordBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getLogin
import com.dordanix.yuerduo.extention.anko.ID_VALUE
import com.dordanix.yuerduo.util.PreferenceUtil
import com.dordanix.yuerduo.util.TimeUtil
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.lightdialog.picker.TimePickerView

import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.layout_out_area_record_list_filter.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.sdk15.listeners.onClick
import org.jetbrains.anko.toast

class OutAreaRecordListActivity : CommonListActivity<OutAreaRecordBean>() {
    /**
     * Both date rows use this one picker, so each row click installs its own select listener
     * before showing it, and the last row clicked gets the chosen date.
     */
    lateinit var pvTime: TimePickerView
    /**
     * Assigned only when a date is picked or a watcher clamps it. grabPopData reads it only when
     * the start text is non-empty, so an unset value is never read on that path.
     */
    lateinit var paramsStartDate: String
    lateinit var paramsEndDate: String
    /**
     * Makes grabPopData discard paramsState's initial "1" on its first call, so the state stays
     * empty until the user picks one.
     */
    var first = true

    override fun getUrl(): String = URLConstant.OUT_AREA_INFO_LIST
    override fun getTitle_2(): String = "脱区预警"

    override fun getAdapter(): CommonDataListAdapter<OutAreaRecordBean, out RecyclerView.ViewHolder> {
        return OutAreaRecordListAdapter(this)
    }

    /**
     * Returning false makes grabPopData add pageSize=-1.
     */
    override fun getPaging() = false

    override val hasSplitLine get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be built before initDateSelect, which calls setTime on it at once.
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        initDateSelect()
        layout_order_state.onClick {
            showStateAlertView()
        }
        getFunctionNum()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent) {
        // Ignores refresh events meant for other screens. It reloads the id list before redrawing
        // so the rows see the new list.
        if (event.funcName == "OutAreaRecord") {
            getFunctionNum()
            adapterLocal.notifyDataSetChanged()
        }
    }

    /*下拉刷新*/
    override fun doOnRefresh() {
        super.doOnRefresh()
        getFunctionNum()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the bus from delivering RefreshEvent to this activity after it is destroyed.
        EventBus.getDefault().unregister(this)
    }
    private fun getFunctionNum() {
        // The preference key is built from the member id, which is 0 when no login is returned. A
        // missing entry yields an empty FunctionNumBean.
        val userId = getLogin(this)?.memberId?:0
        val functionNumBean = (PreferenceUtil.find(this,"functionNumBean$userId", FunctionNumBean::class.java))?: FunctionNumBean()
        (adapterLocal as OutAreaRecordListAdapter).outAreaList = functionNumBean.outAreaInfoIdList
    }
    /**
     * 设置时间选择器
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    private fun initDateSelect() {
        pvTime.setTime(Date()) // 默认选中当前日期
        pvTime.setCyclic(true)
        pvTime.setCancelable(true)
        // The watchers are attached once here, not on each click, so they also react to resetPopUI
        // clearing the fields.
        val startTime = tv_orderStartDate
        val endTime = tv_orderEndDate
        compareDate(startTime, endTime)

        layout_order_start_date.onClick {
            // An empty field opens the picker with setTime(null) instead of parsing an empty
            // string, which would throw.
            if (tv_orderStartDate.text.isNullOrEmpty()) {
                pvTime.setTime(null)
            } else
                pvTime.setTime(sdf.parse(tv_orderStartDate.text.toString()))
            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    // A null date from the picker falls back to today, so the field is never left
                    // with an unformatted value.
                    val data = sdf.format(date ?: Date())
                    tv_orderStartDate.text = data
                    paramsStartDate = tv_orderStartDate.text.toString()
                }

            })
            pvTime.show()
        }

        layout_order_end_date.onClick {
            if (tv_orderEndDate.text.isNullOrEmpty()) {
                pvTime.setTime(null)
            } else
                pvTime.setTime(sdf.parse(tv_orderEndDate.text.toString()))
            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    val data = sdf.format(date ?: Date())
                    tv_orderEndDate.text = data
                    paramsEndDate = tv_orderEndDate.text.toString()
                }
            })
            pvTime.show()
        }
    }

    override fun getPopHeight(): Int = dip(200)

    override fun _LinearLayout.initPopLayout() {
        // Inflates the filter layout into the popup. The synthetic tv_* and layout_* views used in
        // this class come from that layout.
        val view = AnkoInternals.getContext(this).layoutInflater.inflate(R.layout.layout_out_area_record_list_filter, null)
        AnkoInternals.addView(this, view)
    }

    override fun grabPopData(): MutableMap<String, String> {
        val params: MutableMap<String, String> = HashMap()
        if (first) {
            // Runs only once per activity instance. Later calls keep whatever state the alert
            // sheet set.
            paramsState = ""
            first = false
        }


        if (tv_query_name.text.isNotEmpty()) {
            //预警记录员工或店名称
            params.put("staffName", tv_query_name.text.toString())
        }
        // The type is sent only while a state label is shown, because paramsState may still be
        // empty or stale after a reset.
        if (tv_orderState.text.isNotEmpty()) {
            //预警类型状态
            params.put("type", paramsState)
        }
        if (tv_orderStartDate.text.isNotEmpty()) {
            //区间开始日期
            params.put("startTime", paramsStartDate + " 00:00:00")
        }
        if (tv_orderEndDate.text.isNotEmpty()) {
            //区间结束日期
            params.put("endTime", paramsEndDate + " 23:59:59")
        }

        if (!getPaging()) {
            params.put("pageSize", "-1")
        }
        return params
    }

    override fun resetPopUI() {
        // Clearing the texts also fires the compareDate watchers, but they do nothing once either
        // field is empty. paramsState and the date params are not reset here; they are skipped
        // because the texts are empty.
        tv_query_name.setText("")
        tv_orderState.setText("")
        tv_orderStartDate.setText("")
        tv_orderEndDate.setText("")
        pvTime.setTime(null)
        param.clear()
    }

    //开始日期和结束日期对比
    fun compareDate(startView: TextView, endView: TextView) {
        // Checks only run when both dates are set. Changing the start clamps or clears the start,
        // never the end.
        startView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val startDateString = startView.text.toString()
                val endDateString = endView.text.toString()
                if (startDateString.isNotEmpty() && endDateString.isNotEmpty()) {
                    val startDate = sdf.parse(startDateString)  //开始日期
                    val endDate = sdf.parse(endDateString)   //结束日期
                    if (startDate.after(endDate)) {
                        toast("结束日期早于开始日期")
                        // Writing the text fires this watcher again. On that pass the dates are
                        // equal, so nothing more changes. For example, start 10th and end 5th
                        // gives start 5th.
                        startView.text = endDateString;
                        paramsStartDate = endDateString
                    }

                    // When TimeUtil.findIntervalDates returns more than 31 for the pair, the start
                    // just edited is cleared. That drops it from the query, though paramsStartDate
                    // keeps its old value.
                    if (TimeUtil.findIntervalDates(startDateString, endDateString) > 31) {
                        toast("查询时间不能超过一个月")
                        startView.text = ""
                    }
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // Mirror of the start watcher: a changed end date that falls before the start is raised to
        // the start, and an end date beyond the span limit is cleared.
        endView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val startDateString = startView.text.toString()
                val endDateString = endView.text.toString()
                if (startDateString.isNotEmpty() && endDateString.isNotEmpty()) {
                    val startDate = sdf.parse(startDateString)  //开始日期
                    val endDate = sdf.parse(endDateString)   //结束日期
                    if (startDate.after(endDate)) {
                        toast("结束日期早于开始日期")
                        endView.text = startDateString
                        paramsEndDate = startDateString
                    }

                    if (TimeUtil.findIntervalDates(startDateString, endDateString) > 31) {
                        toast("查询时间不能超过一个月")
                        endView.text = ""
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads the list after any returned activity, whatever the request or result code.
        recyclerView.forceRefresh()
    }

    /**
     *
     * 筛选条件状态选择框
     */
    var paramsState = "1"

    fun showStateAlertView() {
        // The labels and ids are paired by index: 脱区 maps to "1" and 入区 maps to "2".
        val stateData = listOf("脱区", "入区")
        val allStateList = Arrays.asList(1, 2)
        val stateList = stateData.indices.map {
            ID_VALUE(allStateList[it].toString(), stateData[it])
        }

        AlertView(
                "状态",
                null,
                "取消",
                null,
                stateList.map { it.value }.toTypedArray(),
                this, AlertView.Style.ActionSheet,
                OnItemClickListener { o, position ->
                    if (position != -1) {
                        tv_orderState.text = stateList[position].value
                        paramsState = stateList[position].id
                    }
                }).show()

    }


    /**
     * Returns the epoch millis of local midnight for the date. For example, a yyyy-MM-dd date
     * gives that day's 00:00:00.000.
     */
    fun chooseStartDate(date: String, format: String = "yyyy-MM-dd"): Long {
        val calendar = stringToCalendar(date, format)
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.time.time
    }

    /**
     * Returns the last millisecond of the same day (23:59:59.999), the inclusive end bound paired
     * with chooseStartDate.
     */
    fun chooseEndDate(date: String, format: String = "yyyy-MM-dd"): Long {
        val calendar = stringToCalendar(date, format)
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.SECOND] = 59
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.MILLISECOND] = 999
        return calendar.time.time
    }


    fun stringToCalendar(date: String, format: String): Calendar {
        val c = Calendar.getInstance()
        // Builds its own formatter with Locale.CHINA from the given pattern, separate from the sdf
        // field. parse throws ParseException on text that does not match.
        val sdf = SimpleDateFormat(format, Locale.CHINA)
        c.time = sdf.parse(date)
        return c
    }

    companion object {
        /**
         * These can be read from outside but assigned only inside this class.
         */
        var TYPE_ADD = 10001
            private set
        var TYPE_CLAIM = 10002
            private set
    }

}
