/*
 * Shows a filtered task list whose first row carries a plan amount taken from a separate plan
 * request. onCreate reads the period type, month and type from the intent, then taskFilter builds
 * the picker, fills the date label and wires the three filter rows. Area and customer picks come
 * back through onActivityResult, which stores each id both in a field and in the shared param map.
 * requestMerge either takes the plan of the selected id from planIndexList or, with no id set,
 * calls getPlanAmount, which fills that list and writes the total into the first row. resetPopUI
 * clears labels, ids, picker and param, then rebuilds the base param through initParam.
 */
package com.dordanix.yuerduo.activity.task

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.TaskBean
import com.dordanix.yuerduo.bean.TaskResultBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.WeekUtils
import com.dorbeza.lightdialog.picker.TimePickerView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class TaskListActivity : TaskCommonListActivity<TaskBean>() {


    /**
     * Formats a picked date as month text for period type 0. sdfY below gives year-only text for
     * type 1.
     */
    val sdfYM = SimpleDateFormat("yyyy-MM")
    val sdfY = SimpleDateFormat("yyyy")

    /**
     * 0 shows a whole-month range and labels the plan "月". 1 shows the bare year and labels it
     * "年". Other values leave the date label and picker handling untouched.
     */
    var periodType = 0

    override val title_2: String get() {
        return "任务详情"
    }

    override val url: String get() {
        return intent.getStringExtra("url")
    }

    override val adapter: CommonDataListAdapter<TaskBean, out RecyclerView.ViewHolder> get() {
        return TaskListAdapter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These assignments must come before taskFilter, because initSelectPeriod parses time and
        // the filter rows read type through getURL.
        periodType = intent.getIntExtra("periodType", 0)
        time = intent.getStringExtra("month")
        type = intent.getStringExtra("type")
        taskFilter()
    }

    /**
     * 任务筛选
     */
    private fun taskFilter() {

        // Must run before the click handlers fire, since setSelectPeriod uses the lateinit
        // pvMonth.
        initPv()
        initSelectPeriod()

        findViewById<LinearLayout>(R.id.layout_task_filter_date).onClick {
            setSelectPeriod()
        }

        findViewById<LinearLayout>(R.id.layout_task_filter_area).onClick {
            // Passes the month currently chosen, so the area list matches the period on screen.
            startActivityForResult<SalesDeptActivity>(TYPE_SALES_AREA, "month" to time, "token" to intent.getStringExtra("token"))
        }
        findViewById<LinearLayout>(R.id.layout_task_filter_customer).onClick {
            startActivityForResult<CustomerDistrListActivity>(TYPE_CUSTOMER, "url" to getURL(), "month" to time, "token" to intent.getStringExtra("token"))
        }

        // Type "2" filters by sales area, matching GET_AGENT_AREA in getURL. Every other type
        // filters by customer instead.
        if ("2" == intent.getStringExtra("type")) {
            findViewById<LinearLayout>(R.id.layout_task_filter_area).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_task_filter_customer).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layout_task_filter_area).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_task_filter_customer).visibility = View.VISIBLE
        }
    }

    lateinit var pvMonth: TimePickerView
    lateinit var time: String

    private fun initSelectPeriod() {
        when (periodType) {
            0 -> {
                // Builds a range label from the first day of the chosen "yyyy-MM" month to the
                // last day that WeekUtils computes for it.
                val last = WeekUtils.getEndDayOfMonth(WeekUtils.parseDate(time, "yyyy-MM"))
                findViewById<TextView>(R.id.tv_task_queryDate).text = "${time}-01 至 $last"

            }
            1 -> {
                findViewById<TextView>(R.id.tv_task_queryDate).text = "${time}"
            }

        }
    }

    private fun setSelectPeriod() {
        when (periodType) {
            0 -> {
                // Clicking the date row opens the picker.
                run {
                    // The listener is set again on every click. A null selection falls back to the
                    // current date.
                    pvMonth.setOnTimeSelectListener {
                        val s = sdfYM.format(it ?: Date())
                        time = s
                        val last = WeekUtils.getEndDayOfMonth(WeekUtils.parseDate(time, "yyyy-MM"))
                        findViewById<TextView>(R.id.tv_task_queryDate).text = "${time}-01 至 $last"

                    }
                    pvMonth.show()
                }
            }
            1 -> {
                run {
                    pvMonth.setOnTimeSelectListener {
                        val s = sdfY.format(it ?: Date())
                        time = s
                        findViewById<TextView>(R.id.tv_task_queryDate).text = "${time}"
                    }
                    pvMonth.show()
                }
            }
        }
    }


    private fun initPv() {
        val year = (Calendar.getInstance())
                .get(Calendar.YEAR)
        pvMonth = TimePickerView(this, TimePickerView.Type.YEAR_MONTH)
        // Limits choices to the current year and the three before it. The picker opens on today
        // and scrolls cyclically.
        pvMonth.setRange(year - 3, year)
        pvMonth.setTime(Date())
        pvMonth.setCyclic(true)
        pvMonth.setCancelable(true)
    }

    /**
     * Sets the base request parameters. resetPopUI calls this again after clearing param, so month
     * and token always survive a reset.
     */
    override fun initParam() {
        param["month"] = intent.getStringExtra("month")
        param["token"] = intent.getStringExtra("token")
    }

    /**
     * Holds one plan entry per area or channel from the last successful getPlanAmount call.
     * requestMerge looks ids up here.
     */
    var planIndexList: ArrayList<TaskResultBean> = ArrayList()

    lateinit var type: String
    /**
     * Type "1" and any unlisted value both resolve to GET_PROMOTION_CHANNEL.
     */
    fun getURL(): String {
        var turl = URLConstant.GET_PROMOTION_CHANNEL
        when (type) {
            "1" -> turl = URLConstant.GET_PROMOTION_CHANNEL
            "2" -> turl = URLConstant.GET_AGENT_AREA
            "3" -> turl = URLConstant.GET_AGENT_CHANNEL_OUT
            "4" -> turl = URLConstant.GET_AGENT_CHANNEL_REAL
        }
        return turl
    }

    private fun getPlanAmount() {
        // Uses the current time rather than param["month"], so a newly picked month is queried
        // even before grabPopData runs.
        val params = mapOf("month" to time, "token" to intent.getStringExtra("token"))
        val url = getURL()
        HttpCall.request(this, url, params, object : GsonDialogHttpCallback<TaskResultBean>(this, "正在加载...") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<TaskResultBean>) {
                super.onSuccess(result)
                // requestMerge reads this list whenever an area or customer id is set. It stays
                // empty until this request succeeds.
                planIndexList = result.dataList as ArrayList<TaskResultBean>
                // Totals every entry when no filter is chosen. For example, plans 10.0 and 5.5 put
                // 15.5 on the first row.
                var sum = 0.0
                planIndexList.forEach {
                    sum += it.plan
                }
                // Only the first row carries the plan amount, and only when rows exist. The
                // refresh below runs either way.
                if (adapterLocal.dataList.isNotEmpty()) {
                    if (periodType==0){
                        (adapterLocal as TaskListAdapter).periodType = "月"
                    }else{
                        (adapterLocal as TaskListAdapter).periodType = "年"

                    }
                    adapterLocal.dataList[0].planAmount = sum
                }
                adapterLocal.notifyDataSetChanged()
            }
        })

    }


    /**
     * Converts 250 dp to pixels for the filter popup.
     */
    override val popHeight: Int get() {
        return dip(250)
    }

    /**
     * Inflates the filter layout whose rows taskFilter and resetPopUI look up by id.
     */
    override fun _LinearLayout.initPopLayout() {
        val view = AnkoInternals.getContext(this).layoutInflater.inflate(R.layout.layout_my_task_list_filter, null)
        AnkoInternals.addView(this, view)
    }

    /**
     * An empty string means no selection. requestMerge branches on both of these.
     */
    var areaId = ""
    var customerId = ""

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == TYPE_SALES_AREA) {
            // The result Intent carries a TaskResultBean under "data". Its id is kept as text and
            // also put into param, so later list requests filter on it.
            val res = data?.getSerializableExtra("data") as TaskResultBean
            findViewById<TextView>(R.id.tv_task_area).text = res.name
            areaId = res.id.toString()
            param.put("areaIds", areaId)
        }
        if (resultCode == Activity.RESULT_OK && requestCode == TYPE_CUSTOMER) {
            val res = data?.getSerializableExtra("data") as TaskResultBean
            findViewById<TextView>(R.id.tv_task_sale_customer).text = res.name
            customerId = res.id.toString()
            param.put("channelIds", customerId)

        }
    }

    /**
     * Area and channel ids are returned only while their labels show text. The month is written
     * into the shared param map instead of the returned map.
     */
    override fun grabPopData(): Map<String, String> {
        val params = HashMap<String, String>()
        var tf = findViewById<TextView>(R.id.tv_task_area).text
        if (tf != null && tf.isNotEmpty()) {
            params["areaIds"] = areaId
        }
        tf = findViewById<TextView>(R.id.tv_task_sale_customer).text
        if (tf != null && tf.isNotEmpty()) {
            params["channelIds"] = customerId
        }
        tf = findViewById<TextView>(R.id.tv_task_queryDate).text
        if (tf != null && tf.isNotEmpty()) {
            param["month"] = time
        }

        return params
    }

    /**
     * With an id selected, sum takes the plan of the last entry whose id matches, not a total. For
     * example, area id 7 with plan 3.0 shows 3.0, and no match or an empty list shows 0.0.
     */
    override fun requestMerge() {
        if (areaId.isNotEmpty() || customerId.isNotEmpty()) {
            var sum = 0.0
            planIndexList.forEach {
                if (it.id.toString() == areaId || it.id.toString() == customerId) {
                    sum = it.plan
                }
            }
            if (adapterLocal.dataList.isNotEmpty()) {
                adapterLocal.dataList[0].planAmount = sum
            }
            adapterLocal.notifyDataSetChanged()

        } else {
            getPlanAmount()
        }
    }

    /**
     * Clears the labels and ids together, so grabPopData and requestMerge both see no filter
     * afterwards.
     */
    override fun resetPopUI() {
        findViewById<TextView>(R.id.tv_task_queryDate).text = ""
        findViewById<TextView>(R.id.tv_task_area).text = ""
        findViewById<TextView>(R.id.tv_task_sale_customer).text = ""
        areaId = ""
        customerId = ""
        pvMonth.setTime(null)
        param.clear()
        initParam()

    }

    /**
     * Request codes that tell the two filter screens apart in onActivityResult. They are writable
     * only inside this class.
     */
    companion object {
        var TYPE_CUSTOMER = 1001
            private set
        var TYPE_SALES_AREA = 1002 //销售区域
            private set
    }
}
