/*
 * Shows a paged list of product sales detail rows and a filter pop-up for choosing a daily or
 * monthly report period and its date. The class fills in hooks from CommonListActivity: the URL,
 * the adapter, the starting request parameters (an encrypted login token, the period and
 * yesterday's date) and the filter values. The fields period, queryType and startDate are shared
 * state: the period action sheet sets all three, the date field's picker picks its format by
 * queryType, and grabPopData sends startDate and period. onCreate must build the pickers before
 * queryFilter attaches click handlers, because initDateSelect calls pvYMD at once.
 */
package com.dordanix.yuerduo.activity.statistics

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.ProductSalesDetailsBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.util.DESUtil
import com.dordanix.yuerduo.util.SystemEnv
import com.dordanix.yuerduo.util.WeekUtils
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.lightdialog.picker.TimePickerView

import java.text.SimpleDateFormat
import java.util.Date

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

/**
 * 商品销售明细
 */
class ProductSalesDetailsActivity : CommonListActivity<ProductSalesDetailsBean>(){
    /**
     * Fixed to true and reported only through getPaging.
     */
    private val paging = true
    override val hasSplitLine = true
    /**
     * Daily dates use the yyyy-MM-dd pattern and monthly dates use yyyy-MM. Each chosen string
     * goes into startDate unchanged.
     */
    val sdfYMD = SimpleDateFormat("yyyy-MM-dd")
    val sdfYM = SimpleDateFormat("yyyy-MM")
    val sdfY = SimpleDateFormat("yyyy")
    lateinit var pvYMD: TimePickerView
    lateinit var pvYM: TimePickerView
    /**
     * 0 means daily and 1 means monthly. querySelect and resetPopUI keep this in step with period.
     */
    var queryType: Int = 0
    lateinit var token: String
    /**
     * Stays false until the first grabPopData call fills in startDate and both labels.
     */
    var inited = false
    /**
     * Set by grabPopData on its first call, by the action sheet, by either picker or by
     * resetPopUI, and sent as the date filter.
     */
    lateinit var startDate: String
    lateinit var type: String
    /**
     * Either "day" or "month". It is sent as the period request parameter.
     */
    var period = "day"
    override fun getTitle_2(): String {
        return "商品销售明细"
    }

    override fun getPaging(): Boolean {
        return paging
    }

    override fun getUrl(): String {
        return URLConstant.GET_PRODUCT_SALES_DETAILS_DATA
    }

    override fun getAdapter(): CommonDataListAdapter<ProductSalesDetailsBean, out RecyclerView.ViewHolder> {
        return MyProductSalesDetailsListAdapter(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both pickers must exist before queryFilter runs, or initDateSelect would touch an
        // uninitialised lateinit field and throw.
        pvYMD = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        pvYM = TimePickerView(this, TimePickerView.Type.YEAR_MONTH)
        queryFilter()
    }

    override fun initParam() {
        val loginBean = SystemEnv.getLogin(this)
        // The current time in milliseconds is appended, so the token text changes on each call
        // even for the same login.
        val userinfo = "user="+loginBean.memberName+"&password="+loginBean.password+"&"+System.currentTimeMillis()
        token = DESUtil.encrypt(DESUtil.key,userinfo)
        param.put("token", token)
        param.put("period", period)
        // Starts on the previous day given by WeekUtils.getPreDay and formats it as yyyy-MM-dd, in
        // line with the daily period.
        param.put("date",WeekUtils.getTimeStamp(WeekUtils.getPreDay(Date()),"yyyy-MM-dd"))
    }
    private fun queryFilter() {
        initDateSelect()
        (findViewById(R.id.tv_query_period) as TextView).onClick {
            querySelect()
        }
    }

    override fun getPopHeight(): Int {
        return dip(250)
    }

    override fun _LinearLayout.initPopLayout() {
        val view = context.layoutInflater.inflate(R.layout.layout_sum_of_business_filter, null)
        addView(view)
    }

    override fun grabPopData(): MutableMap<String, String> {
        // On the first call the filter defaults to daily mode with yesterday's date, and the
        // labels are set to match.
        if (!inited) {
            inited = true
            startDate = sdfYMD.format(WeekUtils.getPreDay(Date()))
            (findViewById(R.id.tv_query_period) as TextView).text = "日"
            (findViewById(R.id.tv_sum_of_business_query_date) as TextView).text = startDate
        }
        val params = java.util.HashMap<String, String>()
        val strTime = (findViewById(R.id.tv_sum_of_business_query_date) as TextView).text
        // The date is added only when the label shows text. startDate is sent rather than the
        // label text, and every path that writes one also writes the other.
        if (strTime != null && strTime.isNotEmpty()) {
            params.put("date", startDate)
        }
        params.put("period", period)
        return params
    }

    override fun resetPopUI() {
        // Goes back to daily mode with yesterday's date. The labels, the mode fields, the picker
        // and the base param map are all updated, so the next query matches the defaults.
        startDate = sdfYMD.format(WeekUtils.getPreDay(Date()))
        (findViewById(R.id.tv_sum_of_business_query_date) as TextView).text = startDate
        (findViewById(R.id.tv_query_period) as TextView).text = "日"
        queryType = 0
        period = "day"
        pvYMD.setTime(WeekUtils.getPreDay(Date()))
        param.put("date",startDate)
        param.put("period", period)
    }
    private fun querySelect() {
        val sexList = arrayOf("日", "月")
        val alertView = AlertView("选择报表类型", null, "取消",
                null, sexList, this, AlertView.Style.ActionSheet, OnItemClickListener() { o: Any, position: Int ->
            when (position) {
                0 -> {
                    (findViewById(R.id.tv_query_period) as TextView).text = "日"
                    queryType = 0
                    (findViewById(R.id.tv_sum_of_business_query_date) as TextView).text = sdfYMD.format(Date())
                    period = "day"
                }
                1 -> {
                    (findViewById(R.id.tv_query_period) as TextView).text = "月"
                    queryType = 1
                    (findViewById(R.id.tv_sum_of_business_query_date) as TextView).text = sdfYM.format(Date())
                    period = "month"
                }
            }
            // For any other position the label keeps its text, and startDate is read back from it
            // again.
            startDate = (findViewById(R.id.tv_sum_of_business_query_date) as TextView).text.toString()
        })
        alertView.show()
    }

    private fun initDateSelect() {
        pvYMD.setTime(WeekUtils.getPreDay(Date()))
        pvYMD.setCyclic(true)
        pvYMD.setCancelable(true)
        (findViewById(R.id.tv_sum_of_business_query_date) as TextView).onClick {
            // The picker and pattern follow queryType. The listener is registered again on every
            // tap, and a null date falls back to now.
            when (queryType) {
                0 -> {
                    pvYMD.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                        override fun onTimeSelect(date: Date?) {
                            val time = sdfYMD.format(date ?: Date())
                            (findViewById(R.id.tv_sum_of_business_query_date) as TextView).setText(time)
                            startDate = time
                        }
                    })
                    pvYMD.show()
                }
                1 -> {
                    pvYM.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                        override fun onTimeSelect(date: Date?) {
                            val time = sdfYM.format(date ?: Date())
                            (findViewById(R.id.tv_sum_of_business_query_date) as TextView).setText(time)
                            startDate = time
                        }
                    })
                    pvYM.show()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list reloads only when the result is OK and the request code is one of the two codes
        // below.
        if (resultCode == Activity.RESULT_OK && (requestCode == ACTION_FINISH || requestCode == TYPE_ADD)) {
            recyclerView.forceRefresh()
        }
    }

    companion object {
        /**
         * These request codes have private setters, so only this class can change them.
         */
        var ACTION_FINISH = 10020
            private set
        var TYPE_ADD = 10010
            private set
    }
}
