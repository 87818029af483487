/*
 * Shows a paged list of sales orders and lets the user narrow it through a filter popup for store,
 * date range, order state and order type. Choices from action sheets, the shared date picker and
 * the customer chooser are written into the popup's text views, and the matching ids are kept in
 * fields. grabPopData then sends a filter only when its text view is non-empty. Order states are
 * fetched on create and fetched again on tap if loading failed. Text watchers stop the start date
 * from passing the end date, and dates are sent as millisecond bounds of whole days.
 */
package com.dordanix.yuerduo.activity.order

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
import com.dordanix.yuerduo.activity.constants.customer.CustomerChooseActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.OrderBean
import com.dordanix.yuerduo.bean.OrderStateBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.lightdialog.picker.TimePickerView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.layout_order_filter.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.toast
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.internals.AnkoInternals

class SalesOrderListActivity : CommonListActivity<OrderBean>() {
    /**
     * Set to "5" in initParam and sent as "type" both in the base params and in every filter
     * request.
     */
    lateinit var type: String
    /**
     * Holds yyyy-MM-dd text and is assigned on the first grabPopData, on reset, or when the picker
     * confirms a date.
     */
    lateinit var startDate: String
    lateinit var endDate: String
    /**
     * Holds 1 to 5 from the order type sheet. It is sent only when tv_deliveryNoteType has text,
     * so the default 0 is never sent on its own.
     */
    var orderType: Int = 0
    /**
     * Id of the chosen order state, sent only while tv_orderState shows a title.
     */
    lateinit var state: String
    lateinit var customerId: String
    lateinit var sdf: SimpleDateFormat
    /**
     * One picker serves both date rows, and each row rebinds its select listener when tapped.
     */
    lateinit var pvTime: TimePickerView
    /**
     * True only after a load returns a non-null list; it decides whether a tap shows the states or
     * retries the load.
     */
    private var isOrderState = false

    /**
     * Makes the defaulting of both dates to today in grabPopData happen only once.
     */
    var inited = false


    private var orderState: List<OrderStateBean>? = null

    override fun getTitle_2(): String = "销售单查询"

    override fun getUrl(): String = URLConstant.ORDER_MANAGER_LIST

    override fun getAdapter(): CommonDataListAdapter<OrderBean, out RecyclerView.ViewHolder> = MyOrderListAdapter(this)

    override fun getPaging() = true

    override val hasSplitLine = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //隐藏右上角筛选按钮
        findViewById<TextView>(R.id.topBar_right_button).visibility=View.GONE
        // sdf must exist before initDateSelect parses text or compareDate's watchers fire.
        sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        getOrderState()
        orderFilter()
    }

    /**
     * resetPopUI clears param and calls this again, so these base entries survive a reset.
     */
    override fun initParam() {
        type = "5"
        param["type"] = type
        param["queryType"] = "1"
    }

    private fun orderFilter() {
        initDateSelect()
        layout_order_state.onClick {
            // If the earlier load failed or has not finished, a tap starts the request again.
            if (isOrderState) showOrderState() //展示订单状态
            else {
                tv_orderState.hint = "数据加载中..."
                getOrderState()
            }
        }
        // The chosen customer comes back through onActivityResult, which fills tv_storeName and
        // customerId.
        layout_store_name.onClick { startActivityForResult<CustomerChooseActivity>(CustomerChooseActivity.REQUEST_CODE) }
        layout_order_type.onClick { orderTypeSelect() }
    }

    override fun getPopHeight(): Int = dip(250)

    /**
     * Supplies the tv_* and layout_* views that the filter methods use.
     */
    override fun _LinearLayout.initPopLayout() {
        val view = AnkoInternals.getContext(this).layoutInflater.inflate(R.layout.layout_order_filter, null)
        AnkoInternals.addView(this, view)
    }

    override fun grabPopData(): Map<String, String> {
        if (!inited) {
            inited = true
            sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            startDate = sdf.format(Date())
            endDate = sdf.format(Date())
            tv_orderStartDate.text = startDate
            tv_orderEndDate.text = endDate
        }
        val params = HashMap<String, String>()
        params["type"] = type
        val storeName = tv_storeName.text
        // The store filter depends on the visible name, and customerId is assigned together with
        // that name in onActivityResult.
        if (storeName != null && !(storeName.isEmpty()))
            params["orderStoreId"] = customerId
        val orderStartTime = tv_orderStartDate.text
        if (orderStartTime != null && !(orderStartTime.isEmpty()))
            // Uses the startDate field rather than the view text; picker selections and resets
            // keep the two in step.
            params["orderStartTime"] = (chooseStartDate(startDate).toString())
        val orderEndTime = tv_orderEndDate.text
        if (orderEndTime != null && !(orderEndTime.isEmpty()))
            // The end bound is the last millisecond of the day, so a single-day range spans
            // 86,399,999 ms, barring a clock shift that day.
            params["orderEndTime"] = (chooseEndDate(endDate).toString())
        val orderState = tv_orderState.text
        if (orderState != null && !(orderState.isEmpty()))
            params["orderState"] = state
        val orderType = tv_deliveryNoteType.text
        if (orderType != null && !(orderType.isEmpty()))
            params["orderType"] = this.orderType.toString()
        return params
    }

    /**
     * Dates return to today, and the cleared texts drop store, state and type from the next
     * grabPopData.
     */
    override fun resetPopUI() {
        startDate = sdf.format(Date())
        endDate = sdf.format(Date())
        tv_storeName.text = ""
        tv_orderStartDate.text = startDate
        tv_orderEndDate.text = endDate
        tv_orderState.text = ""
        tv_deliveryNoteType.text = ""
        pvTime.setTime(null)
        param.clear()
        initParam()
    }

    //获取订单状态
    private fun getOrderState() {
        tv_orderState.hint = "数据加载中..."
        HttpCall.request(this, URLConstant.ORDER_STATE, null, object : GsonHttpCallback<OrderStateBean>() {
            override fun onSuccess(result: ResultHolder<OrderStateBean>) {
                // A null list changes nothing, so the hint keeps showing loading and isOrderState
                // keeps its old value.
                if (result.dataList != null) {
                    orderState = result.dataList
                    tv_orderState.hint = "请选择"
                    isOrderState = true
                }
            }

            override fun onFailure(msg: String, errorCode: Int) {
                tv_orderState.hint = "订单状态加载失败，请点击重试"
                isOrderState = false
            }
        })
    }

    //订单类型
    private fun orderTypeSelect() {
        val valueList = arrayListOf("直营门店订单", "垫资门店订单", "承包商门店订单", "连锁门店订单","经销商订单")
        // Each sheet index maps to index + 1, so the third entry (index 2) sets orderType 3.
        AlertView("订单类型", null, "取消", null, valueList.toTypedArray(), this, AlertView.Style.ActionSheet, OnItemClickListener { obj, index ->
            when (index) {
                0 -> {
                    tv_deliveryNoteType.text = valueList[index]
                    orderType = 1
                }
                1 -> {
                    tv_deliveryNoteType.text = valueList[index]
                    orderType = 2
                }
                2 -> {
                    tv_deliveryNoteType.text = valueList[index]
                    orderType = 3
                }
                3 -> {
                    tv_deliveryNoteType.text = valueList[index]
                    orderType = 4
                }
                4 -> {
                    tv_deliveryNoteType.text = valueList[index]
                    orderType = 5
                }
            }
        }).show()

    }

    private fun showOrderState() {
        if (orderState != null) {
            // Titles keep the list order, so the picked index reads back the same bean for both
            // the title and the id.
            val arrayList = orderState.orEmpty().map { it.title }.toTypedArray()
            AlertView("请选择", null, "取消", null, arrayList, this, AlertView.Style.ActionSheet, OnItemClickListener { o, index ->
                if (index != -1) {
                    tv_orderState.text = orderState.orEmpty()[index].title
                    state = orderState.orEmpty()[index].id
                }
            }).show()
        }
    }

    private fun initDateSelect() {
        pvTime.setTime(Date())
        pvTime.setCyclic(true)
        pvTime.setCancelable(true)
        // These locals shadow the synthetic properties, so the closures below capture these exact
        // views.
        val tv_orderStartDate = findViewById<TextView>(R.id.tv_orderStartDate)
        val tv_orderEndDate = findViewById<TextView>(R.id.tv_orderEndDate)
        // The watchers are attached before any date is set, so every later change is checked.
        compareDate(tv_orderStartDate, tv_orderEndDate)
        layout_order_start_date.onClick { //起始日期选择
            // Empty text opens the picker with no preset date; otherwise the picker starts at the
            // shown date.
            if (tv_orderStartDate.text == null || tv_orderStartDate.text.isEmpty()) {
                pvTime.setTime(null)
            } else {
                pvTime.setTime(sdf.parse(tv_orderStartDate.text.toString()))
            }
            // The listener is replaced on every open because the picker is shared with the
            // end-date row.
            pvTime.setOnTimeSelectListener { date ->
                val format = sdf.format(date ?: Date())
                tv_orderStartDate.text = format
                startDate = tv_orderStartDate.text.toString()
            }
            pvTime.show()
        }
        layout_order_end_date.onClick { //结束日期选择
            if (tv_orderEndDate.text == null || tv_orderEndDate.text.isEmpty()) {
                pvTime.setTime(null)
            } else {
                pvTime.setTime(sdf.parse(tv_orderEndDate.text.toString()))
            }
            pvTime.setOnTimeSelectListener { date ->
                val format = sdf.format(date ?: Date())
                tv_orderEndDate.text = format
                endDate = tv_orderEndDate.text.toString()
            }
            pvTime.show()
        }
    }

    /**
     * Each watcher resets the side just edited to the other side's value. For example, a start
     * later than the end becomes equal to the end. The setText call fires the watcher again, but
     * the dates are now equal, after() returns false, and the loop stops.
     */
    private fun compareDate(startView: TextView, endView: TextView) {
        startView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val start = startView.text.toString()
                val end = endView.text.toString()
                if (!start.isBlank() && !end.isBlank()) {
                    val startDate = sdf.parse(start)
                    val endDate = sdf.parse(end)
                    if (startDate.after(endDate)) {
                        toast("结束日期早于开始日期")
                        // This setText goes straight to the view, so the startDate field keeps the
                        // later value the picker stored.
                        startView.setText(end)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        endView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val start = startView.text.toString()
                val end = endView.text.toString()
                if (!start.isBlank() && !end.isEmpty()) {
                    val startDate = sdf.parse(start)
                    val endDate = sdf.parse(end)
                    if (startDate.after(endDate)) {
                        toast("结束日期早于开始日期")
                        endView.setText(start)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * Sets the parsed day to 00:00:00.000 and returns epoch milliseconds.
     */
    private fun chooseStartDate(date: String, format: String = "yyyy-MM-dd"): Long {
        val calendar = stringToCalendar(date, format)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time.time
    }

    /**
     * Sets the parsed day to 23:59:59.999 so that orders placed on the end day are included.
     */
    private fun chooseEndDate(date: String, format: String = "yyyy-MM-dd"): Long {
        val calendar = stringToCalendar(date, format)
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)
        return calendar.time.time
    }

    /**
     * Parses with Locale.CHINA, but the Calendar uses the device's default time zone, so the
     * bounds are local midnight.
     */
    private fun stringToCalendar(date: String, format: String): Calendar {
        val c = Calendar.getInstance()
        val sdf = SimpleDateFormat(format, Locale.CHINA)
        c.time = sdf.parse(date)
        return c
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, and the current filters stay unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CustomerChooseActivity.REQUEST_CODE) {
                val customer = data?.getSerializableExtra("customer") as ChannelRelationBean
                tv_storeName.text = customer.storeName
                // memberId is stored as text and later sent as orderStoreId.
                customerId = customer.memberId.toString()
            } else if (requestCode == ACTION_FINISH || requestCode == TYPE_ADD) {
                // Screens started with these request codes make the list reload when they finish
                // with OK.
                recyclerView.forceRefresh()
            }
        }
    }

    /**
     * Request codes that onActivityResult matches to trigger a forced list refresh.
     */
    companion object {
        val ACTION_FINISH = 10020
        val TYPE_ADD = 10010
    }
}
