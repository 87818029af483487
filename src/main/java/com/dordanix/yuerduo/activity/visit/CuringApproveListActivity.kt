/*
 * Shows a paged list of maintenance approval records with a popup filter panel, built on
 * CommonListActivity, which calls the overridden hooks for the title, URL, adapter, paging and
 * popup. onCreate passes the title, request code and role type to the adapter, sets up one shared
 * date picker, and wires the state sheet and date rows. Filter widgets feed grabPopData, which
 * turns them into request parameters, and resetPopUI clears them. The chosen state code lives in
 * `state` but is sent only while its label is shown. The list is refreshed when the detail screen
 * returns RESULT_OK.
 */
package com.dordanix.yuerduo.activity.visit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.MaintainWorkApproveBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.lightdialog.picker.TimePickerView
import org.jetbrains.anko.dip
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import java.text.SimpleDateFormat
import java.util.Date

class CuringApproveListActivity : CommonListActivity<MaintainWorkApproveBean>() {
    override fun getTitle_2(): String = "养护审核"

    override fun getUrl(): String = URLConstant.QUERY_APPROVAL_LIST

    /**
     * onCreate casts adapterLocal to CuringApproveListAdapter, so this must keep returning that
     * class or the casts there throw.
     */
    override fun getAdapter(): CommonDataListAdapter<MaintainWorkApproveBean, out RecyclerView.ViewHolder> {
        return CuringApproveListAdapter()
    }

    override val hasSplitLine: Boolean get() {
        return true
    }

    /**
     * 状态
     */
    var state :Int?=null

    /**
     * 审核详情跳转 常量
     */
    var VISITAPPROVEINFO = 10040

    /**
     * 计划日期
     */
    lateinit var timePicker: TimePickerView

    /**
     * 格式化日期
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd")

    /**
     * Empty when the intent carries no "roleType" extra; the adapter gets the same value.
     */
    var roleType = ""

    override fun getPaging(): Boolean {
        return true
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (adapterLocal as CuringApproveListAdapter).topTitle = titleStr ?: "养护审核"
        (adapterLocal as CuringApproveListAdapter).VISITAPPROVEINFO = VISITAPPROVEINFO

        // 默认选择当前时间
        timePicker = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        // The picker starts on today with wrapping wheels. One instance serves both the start and
        // end date rows.
        timePicker.setTime(Date())
        timePicker.setCyclic(true)
        timePicker.setCancelable(true)

        // A missing extra gives null, whose toString() is the text "null", so the next line maps
        // that and blank values to "".
        roleType = intent.extras?.get("roleType").toString()
        if (roleType.isBlank() || roleType == "null") roleType = ""
        (adapterLocal as CuringApproveListAdapter).roleType = roleType

        val visitStartDate = findViewById<TextView>(R.id.tv_visitStartDate)
        val visitEndDate = findViewById<TextView>(R.id.tv_visitEndDate)
        // The watchers are attached once, so every later write to either date, whether from the
        // picker or from a reset, goes through the order check.
        compareDate(visitStartDate, visitEndDate)

        findViewById<LinearLayout>(R.id.ll_visit_state).onClick {

            // The label order must match the position-to-state mapping in showStateAlert.
            var valueList = arrayListOf("待审核", "审核中", "同意", "驳回")
            showStateAlert(valueList)
        }

        // 计划日期-开始
        findViewById<LinearLayout>(R.id.visit_record_start_date).onClick {

            showTimePickerView(findViewById(R.id.tv_visitStartDate))
        }
        // 计划日期-结束
        findViewById<LinearLayout>(R.id.visit_record_end_date).onClick {

            showTimePickerView(findViewById(R.id.tv_visitEndDate))
        }
    }

    override fun getPopHeight(): Int {
        // Converts 250 dp to pixels for the popup height.
        return dip(250)
    }

    override fun _LinearLayout.initPopLayout() {
        // Inflated without a parent, then added to the popup's LinearLayout receiver.
        var view = context.layoutInflater.inflate(R.layout.layout_curing_approve_filter, null)
        addView(view);
    }

    /**
     * "adduser" is always sent, even when empty. Every other key is sent only when its field has
     * text. For example, if the label shows "同意", state is 3 and "state" becomes "3".
     */
    override fun grabPopData(): Map<String, String> {
        var hashMap = hashMapOf<String, String>()
        hashMap["adduser"] = findViewById<EditText>(R.id.et_visitorName).text.toString()
        if (findViewById<TextView>(R.id.tv_visitState).text.toString().isNotEmpty()) {
            hashMap["state"] =state.toString()
        }
        if (findViewById<EditText>(R.id.et_name1).text.toString().isNotEmpty()) {
            hashMap["deptstr"] = findViewById<EditText>(R.id.et_name1).text.toString()
        }
        if (findViewById<EditText>(R.id.et_name2).text.toString().isNotEmpty()) {
            hashMap["con_unit"] = findViewById<EditText>(R.id.et_name2).text.toString()
        }
        if (findViewById<TextView>(R.id.tv_visitStartDate).text.toString().isNotEmpty()) {
            hashMap["lstarttime"] = findViewById<TextView>(R.id.tv_visitStartDate).text.toString()
        }
        if (findViewById<TextView>(R.id.tv_visitEndDate).text.toString().isNotEmpty()) {
            hashMap["lendtime"] = findViewById<TextView>(R.id.tv_visitEndDate).text.toString()
        }
        return hashMap
    }

    /**
     * `state` is not cleared here, but the empty label keeps grabPopData from sending it. Clearing
     * the dates fires the watchers, which skip the check when a date is empty.
     */
    override fun resetPopUI() {
        findViewById<EditText>(R.id.et_visitorName).setText("")
        findViewById<EditText>(R.id.et_name1).setText("")
        findViewById<EditText>(R.id.et_name2).setText("")
        findViewById<TextView>(R.id.tv_visitState).setText("")
        findViewById<TextView>(R.id.tv_visitStartDate).setText("")
        findViewById<TextView>(R.id.tv_visitEndDate).setText("")

        timePicker.setTime(null)
        // Also empties the base class's request parameter map.
        param.clear()
    }

    /**
     * 审核状态选择
     */
    private fun showStateAlert(valueList: List<String>){
        AlertView(
            "审核状态",
            null, "取消", null, valueList.toTypedArray(), this,
            AlertView.Style.ActionSheet,
            object : OnItemClickListener {
                // The state code is the position plus one (0→1 … 3→4). Any other position leaves
                // the state and label unchanged.
                override fun onItemClick(o: Any, position: Int) {
                    Log.i("xxx", "$o, $position")
                    when (position) {
                        0 -> {
                            state = 1
                            findViewById<TextView>(R.id.tv_visitState).setText(valueList[0])
                        }
                        1 -> {
                            state = 2
                            findViewById<TextView>(R.id.tv_visitState).setText(valueList[1])
                        }
                        2 -> {
                            state = 3
                            findViewById<TextView>(R.id.tv_visitState).setText(valueList[2])
                        }
                        3 -> {
                            state = 4
                            findViewById<TextView>(R.id.tv_visitState).setText(valueList[3])
                        }
                        else -> {
                        }
                    }
                }
            }).show()
    }

    /**
     * 计划时间选择器
     */
    private fun showTimePickerView(dateTextView: TextView) {

        //有已选日期则以其初始化,否则清空
        if (dateTextView.text.isNotEmpty()) {
            // The text was written by sdf, so it parses with the same yyyy-MM-dd pattern.
            timePicker.setTime(sdf.parse(dateTextView.text.toString()))
        } else {
            timePicker.setTime(null)
        }

        // The listener is replaced on every call, so a selection goes only to the view passed most
        // recently.
        timePicker.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
            override fun onTimeSelect(date: Date?) {
                // A null date falls back to today.
                val data = sdf.format(date ?: Date())

                dateTextView.text = data
            }
        })
        timePicker.show()
    }

    /**
     * Keeps the start date no later than the end date. The field that was just edited is pulled
     * back to match the other one.
     */
    fun compareDate(startView: TextView, endView: TextView) {
        startView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(p0: Editable?) {

                val startDateString = startView.text.toString()
                val endDateString = endView.text.toString()
                if (startDateString.isNotEmpty() && endDateString.isNotEmpty()) {

                    val startDate = sdf.parse(startDateString)
                    val endDate = sdf.parse(endDateString)

                    // `after` is strict, so equal dates are accepted.
                    if (startDate.after(endDate)) {
                        toast("结束日期早于开始日期")
                        // Writing start fires this watcher again, but start then equals end, so
                        // the check passes and the loop stops.
                        startView.setText(endDateString)
                    }
                }
            }
        })
        endView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun afterTextChanged(p0: Editable?) {
                val startDateString = startView.text.toString()
                val endDateString = endView.text.toString()
                if (startDateString.isNotEmpty() && endDateString.isNotEmpty()) {

                    val startDate = sdf.parse(startDateString)
                    val endDate = sdf.parse(endDateString)

                    if (startDate.after(endDate)) {
                        toast("结束日期早于开始日期")
                        // Same as above: the end date is set to the start date, and the re-fired
                        // check passes because they are equal.
                        endView.setText(startDateString)
                    }
                }
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled detail screen, or any other request code, leaves the list as it is.
        if (requestCode == VISITAPPROVEINFO && resultCode == Activity.RESULT_OK) {
            // forceRefresh reloads the list so approval changes made on the detail screen show up.
            recyclerView.forceRefresh()
        }
    }
}
