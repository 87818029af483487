/*
 * Shows a turnover statistics list, filtered by a day, month or year period chosen in a popup
 * filter. The base list activity is given the request URL, the adapter and the popup layout
 * through the overridden hooks. initParam seeds the request with a token and today's date, while
 * grabPopData and resetPopUI supply or restore the "date" filter. The period label opens an action
 * sheet that sets queryType and the date text, and the date label opens a picker chosen by
 * queryType. Both paths keep startDate equal to the shown date text, which is the value sent as
 * "date".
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
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.include
import org.jetbrains.anko.onClick
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

class SumOfBusinessActivity : CommonListActivity<SumOfBusinessBean>() {
    override fun getTitle_2(): String {
        return "营业额统计"
    }

    override fun getUrl(): String {
        return URLConstant.GET_SUM_OF_BUSINESS_STATIC_DATA
    }

    override fun getAdapter(): CommonDataListAdapter<SumOfBusinessBean, out RecyclerView.ViewHolder> {
        return MySumOfBusinessListAdapter(this)
    }

    override val hasSplitLine: Boolean
        get() = true

    companion object {
        /**
         * Request codes checked in onActivityResult, where either one together with RESULT_OK
         * reloads the list.
         */
        val TYPE_ADD = 10010
        val ACTION_FINISH = 10020
    }

    /**
     * Both pickers are built in onCreate before queryFilter runs, because initDateSelect
     * configures pvYMD at once and the click handlers show either picker.
     */
    lateinit var pvYMD: TimePickerView
    lateinit var pvYM: TimePickerView
    val sdfYMD = SimpleDateFormat("yyyy-MM-dd")
    val sdfYM = SimpleDateFormat("yyyy-MM")
    val sdfY = SimpleDateFormat("yyyy")

    // 0: day, 1: month, 2: year
    var queryType = 0
    /**
     * The value sent as "date". It is first assigned by the first grabPopData call, resetPopUI, a
     * period choice or a picker selection, and reading it before any of these throws.
     */
    lateinit var startDate: String
    /**
     * Lets the default-to-today setup in grabPopData run only once, so later calls keep the user's
     * chosen period and date.
     */
    var inited = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pvYMD = TimePickerView(this@SumOfBusinessActivity, TimePickerView.Type.YEAR_MONTH_DAY)
        pvYM = TimePickerView(this@SumOfBusinessActivity, TimePickerView.Type.YEAR_MONTH)
        queryFilter()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK &&
                (requestCode == ACTION_FINISH || requestCode == TYPE_ADD)) {
            recyclerView.forceRefresh()
        }
    }

    lateinit var type: String
    lateinit var token: String

    override fun initParam() {
        val login = SystemEnv.getLogin(this)
        // token is the DES-encrypted login credentials plus a timestamp
        val info = "user=" + login.memberName + "&password=" + login.password + "&" + System.currentTimeMillis()
        token = DESUtil.encrypt(DESUtil.key, info)
        param.put("token", token)
        // Gives the first request a date even before the popup filter has supplied one.
        param.put("date",WeekUtils.getTimeStamp(Date(),"yyyy-MM-dd") )
    }

    /**
     * initDateSelect must run before the click handlers fire, since they rely on the configured
     * pvYMD.
     */
    private fun queryFilter() {
        initDateSelect()
        find<TextView>(R.id.tv_query_period).onClick {
            querySelect()
        }
    }

    override fun getPopHeight(): Int {
        return dip(250)
    }

    override fun _LinearLayout.initPopLayout() {
        include<View>(R.layout.layout_sum_of_business_filter)
    }

    override fun grabPopData(): MutableMap<String, String> {
        // On the first call startDate is still unassigned, so it is set to today in day format,
        // and both labels are set to match it.
        if (!inited) {
            inited = true
            startDate = sdfYMD.format(Date())
            find<TextView>(R.id.tv_query_period).text = "日"
            find<TextView>(R.id.tv_sum_of_business_query_date).text = startDate
        }
        val result = HashMap<String, String>()
        val date = find<TextView>(R.id.tv_sum_of_business_query_date).text
        // When the date label is empty the returned map is empty and no "date" filter is added.
        if (!date.isNullOrEmpty()) {
            result.put("date", startDate)
        }

        return result
    }

    override fun resetPopUI() {
        startDate = sdfYMD.format(Date())
        find<TextView>(R.id.tv_sum_of_business_query_date).text = startDate
        find<TextView>(R.id.tv_query_period).text = "日"
        queryType = 0
        pvYMD.setTime(Date())
        // Writes the reset date straight into param as well as the labels, so the next request
        // uses today in day format.
        param.put("date",startDate )
    }

    private fun querySelect() {
        AlertView("选择报表类型", null, "取消", null,
                arrayOf("日", "月", "年"), this,
                AlertView.Style.ActionSheet, OnItemClickListener { _, position ->
            when (position) {
                0 -> {
                    find<TextView>(R.id.tv_query_period).text = "日"
                    queryType =0
                    // Each choice resets the date to today in the new format, so a "yyyy-MM-dd"
                    // string is never left showing while month or year mode is active.
                    find<TextView>(R.id.tv_sum_of_business_query_date).text = sdfYMD.format(Date())
                }
                1 -> {
                    find<TextView>(R.id.tv_query_period).text = "月"
                    queryType=1
                    find<TextView>(R.id.tv_sum_of_business_query_date).text = sdfYM.format(Date())
                }
                2 -> {
                    find<TextView>(R.id.tv_query_period).text = "年"
                    queryType=2
                    find<TextView>(R.id.tv_sum_of_business_query_date).text = sdfY.format(Date())
                }
            }
            // Copying the shown text back keeps startDate identical to what the user sees.
            startDate = find<TextView>(R.id.tv_sum_of_business_query_date).text.toString()
        }).show()
    }

    private fun initDateSelect() {
        pvYMD.setTime(Date())
        pvYMD.setCyclic(true)
        pvYMD.setCancelable(true)
        find<TextView>(R.id.tv_sum_of_business_query_date).onClick {
            // The select listener is replaced on every click, so the picked date is formatted for
            // the current queryType rather than the type of an earlier click.
            when (queryType) {
                0->{
                    pvYMD.setOnTimeSelectListener { date ->
                        val startDateStr = sdfYMD.format(date ?: Date())
                        find<TextView>(R.id.tv_sum_of_business_query_date).text = startDateStr
                        startDate = startDateStr
                    }
                    pvYMD.show()
                }

                1->{
                    pvYM.setOnTimeSelectListener { date ->
                        val startDateStr = sdfYM.format(date ?: Date())
                        find<TextView>(R.id.tv_sum_of_business_query_date).text = startDateStr
                        startDate = startDateStr
                    }
                    pvYM.show()
                }

                2->{
                    // Year mode reuses the year-month picker, and sdfY keeps only the four-digit
                    // year of the picked date.
                    pvYM.setOnTimeSelectListener { date ->
                        val startDateStr = sdfY.format(date ?: Date())
                        find<TextView>(R.id.tv_sum_of_business_query_date).text = startDateStr
                        startDate = startDateStr
                    }
                    pvYM.show()
                }

            }

        }

    }
}
