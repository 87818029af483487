/*
 * Shows the user's IOU ("白条") records from URLConstant.QUERY_MY_IOUS as an unpaged list, with a
 * filter popup holding a state picker and start and end date fields. The picker callbacks write
 * both a TextView and a matching params field, and grabPopData reads them back as request
 * parameters. compareDate's watchers keep the two dates in order and at most 31 days apart.
 * resetPopUI clears the filter. onActivityResult reloads the list when an add or claim screen
 * returns RESULT_OK.
 */
package com.dordanix.yuerduo.activity.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.WhiteStripsBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.anko.ID_VALUE
import com.dordanix.yuerduo.util.TimeUtil
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.lightdialog.picker.TimePickerView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.layout_my_white_strips_filter.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import org.jetbrains.anko._LinearLayout

/**
 * 白条列表展示而已
 */
class MyWhiteStripsListActivity : CommonListActivity<WhiteStripsBean>() {

    /**
     * Request codes compared in onActivityResult; a RESULT_OK for TYPE_ADD or TYPE_CLAIM forces
     * the list to reload.
     */
    companion object {
        val TYPE_ADD = 10001
        val TYPE_CLAIM = 10002
        val TYPE_COMBINE = 10003
    }

    override val hasSplitLine: Boolean get() {
        return true
    }

    override fun getTitle_2(): String {
        return "我的白条"
    }

    override fun getUrl(): String {
        return URLConstant.QUERY_MY_IOUS
    }

    override fun getAdapter(): CommonDataListAdapter<WhiteStripsBean, *> {
        return MyWhiteStripsListAdapter(this)
    }

    /**
     * Returning false tells the base list class not to page this query.
     */
    override fun getPaging(): Boolean {
        return false
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initDateSelect, which configures pvTime; touching the lateinit field
        // earlier would throw.
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        initDateSelect()
        layout_order_state.onClick {
            showStateAlertView()
        }
    }

    /**
     * One picker serves both date fields; each click re-registers the select listener so the
     * chosen date lands in the field that opened it.
     */
    lateinit var pvTime: TimePickerView
    /**
     * Defaults to "1", the id paired with "未领取" in showStateAlertView.
     */
    var paramsState = "1"
    lateinit var paramsStartDate: String
    lateinit var paramsEndDate: String
    /**
     * The same pattern formats picked dates into the fields and parses them back, so the text must
     * stay in yyyy-MM-dd form.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd")


    private fun initDateSelect() {
        pvTime.setTime(Date())
        pvTime.setCyclic(true)
        pvTime.setCancelable(true)

        // Watchers are attached once here, before any date can be picked.
        compareDate(tv_orderStartDate, tv_orderEndDate)
        layout_order_start_date.onClick {
            //时间选择器
            if (tv_orderStartDate.text.isNullOrEmpty()) {
                // An empty field passes null rather than parsing "", which sdf.parse would reject
                // with a ParseException.
                pvTime.setTime(null)
            } else {
                pvTime.setTime(sdf.parse(tv_orderStartDate.text.toString()));
            }
            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    // A null date from the picker falls back to today.
                    val data = sdf.format(date ?: Date())
                    tv_orderStartDate.text = data
                    // Reads the text back instead of using data, because setting the text runs
                    // compareDate's watcher first; a cleared or corrected value is kept.
                    paramsStartDate = tv_orderStartDate.text.toString()
                }
            })
            pvTime.show()
        }
        layout_order_end_date.onClick {
            //时间选择器
            if (tv_orderEndDate.text.isNullOrEmpty()) {
                pvTime.setTime(null)
            } else {
                pvTime.setTime(sdf.parse(tv_orderEndDate.text.toString()));
            }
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

    override fun getPopHeight(): Int {
        // A fixed 150dp, converted to pixels for this screen's density.
        return dip(150)
    }

    override fun _LinearLayout.initPopLayout() {
        addView(context.layoutInflater.inflate(R.layout.layout_my_white_strips_filter, null))
    }

    override fun resetPopUI() {
        // With the state text empty, grabPopData omits iousState; first is already false, so the
        // "未领取" default is not restored.
        tv_orderState.text = ""
        tv_orderStartDate.text = ""
        tv_orderEndDate.text = ""
        pvTime.setTime(null)
        param.clear()
    }

    /**
     * Makes the first grabPopData call preset the state to "未领取"/"1", so the initial load asks
     * only for that state.
     */
    var first = true
    override fun grabPopData(): Map<String, String> {
        val params = HashMap<String, String>()
        if (first) {
            paramsState = "1"
            tv_orderState.text = "未领取"
            first = false
        }

        // Each key is sent only when its field shows text. For example, a start of yyyy-MM-dd
        // becomes startTime "yyyy-MM-dd 00:00:00".
        if (!tv_orderState.text.isNullOrEmpty()) {
            params.put("iousState", paramsState)
        }
        if (!tv_orderStartDate.text.isNullOrEmpty()) {
            params.put("startTime", "$paramsStartDate 00:00:00")
        }
        if (!tv_orderEndDate.text.isNullOrEmpty()) {
            // The end is pushed to the last second of its day, so the end date itself is included.
            params.put("endTime", "$paramsEndDate 23:59:59")
        }
        return params
    }

    /**
     * Keeps the start no later than the end and the span within 31 days, as counted by
     * TimeUtil.findIntervalDates.
     */
    fun compareDate(startView: TextView, endView: TextView) {
        startView.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                var d1 = startView.text.toString()
                var d2 = endView.text.toString()
                if (!d1.isNullOrEmpty() && !d2.isNullOrEmpty()) {
                    // A start after the end is replaced by the end; that write runs this watcher
                    // again, and with equal dates no check fires.
                    if (sdf.parse(d1).after(sdf.parse(d2))) {
                        toast("结束日期早于开始日期")
                        startView.text = d2
                    }
                    // Uses d1 and d2 as read at the top, before any correction made above.
                    if (TimeUtil.findIntervalDates(d1, d2) > 31) {
                        toast("查询时间不能超过一个月")
                        // Clearing the field runs the watcher again, but empty text skips both
                        // checks.
                        startView.text = ""
                    }
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int,
                                           count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int,
                                       before: Int, count: Int) {
            }
        })


        endView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                var d1 = startView.text.toString()
                var d2 = endView.text.toString()
                if (!d1.isNullOrEmpty() && !d2.isNullOrEmpty()) {
                    if (sdf.parse(d1).after(sdf.parse(d2))) {
                        toast("结束日期早于开始日期")
                        // Mirrors the start watcher: an end before the start is raised to the
                        // start date.
                        endView.text = d1
                    }

                    if (TimeUtil.findIntervalDates(d1, d2) > 31) {
                        toast("查询时间不能超过一个月")
                        endView.text = ""
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int,
                                           count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int,
                                       before: Int, count: Int) {
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful returns reload; both known request codes call forceRefresh.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TYPE_ADD) {
                //跳转到了添加页面
                recyclerView.forceRefresh()
            } else if (requestCode == TYPE_CLAIM) {
                recyclerView.forceRefresh()
            }
        }
    }

    fun showStateAlertView() {
        // Labels and ids pair by index; picking position 2 ("已领取") sets paramsState to "2".
        val stateData = listOf("未上缴", "未领取", "已领取")
        val allStateList = listOf(0, 1, 2)
        val stateList = (0..stateData.size - 1).map { ID_VALUE(allStateList[it].toString(), stateData[it]) }
        AlertView("当前状态", null, "取消", null,
                stateList.map { it.value }.toTypedArray(),
                this, AlertView.Style.ActionSheet, object : OnItemClickListener {
            override fun onItemClick(o: Any?, position: Int) {
                // -1 表示点击了取消
                if (position != -1) {
                    tv_orderState.text = stateList.get(position).value
                    paramsState = stateList.get(position).id
                }
            }
        }).show()
    }


    //获取开始日期的时间戳
    fun chooseStartDate(date: String, format: String = "yyyy-MM-dd"): Long {
        // Returns epoch millis for 00:00:00.000 of the parsed day in the device's default time
        // zone.
        var calendar = stringToCalendar(date, format)
        calendar.set(Calendar.HOUR_OF_DAY, 0) // 24 hour clock
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    //获取结束日期的时间戳
    fun chooseEndDate(date: String, format: String = "yyyy-MM-dd"): Long {
        //改变时分秒
        var cale = stringToCalendar(date, format)
        // Sets 23:59:59.999, so the value covers the whole end day.
        cale.set(Calendar.HOUR_OF_DAY, 23) // 24 hour clock
        cale.set(Calendar.SECOND, 59)
        cale.set(Calendar.MINUTE, 59)
        cale.set(Calendar.MILLISECOND, 999)
        return cale.timeInMillis
    }


    fun stringToCalendar(date: String, format: String): Calendar {
        var calendar = Calendar.getInstance()
        // Builds a new formatter on each call with Locale.CHINA; text that does not match format
        // throws ParseException.
        var f = SimpleDateFormat(format, Locale.CHINA)
        calendar.setTime(f.parse(date))
        return calendar;
    }
}
