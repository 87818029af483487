/*
 * Shows the user's orders as a paged list through the shared list base class, and adds a filter
 * popup for customer, date range, order state and order type. onCreate sets up the top-bar add
 * button, starts the order-state fetch and binds the filter rows. initParam seeds the base request
 * with type "5", plus orderStyle "2" when the "flag" extra marks car-sale mode. grabPopData turns
 * the popup's visible text into request parameters, and resetPopUI returns the popup to its
 * defaults. A single shared date picker and two text watchers keep the date range ordered, and
 * onActivityResult reacts to the customer picker and the add screens.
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
import com.dordanix.yuerduo.util.TimeUtil
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.lightdialog.picker.TimePickerView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.layout_order_filter.*
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.sdk15.listeners.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class MyOrderListActivity : CommonListActivity<OrderBean>() {
    /**
     * Request codes for activities started here; ACTION_FINISH and TYPE_ADD both end in a list
     * refresh in onActivityResult.
     */
    companion object {
        val ACTION_FINISH = 10020
        val TYPE_ADD = 10010
        val CHOOSE_CUSTOMER = 10030
    }

    /**
     * Order states from the server; stays null until getOrderState gets a non-null dataList.
     */
    private var orderState: List<OrderStateBean>? = null
    /**
     * Set only in onActivityResult together with tv_storeName, which is why grabPopData sends it
     * only when that text is non-empty.
     */
    lateinit var customerId: String
    lateinit var type: String
    //开始结束时间
    lateinit var startDate: String
    lateinit var endDate: String
    //订单状态是否已加载
    private var isOrderState = false

    /**
     * One picker serves both date rows; each row's click replaces its select listener, so a choice
     * lands in the row tapped last.
     */
    lateinit var pvTime: TimePickerView
    lateinit var sdf: SimpleDateFormat
    /**
     * Guards the one-time filling of today's date in grabPopData.
     */
    var inited = false
    /**
     * Code of the chosen order type, 1 to 5 for action-sheet positions 0 to 4; 0 until one is
     * picked.
     */
    var orderType = 0
    /**
     * Id of the chosen order state, set together with tv_orderState's text in showOrderState.
     */
    lateinit var state: String
    //汽车进销存
    var isCarSale = false
    /**
     * Raw "flag" extra as text; "1" switches on car-sale mode.
     */
    private var flag: String = "0"

    override fun getTitle_2() = "我的订单"

    override fun getUrl(): String = URLConstant.ORDER_LIST_V3

    override fun getAdapter(): CommonDataListAdapter<OrderBean, out RecyclerView.ViewHolder> = MyOrderListAdapter(this)

    override fun getPaging() = true
    override val hasSplitLine = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.topBar_right_button).text = "新增"
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).onClick {
            if (isCarSale) {
                // The car-sale add screen is started by class name; both add paths use TYPE_ADD,
                // so returning with RESULT_OK refreshes the list.
                startActivityForResult(Intent().setClassName(this, "com.dordanix.yuerduo.activity.carsale.MyCarSaleAddActivity"), TYPE_ADD)
            } else {
                startActivityForResult<CustomerChooseActivity>(TYPE_ADD, "type" to "add")
            }
        }

        // Created before orderFilter because the watchers and click handlers set up there parse
        // and format with it.
        sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        //获取订单状态
        getOrderState()
        orderFilter()
    }

    override fun initParam() {
        type = "5"
        param.put("type", type)

        // With no extras or no "flag", Kotlin's null toString gives the text "null", so isCarSale
        // stays false.
        val bundle: Bundle? = getIntent().getExtras()
        flag = bundle?.get("flag").toString()
        isCarSale = ("1" == flag)

        if (isCarSale) {
            param.put("orderStyle", "2")
        }
    }

    private fun orderFilter() {
        //日期选择
        initDateSelect()
        //订单状态
        layout_order_state.onClick {

            // Opens the sheet only after states have loaded; otherwise it shows the loading hint
            // and retries the fetch.
            if (isOrderState) {
                showOrderState()
            } else {
                //获取订单状态
                tv_orderState.hint = "数据加载中..."
                getOrderState()
            }
        }

        layout_store_name.onClick {
            startActivityForResult<CustomerChooseActivity>(CustomerChooseActivity.REQUEST_CODE)
        }

        layout_order_type.onClick {
            orderTypeSelect()
        }
        // In car-sale mode these rows are hidden, so their texts stay empty and grabPopData leaves
        // out status and orderType.
        if (isCarSale) {
            //隐藏订单状态和订单类型
            layout_order_state.visibility = View.GONE
            layout_order_type.visibility = View.GONE
        }
    }

    override fun getPopHeight(): Int {
        return dip(250)
    }

    override fun _LinearLayout.initPopLayout() {
        val view = context.layoutInflater.inflate(R.layout.layout_order_filter, null)
        addView(view)
    }

    override fun grabPopData(): MutableMap<String, String> {
        // On the first call both dates become today, so the first filtered request covers just
        // today.
        if (!inited) {
            inited = true
            sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            startDate = sdf.format(Date())
            endDate = sdf.format(Date())
            tv_orderStartDate.text = startDate
            tv_orderEndDate.text = endDate
        }
        // Builds a fresh map instead of the base param, holding type plus only the fields that
        // have visible text.
        val param = HashMap<String, String>()
        param["type"] = type
        val storeName: String = tv_storeName.text.toString()
        if (storeName.isNotEmpty()) {
            param["customerId"] = customerId
        }


        val startDate: String = tv_orderStartDate.text.toString()
        if (startDate.isNotEmpty()) {
            // Sends the start of the chosen day in epoch milliseconds, built from the text just
            // read.
            param["begin"] = chooseStartDate(startDate).toString()
        }

        val endDate: String = tv_orderEndDate.text.toString()
        if (endDate.isNotEmpty()) {
            // Sends the last millisecond of the chosen day, so the end day is included in full.
            param["end"] = chooseEndDate(endDate).toString()
        }

        //订单状态
        val orderState: String = tv_orderState.text.toString()
        // state is lateinit, but tv_orderState only gets text in showOrderState, which sets state
        // at the same time.
        if (orderState.isNotEmpty()) {
            param["status"] = state.toString()
        }

        //送货单类型
        val orderType: String = tv_deliveryNoteType.text.toString()
        if (orderType.isNotEmpty()) {
            param["orderType"] = this.orderType.toString()
        }

        return param
    }

    /**
     * Dates go back to today and the other fields are cleared; the base param is wiped and rebuilt
     * by initParam so type and orderStyle survive.
     */
    override fun resetPopUI() {
        startDate = sdf.format(Date())
        endDate = sdf.format(Date())
        tv_storeName.text = ""
        tv_orderStartDate.text = startDate
        tv_orderEndDate.text = endDate
        tv_orderState.text = ""
        tv_deliveryNoteType.text = ""
        pvTime.time = null
        param.clear()
        initParam()
    }

    /**
     * The row is marked loaded only when the response carries a non-null dataList; a failure asks
     * the user to tap to retry.
     */
    private fun getOrderState() {
        tv_orderState.hint = "数据加载中..."
        HttpCall.request(this, URLConstant.ORDER_STATE, null,
                object : GsonHttpCallback<OrderStateBean>() {
                    override fun onSuccess(result: ResultHolder<OrderStateBean>) {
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
                }
        )
    }

    private fun orderTypeSelect() {
        // The order of these labels sets the codes: position n is stored as orderType n + 1.
        val valueList: ArrayList<String> = arrayListOf("直营门店订单", "垫资门店订单", "承包商门店订单", "连锁门店订单", "经销商订单")

        AlertView("订单类型", null, "取消", null, valueList.toTypedArray(),
                this, AlertView.Style.ActionSheet,
                OnItemClickListener { _, position ->
                    when (position) {
                        0 -> {
                            tv_deliveryNoteType.text = valueList[position]
                            orderType = 1
                        }
                        1 -> {
                            tv_deliveryNoteType.text = valueList[position]
                            orderType = 2
                        }
                        2 -> {
                            tv_deliveryNoteType.text = valueList[position]
                            orderType = 3
                        }
                        3 -> {
                            tv_deliveryNoteType.text = valueList[position]
                            orderType = 4
                        }
                        4 -> {
                            tv_deliveryNoteType.text = valueList[position]
                            orderType = 5
                        }
                    }
                }
        ).show()
    }

    /**
     * 显示订单状态
     */
    private fun showOrderState() {

        if (orderState != null) {
            // Titles keep the list's order, so the tapped position indexes straight back into
            // orderState.
            val list: Array<String> = orderState.orEmpty().map { it.title }.toTypedArray()

            AlertView("请选择", null, "取消", null, list,
                    this, AlertView.Style.ActionSheet,
                    OnItemClickListener { _, position ->
                        if (position != -1) {
                            tv_orderState.text = orderState.orEmpty()[position].title
                            state = orderState.orEmpty()[position].id

                        }
                    }
            ).show()
        }

    }

    /**
     * 选择时间
     */
    private fun initDateSelect() {
        // The picker starts at today, cycles through its values and can be dismissed.
        pvTime.time = Date()
        pvTime.setCyclic(true)
        pvTime.setCancelable(true)
        // The watchers are attached once here; later text changes from the picker, reset or
        // grabPopData all pass through them.
        compareDate(tv_orderStartDate, tv_orderEndDate)
        layout_order_start_date.onClick {
            // The picker opens on the date already shown, or with no preset time when the row is
            // empty.
            if (tv_orderStartDate.text.isNotEmpty()) {
                pvTime.time = sdf.parse(tv_orderStartDate.text.toString())
            } else {
                pvTime.time = null
            }
            pvTime.setOnTimeSelectListener { date ->
                val dateText = sdf.format(date ?: Date())
                tv_orderStartDate.text = dateText
                startDate = dateText
            }
            pvTime.show()
        }

        layout_order_end_date.onClick {
            if (tv_orderEndDate.text.isNotEmpty()) {
                pvTime.time = sdf.parse(tv_orderEndDate.text.toString())
            } else {
                pvTime.time = null
            }
            pvTime.setOnTimeSelectListener { date ->
                val dateText = sdf.format(date ?: Date())
                tv_orderEndDate.text = dateText
                endDate = dateText
            }
            pvTime.show()
        }

    }

    /**
     * 开始时间应小于等于结束时间
     */
    private fun compareDate(startView: TextView, endView: TextView) {

        // If the new start is later than the end, start is set back to end. Example: start three
        // days after end becomes equal to end, and that second text change passes the check.
        startView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                val startDateString: String = startView.text.toString()
                val endDateString: String = endView.text.toString()

                if (startDateString.isNotBlank() && endDateString.isNotBlank()) {
                    val startDate = sdf.parse(startDateString)
                    val endDate = sdf.parse(endDateString)

                    if (startDate.after(endDate)) {
                        toast("结束日期早于开始日期")
                        startView.setText(endDateString)
                    }
                    //汽车进销存 时间需检查 最多只能查询一个月
                    if (isCarSale) {
                        if (TimeUtil.findIntervalDates(startDateString, endDateString) > 31) {
                            toast("查询时间不能超过一个月")
                            startView.setText("")
                        }
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })

        // Same check as for the start, but the end text is the one corrected: moved back to the
        // start date, or cleared when a car-sale span goes over 31 days.
        endView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                val startDateString: String = startView.text.toString()
                val endDateString: String = endView.text.toString()

                if (startDateString.isNotBlank() && endDateString.isNotEmpty()) {
                    val startDate = sdf.parse(startDateString)
                    val endDate = sdf.parse(endDateString)

                    if (startDate.after(endDate)) {
                        toast("结束日期早于开始日期")
                        endView.setText(startDateString)
                    }

                    //汽车进销存 时间需检查 最多只能查询一个月
                    if (isCarSale) {
                        if (TimeUtil.findIntervalDates(startDateString, endDateString) > 31) {
                            toast("查询时间不能超过一个月")
                            endView.setText("")
                        }
                    }

                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })
    }

    /**
     * Parses the day text and zeroes the time fields, giving 00:00:00.000 of that day in the
     * default time zone as epoch milliseconds.
     */
    private fun chooseStartDate(date: String, format: String = "yyyy-MM-dd"): Long {
        val calendar: Calendar = stringToCalendar(date, format)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time.time
    }

    /**
     * Sets 23:59:59.999, so picking the same start and end day gives a range of 86,399,999 ms.
     */
    private fun chooseEndDate(date: String, format: String = "yyyy-MM-dd"): Long {
        val calendar: Calendar = stringToCalendar(date, format)
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.MILLISECOND, 999)
        return calendar.time.time
    }

    /**
     * Parses with its own formatter in Locale.CHINA, separate from the sdf field;
     * SimpleDateFormat.parse throws ParseException when the text does not match the format.
     */
    private fun stringToCalendar(date: String, format: String): Calendar {
        val c = Calendar.getInstance()
        val sdf = SimpleDateFormat(format, Locale.CHINA)
        c.time = sdf.parse(date)
        return c
    }

    /**
     * Only RESULT_OK results are handled; cancelled pickers and add screens change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                CustomerChooseActivity.REQUEST_CODE -> {
                    val customer: ChannelRelationBean = data?.getSerializableExtra("customer") as ChannelRelationBean
                    tv_storeName.text = customer.storeName
                    // memberId becomes the customerId text that grabPopData sends once a store
                    // name is shown.
                    customerId = customer.memberId.toString()
                }
                // Both the finish and add results call recyclerView.forceRefresh().
                ACTION_FINISH -> {
                    recyclerView.forceRefresh()
                }
                TYPE_ADD -> {
                    recyclerView.forceRefresh()
                }
            }
        }
    }
}
