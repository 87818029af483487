/*
 * Shows the user's delivery freight records through the shared list screen, with a filter popup
 * for a date range, a store name and a freight state. onCreate builds one date picker that both
 * date rows share, and wires the state row to an action sheet. grabPopData turns what the filter
 * views show, plus the params fields, into the query map for each list request. Watchers from
 * compareDate keep the start date from passing the end date and cap the range at 31 days. The
 * findViewById calls after super.onCreate expect the filter views to be in the view hierarchy by
 * then.
 */
package com.dordanix.yuerduo.activity.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.DeliveryFreightBean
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

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class DeliveryOrderFreightListActivity : CommonListActivity<DeliveryFreightBean>() {

    /**
     * Request codes that onActivityResult compares against; the private setters mean only the
     * companion can change them.
     */
    companion object {
        /** 新建运费 **/
        var TYPE_ADD = 10001
            private set

        /** 申请 **/
        var TYPE_CLAIM = 10002
            private set

        /** 新建合并 **/
        var TYPE_COMBINE = 10003
            private set

    }

    override fun getTitle_2(): String {
        return "我的运费"
    }

    override fun getUrl(): String {
        return URLConstant.DELIVERY_FERIGHT_LIST
    }

    override fun getAdapter(): CommonDataListAdapter<DeliveryFreightBean, *> {
        return DeliveryOrderFreightListAdapter(this)
    }

    /**
     * paging is never set to anything but false, so the base list is always told not to page.
     */
    override fun getPaging(): Boolean {
        return paging
    }

    private var paging = false
    override val hasSplitLine = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // pvTime is lateinit and initDateSelect reads it at once, so it must be assigned first.
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        initDateSelect()
        // The generic order-state row is hidden; the freight-state row takes its place and opens
        // the state action sheet.
        findViewById<LinearLayout>(R.id.layout_order_state).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_order_freight_state).onClick {
            showFreightStateAlertView()
        }
    }

    //开始时间
    lateinit var paramsStartDate: String
    //结束时间
    lateinit var paramsEndDate: String
    //状态
    lateinit var paramsState: String
    //运费状态  0 未确认 1 已确认 2 已结算
    lateinit var paramsFreightState: String


    //选择时间
    lateinit var pvTime: TimePickerView

    private fun initDateSelect() {
        //设置时间选择控件
        pvTime.setTime(Date())
        pvTime.isCyclic = true
        pvTime.isCancelable = true
        val tvStartTime = this.findViewById<TextView>(R.id.tv_orderStartDate)
        val tvEndTime = this.findViewById<TextView>(R.id.tv_orderEndDate)
        //判断时间
        compareDate(tvStartTime, tvEndTime)
        //设置时间
        findViewById<LinearLayout>(R.id.layout_order_start_date).onClick {
            // The picker opens on the date the field shows, and text written there always comes
            // from sdf, so it parses back.
            if (!findViewById<TextView>(R.id.tv_orderStartDate).text.isNullOrEmpty()) {
                pvTime.setTime(sdf.parse(findViewById<TextView>(R.id.tv_orderStartDate).text.toString()))
            } else {
                pvTime.setTime(null)
            }
            // The listener is replaced on every tap, so the one shared picker writes into
            // whichever row was tapped last.
            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    // A null date falls back to today. Setting the text runs the compareDate
                    // watcher synchronously, and that watcher may rewrite the field, so
                    // paramsStartDate is read back from the view and holds the corrected value.
                    var data: String = sdf.format(date ?: Date())
                    findViewById<TextView>(R.id.tv_orderStartDate)
                            .text = data
                    paramsStartDate = findViewById<TextView>(R.id.tv_orderStartDate).text.toString()
                }
            })
            pvTime.show()
        }
        findViewById<LinearLayout>(R.id.layout_order_end_date).onClick {
            if (!findViewById<TextView>(R.id.tv_orderEndDate).text.isNullOrEmpty()) {
                pvTime.setTime(sdf.parse(findViewById<TextView>(R.id.tv_orderEndDate).text.toString()))
            } else {
                pvTime.setTime(null)
            }
            // Same flow as the start row, but for the end field and paramsEndDate.
            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    var data: String = sdf.format(date ?: Date())
                    findViewById<TextView>(R.id.tv_orderEndDate)
                            .text = data
                    paramsEndDate = findViewById<TextView>(R.id.tv_orderEndDate).text.toString()
                }
            })
            pvTime.show()
        }
    }

    override fun getPopHeight(): Int {
        // 200 dp, converted to pixels for the popup height.
        return dip(200)
    }

    override fun _LinearLayout.initPopLayout() {
        val layoutId = R.layout.layout_delivery_order_filter
        // 加载筛选布局并添加到弹出框中
        val view = AnkoInternals.getContext(this).layoutInflater.inflate(layoutId, null)
        AnkoInternals.addView(this, view)
    }

    override fun grabPopData(): Map<String, String> {
        val params = HashMap<String, String>()
        // Only the first call seeds both dates with today, so the first load covers just the
        // current day; after that, user edits and resets are kept.
        if (first) {
            findViewById<TextView>(R.id.tv_orderStartDate).text = sdf.format(Date())
            findViewById<TextView>(R.id.tv_orderEndDate).text = sdf.format(Date())
            paramsStartDate = sdf.format(Date())
            paramsEndDate = sdf.format(Date())
            first = false
        }
        // Each filter is sent only while its view shows text. resetPopUI blanks the views but
        // leaves the params fields as they were, so the text decides whether a value goes out.
        if (!findViewById<TextView>(R.id.tv_orderStartDate).text.isNullOrEmpty()) {
            params["startTime"] = paramsStartDate
        }
        if (!findViewById<TextView>(R.id.tv_orderEndDate).text.isNullOrEmpty()) {
            params["endTime"] = paramsEndDate
        }
        if (!findViewById<EditText>(R.id.tv_storeName).text.isNullOrEmpty()) {
            params["queryName"] = findViewById<EditText>(R.id.tv_storeName).text.toString()
        }
        if (!findViewById<TextView>(R.id.tv_orderFreightState).text.isNullOrEmpty()) {
            // freightType carries the id chosen in the action sheet ("0", "1" or "2"), not the
            // label that is shown.
            params["freightType"] = paramsFreightState
        }
        return params
    }

    override fun resetPopUI() {
        // Blanking the date fields fires the compareDate watchers, but both skip their checks when
        // either field is empty.
        this.findViewById<TextView>(R.id.tv_orderStartDate).text = ""
        this.findViewById<TextView>(R.id.tv_orderEndDate).text = ""
        this.findViewById<EditText>(R.id.tv_storeName).setText("")
        this.findViewById<TextView>(R.id.tv_orderFreightState).text = ""
        pvTime.setTime(null)
        param.clear()
    }

    var first = true
    /**
     * The shared yyyy-MM-dd format is used both to show picked dates and to parse them back from
     * the fields.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd")

    /**
     * Suppose start is set to the 10th while end is the 5th: the start watcher copies "the 5th"
     * into start. That write re-enters the watcher, which now sees equal dates and changes
     * nothing. The 31-day check then uses the strings read at entry. If TimeUtil.findIntervalDates
     * reports more than 31, start is cleared instead.
     */
    fun compareDate(startView: TextView, endView: TextView) {
        startView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                val startDateString = startView.text.toString()
                val endDateString = endView.text.toString()
                if (startDateString.isNotEmpty() && endDateString.isNotEmpty()) {
                    val startDate = sdf.parse(startDateString)
                    val endDate = sdf.parse(endDateString)
                    if (startDate.after(endDate)) {
                        toast("结束日期早于开始日期")
                        startView.text = endDateString
                    }
                    if (TimeUtil.findIntervalDates(startDateString, endDateString) > 31) {
                        toast("查询时间不能超过一个月")
                        startView.text = ""
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        // Mirrors the start watcher but corrects the end field, so the field the user just changed
        // is the one adjusted.
        endView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                val startDateString = startView.text.toString()
                val endDateString = endView.text.toString()
                if (startDateString.isNotEmpty() && endDateString.isNotEmpty()) {
                    val startDate = sdf.parse(startDateString)
                    val endDate = sdf.parse(endDateString)
                    if (startDate.after(endDate)) {
                        toast("结束日期早于开始日期")
                        endView.text = startDateString
                    }

                    if (TimeUtil.findIntervalDates(startDateString, endDateString) > 31) {
                        toast("查询时间不能超过一个月")
                        endView.text = ""
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK coming back from the add or claim request forces a reload; a cancelled
        // result or any other code leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TYPE_ADD) {
                //刷新
                recyclerView.forceRefresh()
            } else if (requestCode == TYPE_CLAIM) {
                //刷新
                recyclerView.forceRefresh()
            }
        }
    }

    /**
     * 显示运费状态筛选框
     */
    fun showFreightStateAlertView() {
        val stateData = listOf("未确认", "已确认", "已结算")
        val allStateList = listOf(0, 1, 2)
        // Labels and ids are paired by index; picking "已确认" (index 1) shows that label and stores
        // "1" in paramsFreightState.
        val stateList = (0..stateData.size - 1).map {
            ID_VALUE(allStateList[it].toString(), stateData[it])
        }

        AlertView("当前状态", null, "取消", null,
                stateList.map { it.value }.toTypedArray(), this, AlertView.Style.ActionSheet, object : OnItemClickListener {
            override fun onItemClick(p0: Any?, index: Int) {
                // An index of -1 is ignored, so the previous choice stays in place.
                if (index != -1) {
                    findViewById<TextView>(R.id.tv_orderFreightState).text = stateList[index].value
                    paramsFreightState = stateList[index].id
                }
            }

        }).show()

    }

    /**
     * 获取日期当天开始时刻的毫秒数
     *
     * @param date
     * @param format
     * @return
     */
    fun chooseStartDate(date: String, format: String = "yyyy-MM-dd"): Long {
        // The date is parsed into a Calendar in the default time zone, then every time field is
        // zeroed, giving the first millisecond of that day.
        val calendar = stringToCalendar(date, format)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time.time
    }

    /**
     * 获取日期当天结束时刻的毫秒数
     */
    fun chooseEndDate(date: String, format: String = "yyyy-MM-dd"): Long {
        val calendar = stringToCalendar(date, format)
        // Sets 23:59:59.999, the last millisecond of the same day, which pairs with
        // chooseStartDate to cover the whole day.
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.MILLISECOND, 999)
        return calendar.time.time
    }

    /**
     * 将字符串日期转成Calendar类型日期
     */
    fun stringToCalendar(date: String, format: String): Calendar {
        val c = Calendar.getInstance()
        // The local formatter uses the caller's pattern with Locale.CHINA and is separate from the
        // sdf field. parse throws ParseException when the text does not match the pattern.
        val sdf = SimpleDateFormat(format, Locale.CHINA)
        c.time = sdf.parse(date)
        return c
    }


}
