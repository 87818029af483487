/*
 * Lets the user pick several orders from a paged, filterable order list and submit them together
 * for delivery in one request. CommonListActivity supplies the list, the paging and a filter
 * popup. This class adds a confirm button in the top bar, a bottom bar with a running item count
 * and total, and a filter form for order state, store and date range. Each filter pick writes both
 * a text view and a field (state, storeId, startDate, endDate), and grabPopData sends a field only
 * when its matching view is non-empty. selectedList holds the chosen orders: doCommit sends their
 * ids, and onOrderChange rebuilds the bottom summary from it.
 */
package com.dordanix.yuerduo.activity.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.OrderBean
import com.dordanix.yuerduo.bean.OrderStateBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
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
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class DeliveryMultiSelectActivity : CommonListActivity<OrderBean>() {

    /**
     * One picker serves both date fields; each field's click handler replaces its select listener
     * before showing it, so the result goes to whichever field opened it last.
     */
    lateinit var pvTime: TimePickerView
    lateinit var sdf: SimpleDateFormat
    /**
     * These are assigned only when the user makes a pick; grabPopData reads each one only after
     * checking that its text view is non-empty.
     */
    lateinit var endDate: String
    lateinit var startDate: String
    lateinit var state: String
    lateinit var storeId: String
    /**
     * Set to true only after the order-state list has loaded; it decides whether tapping the state
     * row shows the sheet or fetches the list again.
     */
    private var isOrderState: Boolean = false
    override fun getPaging(): Boolean = true
    override val hasSplitLine: Boolean = true

    override fun getTitle_2(): String = "合单发货"
    override fun getUrl(): String = URLConstant.ORDER_MANAGER_LIST

    override fun getAdapter(): CommonDataListAdapter<OrderBean, *> =
            DeliveryMultiSelectAdapter(this)

    private var orderState: List<OrderStateBean>? = null

    companion object {
        /**
         * Request code used with onActivityResult; a RESULT_OK result for it forces the list to
         * reload.
         */
        val ACTION_FINISH = 10060
    }

    val selectedList = ArrayList<OrderBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the same pattern as the default format of chooseStartDate and chooseEndDate, so
        // text written into the date views can be parsed back by both.
        sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        findViewById<TextView>(R.id.topBar_right_button).text = "确定"
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).onClick {
            doCommit()
        }
        // Must run after pvTime is created, because initDateSelect configures the picker straight
        // away.
        orderFilter()
    }

    private fun doCommit() {
        // An empty selection only shows a toast and sends no request.
        if (selectedList.isEmpty()) {
            toast("请选择订单")
            return
        } else {
            // All ids go into one comma-joined value under the single "orderIds[]" key, so orders
            // 12 and 15 become "12,15"; the operation id is fixed at "1" and remarks are always
            // empty.
            val params = mapOf(
                    "orderIds[]" to selectedList.map { it.orderId }.joinToString(","),
                    "operationId" to "1",
                    "remarks" to ""
            )
            HttpCall.request(this, URLConstant.DISTRIBUTION_SAVE,
                    params,
                    object : GsonDialogHttpCallback<BaseBean>(
                            this@DeliveryMultiSelectActivity,
                            "正在提交") {
                        override fun onFailure(msg: String, errorCode: Int) {
                            super.onFailure(msg, errorCode)
                            this@DeliveryMultiSelectActivity.toast(msg)
                        }

                        override fun onSuccess(result: ResultHolder<BaseBean>) {
                            super.onSuccess(result)
                            toast("合单成功")
                            // RESULT_OK tells the activity that started this one that the merge
                            // was submitted before this screen closes.
                            setResult(Activity.RESULT_OK)
                            finish()

                        }
                    }
            )
        }
    }

    override fun _LinearLayout.initBottomLayout() {
        // The inflated bottom layout holds tv_order_select_sum, which onOrderChange writes to.
        val view = AnkoInternals.getContext(this).layoutInflater.inflate(R.layout.layout_order_select_bottom, null)
        AnkoInternals.addView(this, view)
    }

    /**
     * Counts items over the goods, gift and rebate lists of every selected order and skips any
     * list that is null. A bag adds goodsNum times each inner goodsNum: a bag with goodsNum 2
     * holding items with goodsNum 3 and 1 adds 2×3 + 2×1 = 8. A plain line with goodsNum 4 adds 4.
     * The amount is the sum of orderAmount.
     */
    fun onOrderChange() {

        var packageCount = 0
        var amount = 0.0
        for (orderBean in selectedList) {
            amount += orderBean.orderAmount
            orderBean.orderGoodsList?.forEach { goods ->
                if (goods.bag) {
                    goods.giftGoodsList.forEach { bagItem ->
                        packageCount += goods.goodsNum * bagItem.goodsNum
                    }
                } else {
                    packageCount += goods.goodsNum
                }
            }
            orderBean.giftList?.forEach { goods ->
                if (goods.bag) {
                    goods.giftGoodsList.forEach { bagItem ->
                        packageCount += goods.goodsNum * bagItem.goodsNum
                    }
                } else {
                    packageCount += goods.goodsNum
                }
            }
            orderBean.rebateGoodsList?.forEach { goods ->
                if (goods.bag) {
                    goods.giftGoodsList.forEach { bagItem ->
                        packageCount += goods.goodsNum * bagItem.goodsNum
                    }
                } else {
                    packageCount += goods.goodsNum
                }
            }
        }
        // Two decimal places are always shown, so an amount of 12.5 reads as "￥12.50".
        findViewById<TextView>(R.id.tv_order_select_sum).text = "已选：${packageCount}件  合计：${String.format("￥%.2f", amount)}元"
    }

    private fun orderFilter() {
        initDateSelect()
        // The first tap, and any tap after a failed load, fetches the states; only after a
        // successful load does a tap open the selection sheet.
        findViewById<LinearLayout>(R.id.layout_order_state).onClick {
            if (isOrderState) {
                showOrderState()
            } else {
                findViewById<TextView>(R.id.tv_orderState).hint = "数据加载中..."
                getOrderState()
            }
        }
        findViewById<LinearLayout>(R.id.layout_store_name).onClick {
            // The chosen store comes back through onActivityResult, which fills tv_storeName and
            // storeId.
            startActivityForResult<OrderManagerCustomerListActivity>(OrderManagerCustomerListActivity.REQUEST_CODE)
        }
    }

    override fun getPopHeight(): Int = dip(250)

    override fun _LinearLayout.initPopLayout() {
        val view = AnkoInternals.getContext(this).layoutInflater.inflate(R.layout.layout_order_filter, null)
        AnkoInternals.addView(this, view)
    }

    override fun grabPopData(): Map<String, String> {
        val map = HashMap<String, String>()
        // When no state is shown, "10" is sent as the state; otherwise the id last picked in
        // showOrderState is sent.
        map["orderState"] = if (findViewById<TextView>(R.id.tv_orderState).text.isNotEmpty()) state else "10"
        if (findViewById<TextView>(R.id.tv_storeName).text.isNotEmpty()) map["orderStoreId"] = storeId
        // The start date is sent as the millisecond value of that day's midnight and the end date
        // as its last millisecond, so orders from any time on the end day still fall inside the
        // range.
        if (findViewById<TextView>(R.id.tv_orderStartDate).text.isNotEmpty()) map["orderStartTime"] = chooseStartDate(startDate).toString()
        if (findViewById<TextView>(R.id.tv_orderEndDate).text.isNotEmpty()) map["orderEndTime"] = chooseEndDate(endDate).toString()
        return map
    }

    /**
     * Clearing the text views makes grabPopData leave out store and dates and fall back to state
     * "10". The picker time is also cleared, and so is the inherited param map.
     */
    override fun resetPopUI() {
        findViewById<TextView>(R.id.tv_storeName).text = ""
        findViewById<TextView>(R.id.tv_orderStartDate).text = ""
        findViewById<TextView>(R.id.tv_orderEndDate).text = ""
        findViewById<TextView>(R.id.tv_orderState).text = ""
        pvTime.setTime(null)
        param.clear()
    }

    /**
     * A success whose dataList is null leaves the loading hint in place and isOrderState false, so
     * the next tap fetches again.
     */
    private fun getOrderState() {
        findViewById<TextView>(R.id.tv_orderState).hint = "数据加载中..."
        HttpCall.request(this, URLConstant.ORDER_STATE, null, object : GsonHttpCallback<OrderStateBean>() {
            override fun onSuccess(result: ResultHolder<OrderStateBean>) {
                if (null != result.dataList) {
                    orderState = result.dataList
                    findViewById<TextView>(R.id.tv_orderState).hint = "请选择"
                    isOrderState = true
                }
            }

            override fun onFailure(msg: String, errorCode: Int) {
                findViewById<TextView>(R.id.tv_orderState).hint = "订单状态加载失败，请点击重试"
                isOrderState = false
            }
        })
    }

    /**
     * Nothing opens until the states have loaded; the sheet lists their titles in the same order
     * as orderState, so a position maps straight to an entry.
     */
    private fun showOrderState() {
        if (null != orderState) {
            AlertView("请选择", null, "取消",
                    null,
                    orderState.orEmpty().map { it.title }.toTypedArray(),
                    this, AlertView.Style.ActionSheet, object : OnItemClickListener {
                override fun onItemClick(sender: Any?, position: Int) {
                    // A position of -1 is ignored; any other position shows that entry's title and
                    // stores its id in state.
                    if (position != -1) {
                        val tv_orderState = findViewById<TextView>(R.id.tv_orderState)
                        tv_orderState.setText(orderState.orEmpty()[position].title)
                        state = orderState.orEmpty()[position].id
                    }
                }
            }).show()
        }
    }

    private fun initDateSelect() {
        // The picker starts at today and wraps its wheels around at either end.
        pvTime.setTime(Date())
        pvTime.setCyclic(true)
        pvTime.setCancelable(true)
        val tv_orderStartDate = findViewById<TextView>(R.id.tv_orderStartDate)
        val tv_orderEndDate = findViewById<TextView>(R.id.tv_orderEndDate)
        // The order-check watchers are attached here, before any date can be picked, so every
        // later pick is checked.
        compareDate(tv_orderStartDate, tv_orderEndDate)
        findViewById<LinearLayout>(R.id.layout_order_start_date).onClick {
            // An empty field opens the picker with no time; a filled field opens it at the date
            // shown.
            if (findViewById<TextView>(R.id.tv_orderStartDate).text == null ||
                    findViewById<TextView>(R.id.tv_orderStartDate).text.length == 0) {
                pvTime.setTime(null)
            } else {
                pvTime.setTime(sdf.parse(findViewById<TextView>(R.id.tv_orderStartDate).text.toString()))
            }
            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    // A null date from the picker is treated as today.
                    val date_c = date ?: Date()
                    val tv_orderStartDate = findViewById<TextView>(R.id.tv_orderStartDate)
                    val str = sdf.format(date_c)
                    tv_orderStartDate.setText(str)
                    // setText runs the watcher from compareDate right away, so reading the text
                    // back afterwards picks up any correction. For example, choosing a start later
                    // than the shown end makes the watcher copy the end date into the start field,
                    // and startDate receives that copied value.
                    startDate = tv_orderStartDate.text.toString()
                }
            })
            pvTime.show()
        }
        findViewById<LinearLayout>(R.id.layout_order_end_date).onClick {
            if (findViewById<TextView>(R.id.tv_orderEndDate).text == null ||
                    findViewById<TextView>(R.id.tv_orderEndDate).text.length == 0) {
                pvTime.setTime(null)
            } else {
                pvTime.setTime(sdf.parse(findViewById<TextView>(R.id.tv_orderEndDate).text.toString()))
            }
            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    val date_c = date ?: Date()
                    val tv_orderEndDate = findViewById<TextView>(R.id.tv_orderEndDate)
                    val str = sdf.format(date_c)
                    tv_orderEndDate.setText(str)
                    endDate = tv_orderEndDate.text.toString()
                }
            })
            pvTime.show()
        }
    }

    /**
     * Keeps start no later than end: whichever field was just changed takes the other field's
     * value when the order is wrong. Setting the text inside its own watcher runs the watcher once
     * more, and that pass stops because the two dates are now equal.
     */
    private fun compareDate(startView: TextView, endView: TextView) {
        startView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val startDateStr: String = startView.text.toString()
                val endDateStr: String = endView.text.toString()
                if (startDateStr.isNullOrBlank() || endDateStr.isNullOrBlank()) {
                    return
                } else {
                    val startDate = sdf.parse(startDateStr)
                    val endDate = sdf.parse(endDateStr)
                    if (startDate.after(endDate)) {
                        toast("结束日期早于开始日期")
                        startView.text = endDateStr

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

                val startDateStr: String = startView.text.toString()
                val endDateStr: String = endView.text.toString()
                // Mirrors the start watcher, except that here the end field is reset to the start
                // date.
                if (startDateStr.isNullOrBlank()
                        || endDateStr.isEmpty()
                        ) {
                    return
                } else {
                    val startDate = sdf.parse(startDateStr)
                    val endDate = sdf.parse(endDateStr)
                    if (startDate.after(endDate)) {
                        toast("结束日期早于开始日期")
                        endView.text = startDateStr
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
     * @param date   要转换的日期字符串
     * @param format 被转换日期的格式
     * @return 返回当日零点的毫秒值
     */
    private fun chooseStartDate(date: String, format: String = "yyyy-MM-dd"): Long {
        val calendar: Calendar = stringToCalendar(date, format)
        // Uses the default time zone from Calendar.getInstance, so "midnight" is the device's
        // local midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time.time
    }

    /**
     * @param date   要转换的日期字符串
     * @param format 被转换日期的格式
     * @return 返回当日最后一毫秒的毫秒值
     */
    private fun chooseEndDate(date: String, format: String = "yyyy-MM-dd"): Long {
        val calendar: Calendar = stringToCalendar(date, format)
        // Setting 23:59:59.999 gives the last millisecond of the parsed day in local time.
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.MILLISECOND, 999)
        return calendar.time.time
    }

    /**
     * @param date   要转换的日期字符串
     * @param format 被转换日期的格式
     * @return 返回被转换日期的日历
     */
    private fun stringToCalendar(date: String, format: String): Calendar {
        // The parse replaces the calendar's current time with the start of the parsed day.
        val c = Calendar.getInstance()
        val simpleDateFormat = SimpleDateFormat(format, Locale.CHINA)
        c.time = simpleDateFormat.parse(date)
        return c
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == OrderManagerCustomerListActivity.REQUEST_CODE) {
                // The result intent is expected to carry the chosen store under "customer"; its
                // memberId, turned into text, becomes storeId for the filter.
                val c = data?.getSerializableExtra("customer") as ChannelRelationBean
                findViewById<TextView>(R.id.tv_storeName).text = c.storeName
                storeId = c.memberId.toString()
            }else if(requestCode == ACTION_FINISH){
                // Only a RESULT_OK result reaches this branch; it reloads the list, bypassing any
                // normal refresh conditions.
                recyclerView.forceRefresh()
            }
        }
    }
}
