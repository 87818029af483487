/*
 * Shows a paged list of orders that the user can tick and then approve together in one request. A
 * footer shows a running count of items and a total amount, and a pop-up filter panel narrows the
 * list by order state, store and date range. The state options are fetched from the server on the
 * first tap. Both date rows share one picker, and the store row opens a customer list whose answer
 * comes back through onActivityResult. The filter values chosen are stored in lateinit fields, and
 * grabPopData reads a field only when its matching TextView shows text. A successful approval
 * returns RESULT_OK and closes the screen.
 */
package com.dordanix.yuerduo.activity.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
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
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.include
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class OrderManagerMultiSelectActivity : CommonListActivity<OrderBean>() {
    /**
     * Orders currently ticked. doCommit sends their ids, and onOrderChange rebuilds the footer
     * totals from this list each time it is called.
     */
    val selectedList = arrayListOf<OrderBean>()
    private var orderState: List<OrderStateBean>? = null
    /**
     * True only after a state load that returned a non-null list. It decides whether tapping the
     * state row opens the picker sheet or starts another load.
     */
    private var isOrderState = false
    /**
     * This field and storeId, startDate and endDate are assigned only when the user picks a value.
     * The empty-text checks in grabPopData keep them from being read before that.
     */
    lateinit var state: String
    /**
     * One picker serves both date rows. Each row replaces the select listener before showing it,
     * so a chosen date goes only to the row that was tapped last.
     */
    lateinit var pvTime: TimePickerView
    lateinit var sdf: SimpleDateFormat
    lateinit var startDate: String
    lateinit var endDate: String
    lateinit var storeId: String
    override fun getUrl(): String {
        return URLConstant.ORDER_MANAGER_LIST
    }

    override fun getTitle_2(): String {
        return "批量审核"
    }

    override fun getAdapter(): CommonDataListAdapter<OrderBean, out RecyclerView.ViewHolder> {
        return OrderManagerMultiSelectAdapter(this)
    }

    override fun getPaging() = true

    override val hasSplitLine = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Day-level pattern used both to write and to read the date fields. Its text must match
        // the default format that stringToCalendar parses.
        sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        pvTime = TimePickerView(this@OrderManagerMultiSelectActivity, TimePickerView.Type.YEAR_MONTH_DAY)
        findViewById<TextView>(R.id.topBar_right_button).text = "确定"
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).onClick {
            doCommit()
        }
        orderFilter()
    }

    private fun doCommit() {
        if (selectedList.isEmpty()) {
            toast("请选择订单")
            return
        }
        // All ids are joined into one comma string under a single key, so ids 5 and 9 become
        // "5,9". The operation id is fixed at "1" and the remarks are sent empty.
        val param = mapOf<String, String>("orderIds[]" to selectedList.map { it.orderId }.joinToString(separator = ","), "operationId" to "1", "remarks" to "")
        HttpCall.request(this, URLConstant.ORDER_EXAMINE_LIST, param, object : GsonDialogHttpCallback<BaseBean>(this, "正在提交") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("审核成功")
                // RESULT_OK tells the calling screen that orders were approved before this one
                // closes.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

    }

    override fun _LinearLayout.initBottomLayout() {
        include<View>(R.layout.layout_order_select_bottom)
    }

    /**
     * 订单选中改变
     */
    fun onOrderChange() {
        // Counts items across the order goods, gift and rebate lists of every selected order. A
        // bag counts its own goodsNum times each inner item's goodsNum. For example, a bag of 2
        // holding inner items of 3 and 1 gives 2*3+2*1=8, and a plain item of 4 then brings the
        // total to 12.
        val count: Int
        var amount = 0.0
        // amount is added to as a side effect inside map. map runs eagerly, so the total is
        // complete before the text is set.
        count = selectedList.map {
            var number = 0
            amount += it.orderAmount
            // 计算产品的数量
            it.orderGoodsList?.forEach { goods ->
                if (goods.bag) {
                    goods.giftGoodsList.forEach { bagItem ->
                        number += goods.goodsNum * bagItem.goodsNum

                    }
                } else {
                    number += goods.goodsNum
                }
            }
            it.giftList?.forEach { goods ->
                if (goods.bag) {
                    goods.giftGoodsList.forEach { bagItem ->
                        number += goods.goodsNum * bagItem.goodsNum

                    }
                } else {
                    number += goods.goodsNum
                }
            }
            // 计算返利产品的数量
            it.rebateGoodsList?.forEach { goods ->
                if (goods.bag) {
                    goods.giftGoodsList.forEach { bagItem ->
                        number += goods.goodsNum * bagItem.goodsNum

                    }
                } else {
                    number += goods.goodsNum
                }
            }

            number
        }.sum()

        // The amount is shown with two decimals, so 12.5 is shown as "￥12.50".
        findViewById<TextView>(R.id.tv_order_select_sum).text = "已选：${count}件  合计：${String.format("￥%.2f", amount)}元"
    }


    private fun orderFilter() {
        initDateSelect()
        // 订单状态选择
        findViewById<LinearLayout>(R.id.layout_order_state).onClick {
            // The first tap only starts the load. The sheet opens on a later tap, once
            // isOrderState has become true.
            if (isOrderState) {
                showOrderState()
            } else {
                findViewById<TextView>(R.id.tv_orderState).hint = "数据加载中..."
                getOrderState()
            }
        }
        // 选择门店
        this.findViewById<LinearLayout>(R.id.layout_store_name).onClick {
            // The chosen customer comes back in onActivityResult under this same request code.
            startActivityForResult<OrderManagerCustomerListActivity>(OrderManagerCustomerListActivity.REQUEST_CODE)
        }
    }

    override fun getPopHeight(): Int = dip(250)

    override fun _LinearLayout.initPopLayout() {
        include<View>(R.layout.layout_order_filter)
    }

    // 订单审核状态
    override fun grabPopData(): MutableMap<String, String> {
        val map = HashMap<String, String>()
        // When no state has been picked, the fixed value "10" is sent in its place.
        map["orderState"] = if (findViewById<TextView>(R.id.tv_orderState).text.isNotEmpty()) state else "10"
        if (findViewById<TextView>(R.id.tv_storeName).text.isNotEmpty()) map["orderStoreId"] = storeId
        // The start date is widened to local midnight and the end date to 23:59:59.999, both as
        // epoch millis. A range whose start and end are the same day therefore covers that whole
        // day.
        if (findViewById<TextView>(R.id.tv_orderStartDate).text.isNotEmpty()) map["orderStartTime"] = chooseStartDate(startDate).toString()
        if (findViewById<TextView>(R.id.tv_orderEndDate).text.isNotEmpty()) map["orderEndTime"] = chooseEndDate(endDate).toString()
        return map
    }

    /**
     * Only the visible texts and the picker time are cleared. The lateinit values keep their old
     * contents, but grabPopData ignores them while the texts are empty.
     */
    override fun resetPopUI() {
        findViewById<TextView>(R.id.tv_storeName).text = ""
        findViewById<TextView>(R.id.tv_orderStartDate).text = ""
        findViewById<TextView>(R.id.tv_orderEndDate).text = ""
        findViewById<TextView>(R.id.tv_orderState).text = ""
        pvTime.setTime(null)
        param.clear()
    }

    private fun getOrderState() {
        findViewById<TextView>(R.id.tv_orderState).hint = "数据加载中..."
        HttpCall.request(this, URLConstant.ORDER_STATE, null, object : GsonHttpCallback<OrderStateBean>() {
            override fun onSuccess(result: ResultHolder<OrderStateBean>) {
                // If dataList is null, the hint keeps its loading text and the flag stays false,
                // so the next tap tries the load again.
                if (result.dataList != null) {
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

    private fun showOrderState() {
        if (orderState != null) {
            // The titles are listed in orderState order, so a sheet index maps straight back to
            // the same entry for both title and id.
            var stateArr = orderState.orEmpty().map {
                it.title
            }.toTypedArray()
            val alert = AlertView("请选择", null, "取消", null,
                    stateArr, this@OrderManagerMultiSelectActivity, AlertView.Style.ActionSheet, OnItemClickListener { _, index ->
                if (index != -1) {
                    findViewById<TextView>(R.id.tv_orderState).text = orderState.orEmpty()[index].title
                    state = orderState.orEmpty()[index].id
                }
            })
            alert.show()
        }
    }

    // 选择日期
    private fun initDateSelect() {
        // The picker starts on today. Each row's tap then moves it to that row's current date, or
        // clears it.
        pvTime.setTime(Date())
        pvTime.setCyclic(true)
        pvTime.setCancelable(true)
        val startView = findViewById<TextView>(R.id.tv_orderStartDate)
        val endView = findViewById<TextView>(R.id.tv_orderEndDate)
        compareDate(startView, endView)
        findViewById<LinearLayout>(R.id.layout_order_start_date).onClick {
            startView.text.let {
                if (it != null && it.length != 0) {
                    pvTime.setTime(sdf.parse(startView.text!!.toString()))
                } else {
                    pvTime.setTime(null)
                }
            }
            pvTime.setOnTimeSelectListener(TimePickerView.OnTimeSelectListener { date ->
                val dateString = sdf.format(date ?: Date())
                startView.text = dateString
                // The lateinit value is read back from the view, so it always holds the
                // sdf-formatted text.
                startDate = startView.text.toString()
            })
            pvTime.show()
        }
        findViewById<LinearLayout>(R.id.layout_order_end_date).onClick {
            endView.text.let {
                if (it != null && it.length != 0) {
                    pvTime.setTime(sdf.parse(endView.text!!.toString()))
                } else {
                    pvTime.setTime(null)
                }
            }
            pvTime.setOnTimeSelectListener(TimePickerView.OnTimeSelectListener { date ->
                val dateString = sdf.format(date ?: Date())
                endView.text = dateString
                endDate = endView.text.toString()
            })
            pvTime.show()
        }
    }

    private fun compareDate(startView: TextView, endView: TextView) {
        // When the start date lands after the end date, the start is overwritten with the end
        // date. That change fires this watcher again, but the two dates are now equal, after() is
        // false, and so nothing further happens.
        startView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                val s1 = startView.text.toString()
                val s2 = endView.text.toString()
                if (s1.isNotBlank() && s2.isNotBlank()) {
                    val startTime = sdf.parse(s1)
                    val endTime = sdf.parse(s2)
                    if (startTime.after(endTime)) {
                        toast("结束日期早于开始日期")
                        startView.text = s2
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        // This is the mirror check for the end field. An end date earlier than the start is
        // replaced by the start date.
        endView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                val s1 = startView.text.toString()
                val s2 = endView.text.toString()
                if (s1.isNotBlank() && s2.isNotEmpty()) {
                    val startTime = sdf.parse(s1)
                    val endTime = sdf.parse(s2)
                    if (startTime.after(endTime)) {
                        toast("结束日期早于开始日期")
                        endView.text = s1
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
     * Calendar.getInstance() uses the device's default time zone, so the millis returned depend on
     * it.
     */
    private fun chooseStartDate(date: String, format: String = "yyyy-MM-dd"): Long {
        val calendar = stringToCalendar(date, format)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.getTime().getTime()
    }

    /**
     * Sets the time to the last millisecond of the day, so an inclusive end bound takes in orders
     * from late that day.
     */
    private fun chooseEndDate(date: String, format: String = "yyyy-MM-dd"): Long {
        val calendar = stringToCalendar(date, format)
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)
        return calendar.getTime().getTime()
    }

    /**
     * A new formatter is built for each call, using the given pattern. Text that does not match
     * the pattern makes parse throw, but the date fields are only ever filled by sdf.format.
     */
    private fun stringToCalendar(date: String, format: String): Calendar {
        val c = Calendar.getInstance()
        val sdf = SimpleDateFormat(format, Locale.CHINA)
        c.setTime(sdf.parse(date))
        return c
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == OrderManagerCustomerListActivity.REQUEST_CODE) {
                // The picked customer arrives as a serializable extra under "customer". Its name
                // is shown in the store row and its memberId becomes storeId.
                val customer = data?.getSerializableExtra("customer") as ChannelRelationBean
                findViewById<TextView>(R.id.tv_storeName).text = customer.storeName
                storeId = customer.memberId.toString()
            } else if (requestCode == ACTION_FINISH) {
                // A RESULT_OK under ACTION_FINISH forces the list to reload.
                recyclerView.forceRefresh()
            }
        }
    }


    companion object {
        /**
         * This is the request code that onActivityResult checks before refreshing the list.
         */
        val ACTION_FINISH = 10060
    }

}
