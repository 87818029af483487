/*
 * Shows the user's fixed defect reports as an unpaged, searchable list and adds a filter popup
 * whose fields become request parameters. onCreate builds the shared date format and date picker
 * before filter() wires the pickers, because initDateSelect uses both. The type and state sheets
 * store a code in `type` or `state` and a label in a TextView. The date handlers keep `startDate`
 * and `endDate` equal to their labels. grabPopData sends only the filters whose label is
 * non-empty, and resetPopUI clears the labels and the request parameters.
 */
package com.dordanix.yuerduo.activity.facility

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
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
import org.jetbrains.anko.dip
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class FacilityRepairHistoryListActivity : CommonListActivity<DefectReportBean>() {

    override fun getTitle_2(): String = "消缺历史"


    override fun getUrl(): String {
        return URLConstant.GET_LIST_MY_FIXED
    }

    override fun getAdapter(): CommonDataListAdapter<DefectReportBean, *> {
        return FacilityRepairHistoryListAdapter()
    }

    override fun getHasSearchBar(): Boolean = true

    override fun getPaging(): Boolean = false


    /**
     * Local search predicate: a null targetName throws inside the try and counts as no match. An
     * empty search text matches every non-null name, and matching is case-sensitive.
     */
    override val filterFunc = { obj: DefectReportBean, text: String ->
        try {
            obj.targetName!!.contains(text)
        } catch (e: Exception) {
            false
        }
    }

    lateinit var pvTime: TimePickerView
    lateinit var startDate: String
    lateinit var endDate: String
    lateinit var sdf: SimpleDateFormat
    /**
     * Set by the first grabPopData call, which then rebuilds sdf once.
     */
    var inited = false
    /**
     * Request code for the defect type: "1" or "2" once chosen, and sent only while tv_type shows
     * a label.
     */
    var type: String = ""
    /**
     * Index of the chosen state as a string, sent only while tv_state shows a label.
     */
    var state: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (adapterLocal as FacilityRepairHistoryListAdapter).topTitle = titleStr ?: "消缺历史"
        (findViewById<View>(R.id.topBar_right_button) as TextView).visibility = View.GONE
        // Must be set before filter() runs, since initDateSelect and the date watchers parse and
        // format with it.
        sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        filter()
    }

    override fun initParam() {
        super.initParam()
        // Starts every request with an empty search string. resetPopUI later clears this entry
        // along with the rest of param.
        param["queryStr"] = ""
    }

    private fun filter() {
        initDateSelect()
        (findViewById<View>(R.id.layout_type) as LinearLayout).onClick {
            typeSelect()
        }
        (findViewById<View>(R.id.layout_order_state) as LinearLayout).onClick {
            stateSelect()
        }
    }

    /**
     * 类型
     */
    private fun typeSelect() {
        val valueList = arrayListOf("线路", "设施")
        AlertView("缺陷类型", null, "取消", null,
                valueList.toTypedArray(), this, AlertView.Style.ActionSheet, object : OnItemClickListener {
            override fun onItemClick(o: Any?, position: Int) {
                // Positions outside 0 and 1 leave both the label and the code unchanged.
                when (position) {
                    0 -> {
                        (findViewById<View>(R.id.tv_type) as TextView).text = "线路"
                        type = "1"
                    }
                    1 -> {
                        (findViewById<View>(R.id.tv_type) as TextView).text = "设施"
                        type = "2"
                    }
                }
            }
        }).show()
    }

    /**
     * 消缺状态
     */
    private fun stateSelect() {
        val valueList = arrayListOf("待受理", "待处理", "预算中", "处理中", "待初审", "待终审", "已消缺", "非缺陷")
        AlertView("缺陷状态", null, "取消", null,
                valueList.toTypedArray(), this, AlertView.Style.ActionSheet, object : OnItemClickListener {
            override fun onItemClick(o: Any?, position: Int) {
                // Negative positions are ignored. Otherwise the code is the list index, so the
                // seventh entry sends "6".
                if (position >= 0) {
                    (findViewById<View>(R.id.tv_state) as TextView).text = valueList[position]
                    state = position.toString()
                }
            }
        }).show()
    }

    override fun getPopHeight(): Int {
        // Popup height in density-independent pixels, converted to pixels for the current screen.
        return dip(250)
    }

    override fun _LinearLayout.initPopLayout() {
        // Inflated with a null parent and then added to the popup's LinearLayout.
        val view = AnkoInternals.getContext(this).layoutInflater.inflate(R.layout.layout_facility_defect_filter, null)
        AnkoInternals.addView(this, view)
    }

    override fun grabPopData(): Map<String, String> {
        // Runs only on the first call, and the format it creates matches the one made in onCreate.
        if (!inited) {
            inited = true
            sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        }
        val params = HashMap<String, String>()
        // Each filter is added only when its visible label is non-empty, so a cleared field drops
        // out of the request rather than sending an empty value.
        if ((findViewById<View>(R.id.tv_Name) as EditText).text.isNotEmpty()) {
            params.put("queryStr", (findViewById<View>(R.id.tv_Name) as EditText).text.toString())
        }
        if ((findViewById<View>(R.id.tv_StartDate) as TextView).text.isNotEmpty()) {
            // Sends the field, not the label. The picker, the compareDate correction and
            // resetPopUI all set the field, so it holds the shown date whenever the label is
            // non-empty.
            params.put("startTime", startDate)
        }
        if ((findViewById<View>(R.id.tv_EndDate) as TextView).text.isNotEmpty()) {
            params.put("endTime", endDate)
        }
        if ((findViewById<View>(R.id.tv_state) as TextView).text.isNotEmpty()) {
            params.put("status", state)
        }
        if ((findViewById<View>(R.id.tv_type) as TextView).text.isNotEmpty()) {
            params.put("dataType", type)
        }
        return params
    }

    override fun resetPopUI() {
        // Resets the fields to today even though the labels are cleared. grabPopData ignores the
        // fields while the labels are empty.
        startDate = sdf.format(Date())
        endDate = sdf.format(Date())
        (findViewById<View>(R.id.tv_StartDate) as TextView).text = ""
        (findViewById<View>(R.id.tv_EndDate) as TextView).text = ""
        (findViewById<View>(R.id.tv_Name) as EditText).setText("")
        (findViewById<View>(R.id.tv_state) as TextView).text = ""
        (findViewById<View>(R.id.tv_type) as TextView).text = ""
        pvTime.setTime(null)
        // Removes every request parameter, including the queryStr default from initParam.
        param.clear()
    }

    private fun initDateSelect() {
        // Cyclic wheels wrap past their ends, and the picker can be dismissed without choosing.
        pvTime.setTime(Date())
        pvTime.setCyclic(true)
        pvTime.setCancelable(true)
        val startDate = findViewById<View>(R.id.tv_StartDate) as TextView
        val endDate = findViewById<View>(R.id.tv_EndDate) as TextView
        // Watchers go on before the click handlers, so every date the picker writes is checked
        // against the other field.
        compareDate(startDate, endDate)
        (findViewById<View>(R.id.layout_start_date) as LinearLayout).onClick {
            // The picker opens on the date already shown, or with no preset time when the label is
            // empty.
            if ((findViewById<View>(R.id.tv_StartDate) as TextView).text.isNotEmpty()) {
                pvTime.setTime(sdf.parse((findViewById<View>(R.id.tv_StartDate) as TextView).text.toString()))
            } else {
                pvTime.setTime(null)
            }
            // One picker serves both fields, so each click replaces the listener to decide which
            // label receives the result.
            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    // A null selection falls back to today.
                    val d: Date = date ?: Date()
                    val s = sdf.format(d)
                    (findViewById<View>(R.id.tv_StartDate) as TextView).text = s
                    // Reads the label back, so the field also reflects any correction the start
                    // watcher made during the setText.
                    this@FacilityRepairHistoryListActivity.startDate = (findViewById<View>(R.id.tv_StartDate) as TextView).text.toString()
                }
            })
            pvTime.show()
        }
        (findViewById<View>(R.id.layout_end_date) as LinearLayout).onClick {
            if ((findViewById<View>(R.id.tv_EndDate) as TextView).text.isNotEmpty()) {
                pvTime.setTime(sdf.parse((findViewById<View>(R.id.tv_EndDate) as TextView).text.toString()))
            } else {
                pvTime.setTime(null)
            }
            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    val d: Date = date ?: Date()
                    val s = sdf.format(d)
                    (findViewById<View>(R.id.tv_EndDate) as TextView).text = s
                    this@FacilityRepairHistoryListActivity.endDate = (findViewById<View>(R.id.tv_EndDate) as TextView).text.toString()
                }
            })
            pvTime.show()
        }
    }

    private fun compareDate(startView: TextView, endView: TextView) {
        startView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // When the start date is later than the end date, the start is pulled back to the end
            // date. Setting startView.text fires this watcher again, but the two dates are then
            // equal, so it stops after one pass.
            override fun afterTextChanged(s: Editable?) {
                val sd = startView.text.toString()
                val ed = endView.text.toString()
                // Nothing is compared until both labels hold a date.
                if (!sd.isBlank() && !ed.isBlank()) {
                    val startDate = sdf.parse(sd)
                    val endDate = sdf.parse(ed)
                    if (startDate.after(endDate)) {
                        toast("结束日期早于开始日期")
                        this@FacilityRepairHistoryListActivity.startDate = ed
                        startView.text = ed
                    }
                }
            }
        })
        endView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The mirror rule for the end field: an end date earlier than the start is replaced by
            // the start date.
            override fun afterTextChanged(s: Editable?) {
                val sd = startView.text.toString()
                val ed = endView.text.toString()
                if (!sd.isBlank() && !ed.isNullOrEmpty()) {
                    val startDate = sdf.parse(sd)
                    val endDate = sdf.parse(ed)
                    if (startDate.after(endDate)) {
                        toast("结束日期早于开始日期")
                        this@FacilityRepairHistoryListActivity.endDate = sd
                        endView.text = sd
                    }
                }
            }
        })
    }

    /**
     * Parses the date and returns the epoch milliseconds of 00:00:00.000 on that day in the device
     * time zone.
     */
    private fun chooseStartDate(date: String, format: String = "yyyy-MM-dd"): Long {
        val rightNow = stringToCalendar(date, format)
        rightNow.set(Calendar.HOUR_OF_DAY, 0)
        rightNow.set(Calendar.SECOND, 0)
        rightNow.set(Calendar.MINUTE, 0)
        rightNow.set(Calendar.MILLISECOND, 0)
        return rightNow.time.time
    }

    /**
     * Same parse, but moved to 23:59:59.999, the last millisecond of that day. Together with
     * chooseStartDate this gives an inclusive day range.
     */
    private fun chooseEndDate(date: String, format: String = "yyyy-MM-dd"): Long {
        val rightNow = stringToCalendar(date, format)
        rightNow.set(Calendar.HOUR_OF_DAY, 23)
        rightNow.set(Calendar.SECOND, 59)
        rightNow.set(Calendar.MINUTE, 59)
        rightNow.set(Calendar.MILLISECOND, 999)
        return rightNow.time.time
    }

    private fun stringToCalendar(date: String, format: String): Calendar {
        val c: Calendar = Calendar.getInstance()
        // The format string decides the pattern, and parse throws if the text does not fit it.
        val sdf = SimpleDateFormat(format, Locale.CHINA)
        c.time = sdf.parse(date)
        return c
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result of RESULT_OK refreshes the list whatever the requestCode, and other results
        // leave it unchanged.
        when (resultCode) {
            Activity.RESULT_OK ->
                recyclerView.forceRefresh()
        }
    }


}
