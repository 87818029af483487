/*
 * Shows a paged list of info-feedback records fetched from INFO_FEEDBACK_LIST and lets the user
 * filter and add entries. The base list activity asks this class for its title, URL, adapter,
 * paging flag and filter popup. Choices made in the popup are stored in the lateinit fields and
 * the text views, and grabPopData reads them back as request parameters. Feedback types load once
 * over HTTP when the screen opens. Returning OK from the add screen forces the list to reload.
 */
package com.dordanix.yuerduo.activity.infofeedback

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.InfoFeedbackBean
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
import kotlinx.android.synthetic.main.layout_info_feedback_filter.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.include
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko._LinearLayout

/**
 * 消息反馈列表界面
 */

class InfoFeedbackListActivity : CommonListActivity<InfoFeedbackBean>() {

    /**
     * Fixed at true, so every request for this list is paged.
     */
    private val paging = true
    override val hasSplitLine = true

    //反馈类型
    var typeList : List<ID_VALUE>? = null
    /**
     * Becomes true only after the type request returns a non-null data list; until then a tap on
     * the type row retries the load instead of opening the chooser.
     */
    var isFeedbackType = false
    /**
     * Assigned only when a type is picked in the action sheet, which also fills tv_type, so
     * grabPopData reads it only after checking that tv_type is not empty.
     */
    lateinit var filterTypeId : String
    lateinit var keyWords : String
    lateinit var startDate : String
    lateinit var endDate : String
    companion object {
        /**
         * Request code for the add screen; onActivityResult matches it before refreshing the list.
         */
        val TYPE_ADD = 10010
    }
    lateinit var sdf : SimpleDateFormat
    lateinit var pvTime : TimePickerView
    /**
     * Reads the "title" extra passed in by the caller; the same string is forwarded to the add
     * screen and to the adapter.
     */
    override fun getTitle_2(): String {
        return intent.getStringExtra("title")
    }

    override fun getUrl(): String {
        return URLConstant.INFO_FEEDBACK_LIST
    }

    override fun getAdapter(): CommonDataListAdapter<InfoFeedbackBean, *> {
        return InfoFeedbackListAdapter(this)
    }

    override fun getPaging(): Boolean {
        return paging
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.topBar_right_button).text = "新增"
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).onClick{
            startActivityForResult<InfoFeedbackAddActivity>(TYPE_ADD,"title" to getTitle_2())
        }

        // sdf and pvTime must be set before initDateSelect runs, because its click handlers use
        // both.
        sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        (adapterLocal as InfoFeedbackListAdapter).titleStr = getTitle_2()

        initDateSelect()
        initFeedbackType()
    }

    override fun getPopHeight(): Int {
        return dip(200)
    }

    override fun _LinearLayout.initPopLayout() {
        include<View>(R.layout.layout_info_feedback_filter)
    }

    /**
     * Keywords are always sent, even when empty; the type and date keys are added only when their
     * text views show a value, so unset lateinit fields are never read.
     */
    override fun grabPopData(): Map<String, String> {
        var params = HashMap<String,String>()
        keyWords = et_key_words.text.toString().trim ()
        params["filterKeyWords"] = keyWords
        if (!tv_type.text.isNullOrEmpty()){
            params["filterTypeId"] = filterTypeId
        }
        if (!tv_startDate.text.isNullOrEmpty()){
            params["filterStartDate"] = "${TimeUtil.chooseStartDate(startDate)}"
        }
        if (!tv_endDate.text.isNullOrEmpty()){
            params["filterEndDate"] = "${TimeUtil.chooseEndDate(endDate)}"
        }
        return params
    }

    /**
     * Clearing the text views makes the next grabPopData skip the type and date keys; param is the
     * base class's map and is emptied as well.
     */
    override fun resetPopUI() {
        et_key_words.setText("")
        tv_type.setText("")
        tv_startDate.setText("")
        tv_endDate.setText("")
        param.clear()
    }




    /**
     * 筛选日期控件初始化，监听
     */
    private fun initDateSelect(){
        pvTime!!.setTime(Date())
        pvTime!!.setCyclic(true)
        pvTime!!.setCancelable(true)

        TimeUtil.compareDate(tv_startDate, tv_endDate)

        // Both date rows share the one picker, so each tap installs its own listener and the row
        // tapped last receives the chosen date.
        layout_start_date.onClick {
            //选择起始日期
            if (!tv_startDate.text.isNullOrEmpty()){
                // Opens the picker on the date already shown; with no date shown it passes null.
                pvTime!!.setTime(sdf.parse(tv_startDate.text.toString()))
            }else{
                pvTime!!.setTime(null)
            }
            pvTime!!.setOnTimeSelectListener(object :TimePickerView.OnTimeSelectListener{
                override fun onTimeSelect(date: Date?) {
                    // A null date from the picker falls back to today, formatted as yyyy-MM-dd.
                    startDate = sdf.format(date?: Date())
                    tv_startDate.text = startDate
                }
            })
            pvTime!!.show()
        }
        layout_end_date.onClick{
            //选择截止日期
            if (!tv_endDate.text.isNullOrEmpty()){
                pvTime!!.setTime(sdf.parse(tv_endDate.text.toString()))
            }else{
                pvTime!!.setTime(null)
            }
            pvTime!!.setOnTimeSelectListener(object :TimePickerView.OnTimeSelectListener{
                override fun onTimeSelect(date: Date?) {
                    endDate = sdf.format(date?: Date())
                    tv_endDate.text = endDate
                }
            })
            pvTime!!.show()
        }
    }


    /**
     * 初始化反馈类型监听
     */
    private fun initFeedbackType(){
        // Loads the types right away so the chooser is usually ready by the first tap.
        getFeedbackType()
        layout_type.onClick {
            //反馈类型选择
            if (isFeedbackType){
                showAlertView(this@InfoFeedbackListActivity,typeList)
            }else{
                // Shows a loading hint while the retry runs; a success or failure callback then
                // replaces it.
                tv_type.hint = "数据加载中..."
                getFeedbackType()
            }
        }
    }

    /**
     * 显示反馈类型选择框
     */
    private fun showAlertView(activity: Activity, typeList: List<ID_VALUE>?) {
        typeList?.let {
            val ss = it.map { it ->
                it.value }.toTypedArray()
            AlertView("反馈类型",null,"取消",null, ss,activity, AlertView.Style.ActionSheet, object : OnItemClickListener {
                override fun onItemClick(item: Any?, index: Int) {
                    // An index of -1 is skipped, leaving the current type and id unchanged.
                    if (index != -1) {
                        tv_type.text = typeList[index].value
                        filterTypeId = typeList[index].id
                    }
                }
            }).show()
        }
    }
    /**
     * 目前无条件访问信息反馈类型
     */
    fun getFeedbackType(){
        HttpCall.request(this, URLConstant.INFO_FEEDBACK_TYPE,null,
                object : GsonHttpCallback<ID_VALUE>(){
                    override fun onSuccess(result: ResultHolder<ID_VALUE>) {
                        var typeData = result.dataList
                        // A null dataList leaves isFeedbackType false and the hint unchanged, so a
                        // later tap tries the load again.
                        typeData?.let {
                            typeList = typeData
                            tv_type.hint = "请选择"
                            isFeedbackType = true
                        }
                    }
                    override fun onFailure(msg: String, errorCode: Int) {
                        // The failure hint asks the user to tap again, and the cleared flag routes
                        // that tap back to getFeedbackType.
                        tv_type.hint = "反馈类型加载失败，请点击重试"
                        isFeedbackType = false
                    }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Refreshes only when the add screen returns RESULT_OK for TYPE_ADD; a cancelled add
        // leaves the list as it is.
        if (resultCode == Activity.RESULT_OK&&requestCode == TYPE_ADD){
            recyclerView.forceRefresh()
        }
    }
}
