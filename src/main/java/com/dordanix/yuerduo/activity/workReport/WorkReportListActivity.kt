/*
 * Shows a paged list of work report history from WORK_REPORT_LIST, with a top-bar button that
 * opens WorkReportAddActivity and a force refresh when that screen returns RESULT_OK. A filter
 * pop-up built from layout_work_report_filter collects a keyword, a report type and a date range.
 * grabPopData turns these into request parameters, and resetPopUI clears them. Report types are
 * fetched from WORK_REPORT_TYPE at creation and fetched again on tap if the last load failed;
 * isFeedbackType and typeList hold that result for the type sheet. One shared TimePickerView
 * serves both date rows.
 */
package com.dordanix.yuerduo.activity.workReport

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.WorkReportBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.anko.ID_VALUE
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.TimeUtil
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.lightdialog.picker.TimePickerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlinx.android.synthetic.main.layout_work_report_filter.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.include
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko._LinearLayout

/**
 * 功能：上报历史记录
 */
class WorkReportListActivity : CommonListActivity<WorkReportBean>() {
    override fun getUrl(): String {
        return URLConstant.WORK_REPORT_LIST
    }

    override fun getTitle_2(): String = intent.getStringExtra("title")

    override fun getAdapter(): CommonDataListAdapter<WorkReportBean, out RecyclerView.ViewHolder> = WorkReportListAdapter(this)
    private val paging = true//是否分页
    override fun getPaging() = paging

    override val  hasSplitLine= true//数据项是否需要split line

    /**
     * startDate, endDate and filterTypeId are set only by the picker and sheet callbacks.
     * grabPopData reads each one only when its matching text view is non-empty, and only those
     * callbacks fill those views.
     */
    lateinit var sdf: SimpleDateFormat
    lateinit var pvTime: TimePickerView
    lateinit var startDate: String
    lateinit var endDate: String
    lateinit var keyWords : String
    lateinit var filterTypeId:String
    /**
     * Becomes true only after a successful fetch with a non-null dataList. It goes back to false
     * on failure.
     */
    var isFeedbackType: Boolean = false //类型标记，true加载成功，false加载失败
    var typeList: List<ID_VALUE>? = null   //上报类型
    companion object {
        /**
         * 新增上报reqeustCode
         */
        var TYPE_ADD = 10010
            private set

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        find<TextView>(R.id.topBar_right_button).text = "新增"
        find<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        find<TextView>(R.id.topBar_right_button).onClick {
            startActivityForResult<WorkReportAddActivity>(TYPE_ADD,"title" to getTitle_2() )
        }
        // sdf and pvTime must be assigned before initDateSelect and the picker callbacks use them.
        sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        pvTime = TimePickerView(this@WorkReportListActivity, TimePickerView.Type.YEAR_MONTH_DAY)
        (adapterLocal as WorkReportListAdapter).titleStr =getTitle_2()
        initDateSelect()
        initFeedbackType()
    }

    override fun getPopHeight() = dip(200)
    override fun _LinearLayout.initPopLayout() {
        include<View>(R.layout.layout_work_report_filter)
    }

    override fun grabPopData(): Map<String, String> {
        val params = HashMap<String, String>()
        // The keyword is always sent, even when empty, after trimming. For example, "  abc "
        // becomes "abc".
        keyWords = et_key_words.text.toString().trim()
        params.put("filterKeyWords", keyWords)

        // tv_type only gets text from a sheet selection, which sets filterTypeId at the same time,
        // so this check guards the lateinit read.
        if (!tv_type.text.isNullOrEmpty()) {
            params.put("filterTypeId", filterTypeId)
        }
        if (!tv_startDate.text.isNullOrEmpty()) {
            params.put("filterStartDate", TimeUtil.chooseStartDate(startDate).toString())
        }

        if (!tv_endDate.text.isNullOrEmpty()) {
            params.put("filterEndDate", TimeUtil.chooseEndDate(endDate).toString())
        }

        return params
    }

    /**
     * This also empties param, so the next request does not carry the old filter values.
     */
    override fun resetPopUI() {
        et_key_words.setText("")
        tv_type.text= ""
        tv_startDate.text = ""
        tv_endDate.text = ""
        param.clear()
    }

    /**
     *  选择日期
     */
    private fun initDateSelect() {
        // The picker starts at the current date, and its wheels wrap around.
        pvTime.setTime(Date())
        pvTime.setCyclic(true)
        pvTime.setCancelable(true)
        TimeUtil.compareDate(tv_startDate, tv_endDate)
        //开始日期
        layout_start_date.onClick {
            // An empty field opens the picker with no preset time. Otherwise the yyyy-MM-dd text
            // is parsed back, so the picker opens on the date already shown.
            if (tv_startDate.text.isNullOrEmpty()){
                pvTime.setTime(null)
            }else{
                pvTime.setTime(sdf.parse(tv_startDate.text.toString()))
            }
            // The listener is replaced on every tap because the picker is shared. Without this, a
            // pick made after opening the end date would still be written to the start date. A
            // null date falls back to today.
            pvTime.setOnTimeSelectListener(){date ->
                val date =  sdf.format(date ?: Date())
                tv_startDate.setText(date)
                startDate =date
            }
            pvTime.show()
        }
        //结束日期
        layout_end_date.onClick {
            if (tv_endDate.text.isNullOrEmpty()){
                pvTime.setTime(null)
            }else{
                pvTime.setTime(sdf.parse(tv_endDate.text.toString()))
            }
            // This rebinds the shared picker so the selection goes to the end field and endDate.
            pvTime.setOnTimeSelectListener(){ date ->
                val date =  sdf.format(date ?: Date())
                tv_endDate.setText(date)
                endDate =date
            }
            pvTime.show()
        }
    }
    /**
     * 初始化反馈类型
     */
    private fun initFeedbackType() {
        getFeedbackType()
        layout_type.onClick {
            // If the types are loaded, the sheet opens. Otherwise the hint shows loading and a
            // fetch is retried.
            if (isFeedbackType) {
                showAlertView(this@WorkReportListActivity, typeList)
            } else {
                tv_type.hint = "数据加载中..."
                getFeedbackType()
            }
        }
    }
    //以弹出列表形式显示反馈类型
    private fun showAlertView(activity: Activity, typeList: List<ID_VALUE>?) {
        // A null list shows nothing.
        if (typeList != null) {
            val ss = typeList.map {
                it.value
            }.toTypedArray()
            val alertView = AlertView("上报类型", null, "取消", null, ss, activity, AlertView.Style.ActionSheet,
                    object : OnItemClickListener {
                        override fun onItemClick(item: Any?, position: Int) {
                            // Position -1 is ignored. Other positions index typeList, because ss
                            // keeps the same order.
                            if (position != -1) {
                                tv_type.text = typeList[position].value
                                filterTypeId = typeList[position].id
                            }
                        }
                    })
            alertView.show()
        }
    }

    /**
     * 获取反馈类型
     */
    fun getFeedbackType() {
        HttpCall.request(this@WorkReportListActivity, URLConstant.WORK_REPORT_TYPE, null, object : GsonHttpCallback<ID_VALUE>() {
            override fun onSuccess(result: ResultHolder<ID_VALUE>) {
                val typeData = result.dataList
                // A null dataList leaves both the flag and the hint as they were.
                if (typeData != null) {
                    typeList = typeData
                    tv_type.hint = "请选择"
                    isFeedbackType = true
                }
            }
            override fun onFailure(msg: String, errorCode: Int) {
                // The hint asks the user to tap again, which leads to the retry path in
                // initFeedbackType.
                tv_type.hint = "上报类型加载失败，请点击重试"
                isFeedbackType = false
            }
        })
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list reloads only when the add screen finishes with RESULT_OK for this request code.
        if (resultCode == Activity.RESULT_OK && requestCode == TYPE_ADD ) {
           //重新加载数据
            recyclerView.forceRefresh()
        }
    }

}
