/*
 * Shows a paged list of work reports with a filter popup. The inherited list base supplies the
 * URL, adapter, paging and popup hooks; this class inflates the popup, turns its fields into
 * request parameters and clears them on reset. onCreate must create the date format and the time
 * picker before initDateSelect uses them. Filter type options are fetched at start and fetched
 * again on tap until they arrive, and the isFeedbackType flag decides whether the chooser may
 * open.
 */
package com.dordanix.yuerduo.activity.workReport

import android.app.Activity
import android.content.Intent
import android.os.Bundle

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

import kotlinx.android.synthetic.main.layout_work_report_manage_filter.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import org.jetbrains.anko._LinearLayout

class WorkReportManageListActivity : CommonListActivity<WorkReportBean>() {

    override fun getTitle_2(): String {
        return "工作管理"
    }

    override val hasSplitLine: Boolean = true

    override fun getUrl(): String {

        return URLConstant.WORK_REPORT_MANAGE_LIST
    }

    override fun getAdapter(): CommonDataListAdapter<WorkReportBean, *> {

        return WorkReportManageListAdapter(this)
    }

    override fun getPaging(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)//按年月日选择时间
        // The cast relies on adapterLocal holding the WorkReportManageListAdapter that getAdapter
        // returns. The adapter receives the screen title.
        val adapter: WorkReportManageListAdapter = adapterLocal as WorkReportManageListAdapter
        adapter.titleStr = getTitle_2()

        initDateSelect()
        initFeedbackType()
    }

    override fun getPopHeight(): Int {
        return dip(250)
    }

    lateinit var creator: String
    lateinit var keyWords: String
    /**
     * This gets a value only when an item is picked in showAlertView, which also fills tv_type.
     * grabPopData reads it only when tv_type has text, so it is never read before a pick.
     */
    lateinit var filterTypeId: String
    var isFeedbackType: Boolean = false

    override fun _LinearLayout.initPopLayout() {
        val layoutId = R.layout.layout_work_report_manage_filter
        val view = context.layoutInflater.inflate(layoutId, null)
        addView(view)
    }

    /**
     * Creator and keywords are always sent, even as empty strings. The type and the two dates are
     * added only when their text views show a value.
     */
    override fun grabPopData(): Map<String, String> {
        val params = HashMap<String, String>()
        creator = et_creator.text.toString().trim()
        keyWords = et_key_words.text.toString().trim()
        params.put("filterCreator", creator)
        params.put("filterKeyWords", keyWords)

        val orgName = tv_type.text
        if (!orgName.isNullOrEmpty())
            params.put("filterTypeId", filterTypeId)

        val text_start = tv_startDate.text
        if (!text_start.isNullOrEmpty()) {
            // startDate is assigned in the same listener that fills tv_startDate, so non-empty
            // text means it is set. The same holds for endDate.
            params.put("filterStartDate", TimeUtil.chooseStartDate(startDate).toString())
        }
        val text_end = tv_endDate.text
        if (!text_end.isNullOrEmpty()) {
            params.put("filterEndDate", TimeUtil.chooseEndDate(endDate).toString())
        }
        return params
    }

    override fun resetPopUI() {
        et_creator.setText("")
        et_key_words.setText("")
        tv_type.setText("")
        tv_startDate.setText("")
        tv_endDate.setText("")
        // Besides blanking every filter field, this also empties the inherited param collection.
        param.clear()
    }

    companion object {
        /**
         * The setter is private, so other classes can read this request code but cannot change it.
         */
        var TYPE_ADD = 10010
            private set
    }


    /**
     * -------------------------------------时间-------------------------------------------*/

    lateinit var startDate: String
    lateinit var endDate: String
    //时间选择器
    lateinit var pvTime: TimePickerView
    lateinit var sdf: SimpleDateFormat

    /**
     * One picker serves both date rows. Each tap registers a fresh select listener, so the chosen
     * date goes to the row that was tapped.
     */
    private fun initDateSelect() {
        pvTime.setTime(Date())//控制时间初始值为当前系统时间

        pvTime.setCyclic(true)//循环滚动
        pvTime.setCancelable(true)//可用取消
        TimeUtil.compareDate(tv_startDate, tv_endDate)


        layout_start_date.onClick {
            val text_start = tv_startDate.text
            if (!text_start.isNullOrEmpty()) {
                // A field already holding text in yyyy-MM-dd form is parsed back so the wheel
                // opens on that date. An empty field passes null instead.
                pvTime.setTime(sdf.parse(tv_startDate.text.toString()))
            } else {
                pvTime.setTime(null)
            }
            pvTime.setOnTimeSelectListener {
                // If the picker hands back null, today's date is used.
                val date = sdf.format(it ?: Date())
                tv_startDate.setText(date)
                startDate = date
            }
            pvTime.show()
        }
        layout_end_date.onClick {
            val text_end = tv_endDate.text
            if (!text_end.isNullOrEmpty()) {
                pvTime.setTime(sdf.parse(tv_endDate.text.toString()))
            } else {
                pvTime.setTime(null)
            }
            pvTime.setOnTimeSelectListener {
                val date = sdf.format(it ?: Date())
                tv_endDate.setText(date)
                endDate = date
            }
            pvTime.show()
        }
    }

    /**
     * [初始化筛选中上报类型]
     */
    var typeList: List<ID_VALUE>? = null

    /**
     * The first fetch starts here. A tap opens the chooser only once a list has loaded; before
     * that, the tap shows a loading hint and fetches again.
     */
    private fun initFeedbackType() {
        getFeedbackType()

        layout_type.onClick {
            if (isFeedbackType) {
                showAlertView(this, typeList)
            } else {
                tv_type.hint = "数据加载中..."
                getFeedbackType()
            }
        }
    }

    /**
     * [显示选择上报类型的选择框]
     * @param activity
     * @param typeList
     */
    private fun showAlertView(activity: Activity, typeList: List<ID_VALUE>?) {
        if (typeList == null) {
            return
        }
        // Labels are built from the list's values in order, so the clicked position indexes the
        // same list and keeps each label paired with its id.
        val ss = typeList.map { it.value }.toTypedArray()
        AlertView("上报类型", null, "取消", null,
                ss, activity, AlertView.Style.ActionSheet,
                OnItemClickListener { o, position ->
                    if (position != -1) {
                        tv_type.setText(typeList[position].value)
                        filterTypeId = typeList[position].id
                    }
                }).show()
    }

    /**
     * [获取反馈类型]
     */
    fun getFeedbackType() {
        // The request sends null parameters.
        HttpCall.request(this, URLConstant.WORK_REPORT_TYPE, null, object : GsonHttpCallback<ID_VALUE>() {

            override fun onSuccess(result: ResultHolder<ID_VALUE>) {
                val typeData = result.dataList
                // A success with a null dataList leaves typeList and the flag as they were.
                if (typeData != null) {
                    typeList = typeData
                    tv_type.hint = ("请选择")
                    isFeedbackType = true
                }
            }

            override fun onFailure(msg: String, errorCode: Int) {
                // The failure hint invites the user to tap, which layout_type's handler turns into
                // another fetch.
                tv_type.hint = ("上报类型加载失败，请点击重试")
                isFeedbackType = false
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list is refreshed only when both the request code and the result match.
        if (resultCode == Activity.RESULT_OK && requestCode == TYPE_ADD) {
            recyclerView.forceRefresh()
        }
    }
}
