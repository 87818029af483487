/*
 * Shows a paged list of the user's intention orders, with a filter popup that narrows it by
 * customer, date range, status and order type. initParam fixes the base request fields,
 * grabPopData turns the popup's current text and picked values into extra request fields, and
 * resetPopUI restores the defaults. Status choices come from a separate request, and the customer
 * comes back from CustomerChooseActivity through onActivityResult. The date fields keep a shared
 * SimpleDateFormat and a single TimePickerView, both built in onCreate before any filter view can
 * be tapped.
 */
package com.dordanix.yuerduo.activity.intentionalOrder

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
import com.dordanix.yuerduo.activity.order.MyOrderListAdapter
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
import java.util.Locale
import kotlinx.android.synthetic.main.layout_order_filter.*
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.include
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class MyIntentionalOrderListActivity : CommonListActivity<OrderBean>() {

    //终端id
    lateinit var customerId: String
    /**
     * Set only when a status is picked; grabPopData reads it only when tv_orderState has text, so
     * an unset value is never sent.
     */
    lateinit var state: String
    lateinit var type: String
    /**
     * Null until the status request succeeds; it then holds the list shown in the status sheet.
     */
    private var orderState: List<OrderStateBean>? = null
    /**
     * Makes grabPopData fill in the default dates only on its first call.
     */
    var inited: Boolean = false
    //订单日期

    lateinit var startDate: String
    lateinit var endDate: String
    var orderType: Int = 0
    /**
     * True only after a successful status load; a tap on the status row uses it to choose between
     * showing the sheet and fetching again.
     */
    private var isOrderState: Boolean = false

    private var flag: String = "0"


    /**
     * Shared by the date watchers, the pickers and resetPopUI; all of them read and write dates as
     * yyyy-MM-dd.
     */
    lateinit var sdf: SimpleDateFormat
    lateinit var pvTime: TimePickerView

    /**
     * Request codes for started activities; onActivityResult refreshes the list when either
     * ACTION_FINISH or TYPE_ADD returns.
     */
    companion object {

        val ACTION_FINISH = 10020
        val TYPE_ADD = 10010

        val CHOOSE_CUSTOMER = 10030

    }

    override fun getUrl(): String = URLConstant.ORDER_LIST_V3

    override fun getTitle_2(): String = "我的意向单"

    /**
     * Base request fields sent with every page; type "5" is also copied into each filter map by
     * grabPopData.
     */
    override fun initParam() {
        type = "5"
        param.put("type", type)

        param.put("orderStyle", "10")
    }

    override fun getAdapter(): CommonDataListAdapter<OrderBean, out RecyclerView.ViewHolder> {
        return MyOrderListAdapter(this@MyIntentionalOrderListActivity)
    }


    override val hasSplitLine: Boolean
        get() = true

    //是否分页
    override fun getPaging(): Boolean = true

    override fun getPopHeight(): Int {
        return dip(250)
    }

    /**
     * super.onCreate runs first so the top bar and filter views exist before they are looked up
     * below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        find<TextView>(R.id.topBar_right_button).text = "新增"
        find<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        find<TextView>(R.id.topBar_right_button).onClick {
            AnkoInternals.internalStartActivityForResult(this@MyIntentionalOrderListActivity, CustomerChooseActivity::class.java, TYPE_ADD, arrayOf("type" to "add", "from" to "intentOrder"))
        }

        // sdf and pvTime must be ready before orderFilter, because initDateSelect and the watchers
        // use them at once.
        sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        getOrderState()
        orderFilter()
    }

    override fun _LinearLayout.initPopLayout() {
        include<View>(R.layout.layout_order_filter)
    }

    /**
     * Each filter field is sent only when its label is non-empty. The labels are set together with
     * their backing fields (customerId, state, orderType), so a label with text means its value is
     * set.
     */
    override fun grabPopData(): Map<String, String> {
        // On the first call both dates default to today, so a fresh filter covers a single day.
        if (!inited) {
            inited = true
            sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            startDate = sdf.format(Date())
            endDate = sdf.format(Date())
            tv_orderStartDate.text = startDate
            tv_orderEndDate.text = endDate
        }
        val map = HashMap<String, String>()
        map.put("type", type)
        val storeName = tv_storeName.text
        if (!(storeName == null || storeName.isEmpty()))
            map.put("customerId", customerId)

        val startDate = tv_orderStartDate.text
        if (!(startDate == null || startDate.isEmpty()))
            // The day string becomes local-midnight milliseconds; see chooseStartDate.
            map.put("begin", chooseStartDate(this@MyIntentionalOrderListActivity.startDate).toString())

        val endDate = tv_orderEndDate.text
        if (!(endDate == null || endDate.isEmpty()))
            map.put("end", chooseEndDate(this@MyIntentionalOrderListActivity.endDate).toString())

        val orderState = tv_orderState.text
        if (!(orderState == null || orderState.isEmpty()))
            map.put("status", state)

        val orderType = tv_deliveryNoteType.text

        if (!(orderType == null || orderType.isEmpty())) {
            map.put("orderType", this@MyIntentionalOrderListActivity.orderType.toString())
        }
        return map
    }

    /**
     * Puts both dates back to today and empties the other labels, so the next grabPopData sends
     * only type and the two dates.
     */
    override fun resetPopUI() {
        startDate = sdf.format(Date())
        endDate = sdf.format(Date())
        tv_storeName.text = ""
        tv_orderStartDate.text = startDate
        tv_orderEndDate.text = endDate
        tv_orderState.text = ""
        tv_deliveryNoteType.text = ""
        // Clears the request params; initParam puts type and orderStyle back.
        pvTime.setTime(null)
        param.clear()
        initParam()

    }

    /**
     * Loads the status choices for order type "10". The hint shows progress and then either a
     * prompt or a retry message.
     */
    private fun getOrderState() {
        tv_orderState.hint = "数据加载中..."
        val params = HashMap<String, String>()
        params["orderType"] = "10"
        HttpCall.request(this@MyIntentionalOrderListActivity, URLConstant.ORDER_STATE, params, object : GsonHttpCallback<OrderStateBean>() {
            override fun onSuccess(result: ResultHolder<OrderStateBean>) {
                // If dataList is null, isOrderState keeps its old value and the hint still reads
                // as loading.
                if (result.dataList != null) {
                    orderState = result.dataList
                    tv_orderState.hint = "请选择"
                    isOrderState = true
                }
            }

            // Clearing the flag makes the next tap on the status row send the request again
            // instead of opening an empty sheet.
            override fun onFailure(msg: String, errorCode: Int) {
                tv_orderState.hint = "意向单状态加载失败，请点击重试"
                isOrderState = false
            }
        })
    }

    /**
     * Wires every filter row to its action.
     */
    private fun orderFilter() {
        initDateSelect()
        layout_order_state.onClick {
            if (isOrderState) {
                showOrderState()
            } else {
                tv_orderState.hint = "数据加载中..."
                getOrderState()
            }
        }

        layout_store_name.onClick {
            AnkoInternals.internalStartActivityForResult(this@MyIntentionalOrderListActivity, CustomerChooseActivity::class.java, CustomerChooseActivity.REQUEST_CODE, arrayOf())
        }

        layout_order_type.onClick {
            orderTypeSelect()
        }

        // The type row is hidden, so tv_deliveryNoteType stays empty unless set elsewhere, and the
        // orderType field is then left out of the request.
        layout_order_type.visibility = View.GONE
    }

    /**
     * The sheet position maps to an orderType code one higher. For example, position 2 (承包商订单)
     * sets orderType 3. Any other position matches no branch and changes nothing.
     */
    private fun orderTypeSelect() {
        val valueList = ArrayList<String>()
        valueList.add("客户订单")
        valueList.add("业代订单")
        valueList.add("承包商订单")
        valueList.add("连锁订单")
        AlertView("意向单类型", null, "取消", null,
                valueList.toTypedArray(), this@MyIntentionalOrderListActivity, AlertView.Style.ActionSheet, object : OnItemClickListener {
            override fun onItemClick(o: Any?, position: Int) {
                when (position) {
                    0 -> {
                        tv_deliveryNoteType.text = valueList[position]//客户订单
                        orderType = 1
                    }
                    1 -> {
                        tv_deliveryNoteType.text = valueList[position]//业代订单
                        orderType = 2
                    }
                    2 -> {
                        tv_deliveryNoteType.text = valueList[position]//承包商订单
                        orderType = 3
                    }

                    3 -> {
                        tv_deliveryNoteType.text = valueList[position]//连锁订单
                        orderType = 4
                    }
                }
            }
        })
                .show()
    }

    /**
     * Titles are shown in list order, so the tapped position indexes the same list for both the
     * title and the id.
     */
    private fun showOrderState() {
        if (orderState != null) {
            AlertView("请选择", null, "取消", null,
                    orderState.orEmpty().map { it.title }.toTypedArray(), this@MyIntentionalOrderListActivity, AlertView.Style.ActionSheet, object : OnItemClickListener {
                override fun onItemClick(o: Any?, position: Int) {
                    // Position -1 is ignored, so the previous status stays in place.
                    if (position != -1) {
                        tv_orderState.text = orderState.orEmpty()[position].title
                        state = orderState.orEmpty()[position].id
                    }
                }
            })
                    .show()
        }
    }

    /**
     * Both date rows share one pvTime. Each tap sets its start time from the row's current text
     * and registers a new listener, so the most recently opened row receives the pick.
     */
    private fun initDateSelect() {
        pvTime.setTime(Date())
        pvTime.setCyclic(true)
        pvTime.setCancelable(true)

        val beginDate = tv_orderStartDate

        val endDate = tv_orderEndDate

        // The watchers go on before the click handlers, so every date written from here on is
        // checked against the other end.
        compareDate(beginDate, endDate)

        layout_order_start_date.onClick {
            val startDate = tv_orderStartDate.text
            if (startDate == null || startDate.isEmpty())
                pvTime.setTime(null)
            else
                pvTime.setTime(sdf.parse(tv_orderStartDate.text.toString()))

            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    // A null date from the picker falls back to today.
                    val time = sdf.format(date ?: Date())
                    tv_orderStartDate.text = time
                    this@MyIntentionalOrderListActivity.startDate = tv_orderStartDate.text.toString()
                }
            })
            pvTime.show()

        }

        layout_order_end_date.onClick {
            val endDate = tv_orderEndDate.text
            if (endDate == null || endDate.isEmpty())
                pvTime.setTime(null)
            else
                pvTime.setTime(sdf.parse(tv_orderEndDate.text.toString()))

            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    val time = sdf.format(date ?: Date())
                    tv_orderEndDate.text = time
                    this@MyIntentionalOrderListActivity.endDate = tv_orderEndDate.text.toString()
                }
            })
            pvTime.show()
        }


    }

    /**
     * Keeps start no later than finish. If a new start is after finish, start is overwritten with
     * the finish text. If a new finish is before start, finish is overwritten with the start text.
     * The rewritten text fires the watcher again, but the two days are then equal, so it stops
     * there.
     */
    private fun compareDate(startDate: TextView, finishDate: TextView) {

        startDate.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val startTime = startDate.text.toString()
                val finishTime = finishDate.text.toString()
                if (startTime.isNotBlank() && finishTime.isNotBlank()) {
                    val start = sdf.parse(startTime)
                    val finish = sdf.parse(finishTime)
                    if (start.after(finish)) {
                        toast("结束日期早于开始日期")
                        startDate.text = finishTime
                    }
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        finishDate.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val startTime = startDate.text.toString()
                val finishTime = finishDate.text.toString()
                if (startTime.isNotBlank() && finishTime.isNotEmpty()) {
                    val start = sdf.parse(startTime)
                    val finish = sdf.parse(finishTime)
                    if (start.after(finish)) {
                        toast("结束日期早于开始日期")
                        finishDate.text = startTime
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
     * Sets the parsed day to 00:00:00.000 in local time and returns epoch milliseconds.
     */
    private fun chooseStartDate(date: String, format: String = "yyyy-MM-dd"): Long {
        val c = stringToCalendar(date, format)
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.MILLISECOND, 0)
        return c.time.time
    }

    /**
     * Sets the same kind of day to 23:59:59.999, so for one day end minus start is 86,399,999 ms
     * and the range covers the whole day.
     */
    private fun chooseEndDate(date: String, format: String = "yyyy-MM-dd"): Long {
        val c = stringToCalendar(date, format)
        c.set(Calendar.HOUR_OF_DAY, 23)
        c.set(Calendar.SECOND, 59)
        c.set(Calendar.MINUTE, 59)
        c.set(Calendar.MILLISECOND, 999)
        return c.time.time
    }

    /**
     * Parses with its own formatter in Locale.CHINA, using the default pattern yyyy-MM-dd given by
     * both callers.
     */
    private fun stringToCalendar(date: String, format: String): Calendar {
        val c = Calendar.getInstance()
        val sdf = SimpleDateFormat(format, Locale.CHINA)
        c.time = sdf.parse(date)
        return c
    }


    /**
     * Only RESULT_OK is handled. A customer pick fills the store label and customerId together,
     * while a return from an add or finish action reloads the list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CustomerChooseActivity.REQUEST_CODE) {
                // The id is taken from memberId, and the filled store label is what makes
                // grabPopData send it.
                val customer = data?.getSerializableExtra("customer") as ChannelRelationBean
                tv_storeName.text = customer.storeName
                customerId = customer.memberId.toString()
            } else if (requestCode == ACTION_FINISH || requestCode == TYPE_ADD) {
                recyclerView.forceRefresh()
            }

        }


    }
}
