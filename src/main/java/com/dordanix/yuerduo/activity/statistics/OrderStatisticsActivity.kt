/*
 * Shows a paged list of business sum records fetched from the sum-of-business statistics URL,
 * filtered by a single date whose granularity is day, month or year. The period selector sets
 * queryType and the display format, and the date text field opens a picker that writes the chosen
 * date in the matching format. startDate holds that string. grabPopData hands it to the list as
 * the date parameter, and resetPopUI restores today's date in day mode. The pickers must exist
 * before queryFilter wires the click handlers, so onCreate creates them first.
 */
package com.dordanix.yuerduo.activity.statistics

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.SumOfBusinessBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.util.DESUtil
import com.dordanix.yuerduo.util.SystemEnv
import com.dordanix.yuerduo.util.WeekUtils
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.lightdialog.picker.TimePickerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import org.jetbrains.anko.dip
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.find
import org.jetbrains.anko.include
import org.jetbrains.anko.onClick

class OrderStatisticsActivity : CommonListActivity<SumOfBusinessBean>() {
    override fun getTitle_2(): String = "订单统计"

    override fun getUrl(): String = URLConstant.GET_SUM_OF_BUSINESS_STATIC_DATA

    override fun getAdapter(): CommonDataListAdapter<SumOfBusinessBean, out RecyclerView.ViewHolder> = MySumOfBusinessListAdapter(this)

    /**
     * Always true, so the base list loads results page by page.
     */
    override fun getPaging(): Boolean{
        return true
    }

    override val hasSplitLine: Boolean get() {
        return true
    }

    lateinit var type : String

    /**
     * Request codes checked in onActivityResult, where either code triggers a list refresh.
     */
    companion object {
        val TYPE_ADD = 10010
        val ACTION_FINISH = 10020
    }

    lateinit var token : String

    /**
     * pvYMD serves day mode; pvYM serves both month and year mode.
     */
    lateinit var pvYMD: TimePickerView
    lateinit var pvYM: TimePickerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        pvYMD = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        pvYM = TimePickerView(this, TimePickerView.Type.YEAR_MONTH)
        queryFilter()
    }

    /**
     * The token string has the form user=<name>&password=<password>&<current millis>,
     * DES-encrypted with DESUtil.key, so it differs on every call. The date parameter starts as
     * today in yyyy-MM-dd.
     */
    override fun initParam() {
        val loginBean = SystemEnv.getLogin(this)
        val userinfo = "user="+loginBean.memberName+"&password="+loginBean.password+"&"+System.currentTimeMillis()
        token = DESUtil.encrypt(DESUtil.key, userinfo)

        param.put("token", token)
        param["date"] = WeekUtils.getTimeStamp(Date(), "yyyy-MM-dd")
    }

    // 查询类型
    var queryType = 0

    // 开始日期
    lateinit var startDate : String

    /**
     * One formatter per query type: 0 uses yyyy-MM-dd, 1 uses yyyy-MM and 2 uses yyyy.
     */
    val sdfYMD = SimpleDateFormat("yyyy-MM-dd")
    val sdfYM = SimpleDateFormat("yyyy-MM")
    val sdfY = SimpleDateFormat("yyyy")

    /**
     * Must run after the pickers are created in onCreate, because initDateSelect calls
     * pvYMD.setTime.
     */
    private fun queryFilter() {
        /* 初始化日历选择弹出框 */
        initDateSelect()

        find<TextView>(R.id.tv_query_period).onClick {
            querySelect()
        }
    }

    override fun getPopHeight() = dip(250)

    override fun _LinearLayout.initPopLayout() {
        include<View>(R.layout.layout_sum_of_business_filter)
    }

    /**
     * Guards the one-time default setup so later calls to grabPopData keep the user's chosen date.
     */
    var inited = false

    /**
     * On the first call, this fills in today in day mode. It returns a map holding date =
     * startDate, or an empty map when the date field shows no text.
     */
    override fun grabPopData() : MutableMap<String, String> {
        if (!inited) {
            inited = true
            startDate = sdfYMD.format(Date())

            // 默认是按日查询
            find<TextView>(R.id.tv_query_period).setText("日")
            find<TextView>(R.id.tv_sum_of_business_query_date).text = startDate
        }

        var retMap = HashMap<String, String>()

        val queryDate = find<TextView>(R.id.tv_sum_of_business_query_date).text

        if (queryDate != null && queryDate.length != 0) {
            retMap.put("date", startDate)
        }

        return retMap
    }

    /**
     * Restores day mode with today's date in the field, the picker, startDate and the date
     * parameter, so the UI and the query agree again.
     */
    override fun resetPopUI() {
        // 默认取出当天的数据
        startDate = sdfYMD.format(Date())
        find<TextView>(R.id.tv_sum_of_business_query_date).text = startDate

        find<TextView>(R.id.tv_query_period).setText("日")
        queryType = 0

        pvYMD.setTime(Date())

        param["date"] = startDate
    }

    /**
     * Switching the period resets the date field to the current day, month or year in the new
     * format, because a date from the previous mode would not match the new pattern.
     */
    private fun querySelect() {
        val array = arrayOf("日", "月", "年")
        AlertView("选择报表类型", null, "取消", null,
                array, this, AlertView.Style.ActionSheet, object: OnItemClickListener {
            override fun onItemClick(o: Any?, position: Int) {
                when (position) {
                    0 -> {
                        find<TextView>(R.id.tv_query_period).setText("日")
                        queryType = 0
                        find<TextView>(R.id.tv_sum_of_business_query_date).text = sdfYMD.format(Date())
                    }

                    1 -> {
                        find<TextView>(R.id.tv_query_period).setText("月")
                        queryType = 1
                        find<TextView>(R.id.tv_sum_of_business_query_date).text = sdfYM.format(Date())
                    }

                    2 -> {
                        find<TextView>(R.id.tv_query_period).setText("年")
                        queryType = 2
                        find<TextView>(R.id.tv_sum_of_business_query_date).text = sdfY.format(Date())
                    }
                }
                // startDate is read back from the field, so it always matches the format of the
                // selected period.
                startDate = find<TextView>(R.id.tv_sum_of_business_query_date).text.toString()
            }
        }).show()
    }

    /**
     * The listener is reassigned on every click according to queryType at that moment. A picker
     * opened in one mode therefore writes its date in that mode's format.
     */
    private fun initDateSelect() {
        pvYMD.setTime(Date())
        pvYMD.setCyclic(true)
        pvYMD.setCancelable(true)

        find<TextView>(R.id.tv_sum_of_business_query_date).onClick {
            when (queryType) {
                0 -> {
                    // If the picker returns a null date, today is used instead.
                    pvYMD.setOnTimeSelectListener { date ->
                        val dateStr = sdfYMD.format(date?:Date())
                        find<TextView>(R.id.tv_sum_of_business_query_date).text = dateStr
                        startDate = dateStr
                    }

                    pvYMD.show()
                }

                1 -> {
                    pvYM.setOnTimeSelectListener { date ->
                        val dateStr = sdfYM.format(date?:Date())
                        find<TextView>(R.id.tv_sum_of_business_query_date).text = dateStr
                        startDate = dateStr
                    }

                    pvYM.show()
                }

                // Year mode opens the year-month picker and keeps only the year of the chosen
                // date.
                2 -> {
                    pvYM.setOnTimeSelectListener { date ->
                        val dateStr = sdfY.format(date?:Date())
                        find<TextView>(R.id.tv_sum_of_business_query_date).text = dateStr
                        startDate = dateStr
                    }

                    pvYM.show()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            // Only a successful result for one of the two request codes reloads the list; other
            // results are ignored.
            if (requestCode == ACTION_FINISH || requestCode == TYPE_ADD) {
                // 刷新列表
                recyclerView.forceRefresh()
            }
        }
    }
}
