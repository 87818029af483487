/*
 * Shows the current user's defect reports as one unpaged list fetched from GET_LIST_MY_REPORT,
 * with a search bar that matches on target name and a filter popup. The popup offers type, status,
 * name and a start/end date range. grabPopData turns whatever the popup currently shows into
 * request parameters, and resetPopUI clears them. One shared date picker serves both date fields
 * and has its listener rebound on every open. Text watchers on the two date labels keep the start
 * date no later than the end date.
 */
package com.dordanix.yuerduo.activity.facility

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.DefectReportBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.lightdialog.picker.TimePickerView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.layout_facility_defect_filter.*
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/**
 * 缺陷历史
 */
class DefectReportHistoryListActivity : CommonListActivity<DefectReportBean>() {
    /**
     * Guards the one-time rebuild of sdf in grabPopData.
     */
    var inited = false
    /**
     * Holds the dataType code: "1" for 线路, "2" for 设施. It is sent only while tv_type shows text.
     */
    var type: String = ""
    /**
     * Holds the status as the chosen item's index in the status list, so 已消缺 at index 6 is sent as
     * "6".
     */
    var state: String = ""
    lateinit var sdf: SimpleDateFormat//yyyy 表示年份 MM 表示月份 dd 表示天(day) HH 表示24小时制时 mm 表示分钟 ss 表示秒 SSS 表示毫秒 E 表示星期 Z 表示时区
    /**
     * Both date fields share this single picker, and each field replaces its select listener on
     * open, so the picked date goes to whichever field opened it last.
     */
    lateinit var pvTime: TimePickerView
    /**
     * grabPopData reads this only when tv_StartDate shows text, and each path here that fills that
     * text also assigns it. resetPopUI assigns it too, so it is initialized before it is read.
     */
    lateinit var startDate: String
    lateinit var endDate: String

    override fun getTitle_2(): String = "缺陷历史"

    override fun getUrl(): String = URLConstant.GET_LIST_MY_REPORT

    override fun getAdapter(): CommonDataListAdapter<DefectReportBean, out RecyclerView.ViewHolder> = DefectReportHistoryListAdapter()

    override fun getHasSearchBar(): Boolean = true

    /**
     * The search is case-sensitive against the string form of targetName, and any exception counts
     * as no match.
     */
    override val filterFunc: (DefectReportBean, String) -> Boolean = { item, title ->
        try {
            item.targetName.toString().contains(title)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Paging is off, so the whole list comes from a single request.
     */
    override fun getPaging(): Boolean = false

    override fun initParam() {
        super.initParam()
        // Starts with an empty query string; resetPopUI later clears this along with every other
        // key.
        param["queryStr"] = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (adapterLocal as DefectReportHistoryListAdapter).topTitle = titleStr ?: "缺陷历史"
        find<TextView>(R.id.topBar_right_button).visibility = View.GONE
        // sdf and pvTime must exist before filter() runs, because initDateSelect configures pvTime
        // and the date watchers parse with sdf.
        sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        filter()
    }

    private fun filter() {
        initDateSelect()//日期选择
        layout_type.onClick {//类型选择
            val list = arrayListOf("线路", "设施")
            val titles = list.toTypedArray()
            val alertView: AlertView = AlertView("缺陷类型", null, "取消", null, titles, this, AlertView.Style.ActionSheet,
                    object : OnItemClickListener {
                        override fun onItemClick(`object`: Any?, position: Int) {
                            // Only positions 0 and 1 map to a type; any other position, such as a
                            // cancel, leaves the previous choice unchanged.
                            when (position) {
                                0 -> {
                                    tv_type.text = "线路"
                                    type = "1"
                                }
                                1 -> {
                                    tv_type.text = "设施"
                                    type = "2"
                                }
                            }
                        }
                    })
            alertView.show()
        }
        layout_order_state.onClick {//状态选择
            val list = arrayListOf("待受理", "待处理", "预算中", "处理中", "待初审", "待终审", "已消缺", "非缺陷")
            val titles = list.toTypedArray()
            val alertView: AlertView = AlertView("缺陷状态", null, "取消", null, titles, this, AlertView.Style.ActionSheet,
                    object : OnItemClickListener {
                        override fun onItemClick(`object`: Any?, position: Int) {
                            // Negative positions are ignored; a non-negative position indexes
                            // straight into list, so label and code stay aligned.
                            if (position >= 0) {
                                tv_state.text = list[position]
                                state = "$position"
                            }
                        }
                    })
            alertView.show()
        }
    }

    override fun getPopHeight(): Int {
        // Converts 250 dp to pixels for the popup height.
        return dip(250)
    }

    override fun _LinearLayout.initPopLayout() {
        // This inflated layout provides the tv_ and layout_ views that the other methods reach
        // through synthetic properties.
        val v = context.layoutInflater.inflate(R.layout.layout_facility_defect_filter, null)
        addView(v)
    }

    /**
     * 弹出框确定功能
     */
    override fun grabPopData(): Map<String, String> {
        if (!inited) {
            inited = true
            sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        }
        // Builds a fresh map on each call. A field whose label is empty adds no key at all, rather
        // than sending an empty value.
        val param = HashMap<String, String>()
        if (!tv_Name.text.isNullOrEmpty()) {
            param["queryStr"] = tv_Name.text.toString()
        }
        if (!tv_StartDate.text.isNullOrEmpty()) {
            param["startTime"] = "${startDate}"
        }
        if (!tv_EndDate.text.isNullOrEmpty()) {
            param["endTime"] = "${endDate}"
        }
        if (!tv_state.text.isNullOrEmpty()) {
            param["status"] = state
        }
        if (!tv_type.text.isNullOrEmpty()) {
            param["dataType"] = type
        }
        return param
    }

    override fun resetPopUI() {
        //重置以选内容
        startDate = sdf.format(Date())   //重置日期
        endDate = sdf.format(Date())
        tv_StartDate.text = ""
        tv_EndDate.text = ""
        tv_Name.setText("")
        tv_state.text = ""
        tv_type.text = ""
        // Clears the picker's selection; reopening with an empty field also passes null.
        pvTime.setTime(null)//清空日期选择器
        // Clearing param also removes the queryStr that initParam added.
        param.clear()   //移除全部参数
    }

    /**
     * 日期选择
     */
    private fun initDateSelect() {
        pvTime.setTime(Date())// 默认显示当前日期
        pvTime.setCyclic(true)// 是否循环滚动
        pvTime.setCancelable(true)// 是否可点击返回键关闭
        // The watchers are attached once here, so they stay active for every later pick and every
        // reset.
        compareDate(tv_StartDate, tv_EndDate)   //限制日期选择范围
        //日期弹窗选择(开始日期)
        layout_start_date.onClick {
            if (!tv_StartDate.text.isNullOrEmpty()) {
                // Parses the label back with the same pattern, so the picker opens on the date
                // already shown.
                pvTime.setTime(sdf.parse("${tv_StartDate.text}"))//回显当前选择时间
            } else {
                pvTime.setTime(null)
            }
            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    // A null date falls back to today.
                    val time = sdf.format(date ?: Date())
                    // Setting the text fires the compareDate watcher before startDate is assigned
                    // on the next line.
                    tv_StartDate.text = time
                    startDate = tv_StartDate.text.toString()
                }
            })
            pvTime.show()
        }
        //日期弹窗选择(结束日期)
        layout_end_date.onClick {
            if (!tv_EndDate.text.isNullOrEmpty()) {
                pvTime.setTime(sdf.parse("${tv_EndDate.text}"))//回显当前选择时间
            } else {
                pvTime.setTime(null)
            }
            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    val time = sdf.format(date ?: Date())
                    tv_EndDate.text = time
                    endDate = tv_EndDate.text.toString()
                }
            })
            pvTime.show()
        }
    }

    /**
     * 限制日期选择范围
     */
    private fun compareDate(start: TextView, end: TextView) {
        //监听开始日期
        start.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val beginDate = start.text.toString()
                val endDate = end.text.toString()
                // Compares only when both labels hold a date. For example, a start of the 10th and
                // an end of the 3rd of the same month pulls the start back to the 3rd.
                if (!beginDate.isBlank() && !endDate.isBlank()) {
                    val beginTime = sdf.parse(beginDate)
                    val endTime = sdf.parse(endDate)
                    if (beginTime.after(endTime)) {
                        toast("结束日期早于开始日期")
                        // Writing start.text fires this watcher again, but the dates are now
                        // equal, so after() is false and the loop stops.
                        start.text = endDate; this@DefectReportHistoryListActivity.startDate = endDate
                    }
                }
            }
        })
        //监听结束日期
        end.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val beginDate = start.text.toString()
                val endDate = end.text.toString()
                // This is the mirror check: an end date earlier than the start is raised to the
                // start date.
                if (!beginDate.isBlank() && endDate.isNotEmpty()) {
                    val beginTime = sdf.parse(beginDate)
                    val endTime = sdf.parse(endDate)
                    if (beginTime.after(endTime)) {
                        toast("结束日期早于开始日期")
                        // The corrected text fires this watcher once more, and with equal dates it
                        // stops there.
                        end.text = beginDate; this@DefectReportHistoryListActivity.endDate = beginDate
                    }
                }
            }
        })
    }


    /**
     * 选择开始日期
     */

    private fun chooseStartDate(str: String, pattern: String = "yyyy-MM-dd"): Long {
        // Returns epoch milliseconds for 00:00:00.000 of the given day in the device's default
        // time zone.
        val c = stringToCalendar(str, pattern)
        //设置为00:00
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.MILLISECOND, 0)

        return c.time.time
    }

    /**
     * 选择结束日期
     */

    private fun chooseEndDate(str: String, pattern: String = "yyyy-MM-dd"): Long {
        // Returns epoch milliseconds for 23:59:59.999 of the given day, so a range built with both
        // helpers covers whole days.
        val c = stringToCalendar(str, pattern)
        //设置为23:59
        c.set(Calendar.HOUR_OF_DAY, 23)
        c.set(Calendar.SECOND, 59)
        c.set(Calendar.MINUTE, 59)
        c.set(Calendar.MILLISECOND, 999)
        return c.time.time
    }

    private fun stringToCalendar(str: String, pattern: String): Calendar {
        val c = Calendar.getInstance()
        // Creates a new formatter on every call. parse throws ParseException when str does not fit
        // the pattern.
        val format = SimpleDateFormat(pattern, Locale.CHINA)
        c.time = format.parse(str)
        return c
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads the list only when the launched screen reports RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            recyclerView.forceRefresh()
        }
    }
}
