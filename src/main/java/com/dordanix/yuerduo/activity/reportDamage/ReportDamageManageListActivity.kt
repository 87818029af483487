/*
 * Shows a paged list of damage-report orders for review, fetched from the manage-list endpoint
 * with status 1 by default, plus a filter pop-up for store, date range and order state. The base
 * list activity drives loading and paging, and this class supplies the URL, adapter, first query
 * parameters, pop-up layout and the filter map. One date picker serves both date rows, and each
 * tap re-binds its select listener so the chosen date goes to the row that opened it. Text
 * watchers keep the start date from passing the end date, and results from other screens set the
 * store filter or refresh the list.
 */
package com.dordanix.yuerduo.activity.reportDamage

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
import com.dordanix.yuerduo.activity.transferOrder.TransferCustomerChooseActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.ReportDamageOrderBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.picker.TimePickerView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.layout_report_damage_order_list_filter.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.include
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import org.jetbrains.anko._LinearLayout

class ReportDamageManageListActivity : CommonListActivity<ReportDamageOrderBean>() {
    /**
     * 日期选择器
     */
    lateinit var pvTime: TimePickerView
    /**
     * Date strings in yyyy-MM-dd form, sent as startTime and endTime; they are set by the picker
     * or by resetPopUI.
     */
    lateinit var startDate: String
    lateinit var endDate: String
    /**
     * Numeric key of the chosen order state, as text, e.g. "3" when 已确认 is picked.
     */
    lateinit var state: String
    /**
     * Taken from the chosen customer's channelid in onActivityResult and sent as customerId.
     */
    lateinit var channelId: String
    lateinit var type: String

    lateinit var sdf: SimpleDateFormat
    /**
     * Guards a one-time rebuild of sdf on the first grabPopData call.
     */
    var inited = false

    override fun getPaging(): Boolean = true

    override val hasSplitLine: Boolean
        get() = true

    override fun getTitle_2(): String = "报损单审核"

    override fun getAdapter(): CommonDataListAdapter<ReportDamageOrderBean, out RecyclerView.ViewHolder> {
        return ReportDamageManageListAdapter(this)
    }

    override fun getUrl(): String = URLConstant.REPORT_LOSS_ORDER_MANAGE_LIST


    override fun initParam() {
        // Default query asks for status 1, the first entry (待审核) in the state map of
        // showOrderState.
        param.put("status", "1")
    }

    /**
     * 初始化筛选查询popUI
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (findViewById(R.id.topBar_right_button) as TextView).visibility = View.GONE
        sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // Created before orderFilter runs, because initDateSelect configures this picker at once.
        pvTime = TimePickerView(this@ReportDamageManageListActivity, TimePickerView.Type.YEAR_MONTH_DAY)
        orderFilter()
    }


    private fun orderFilter() {
        initDateSelect()
        //订单状态
        layout_order_state.onClick {
            showOrderState()
        }
        //门店名称
        layout_store_name.onClick {
            // The chosen customer comes back through onActivityResult under this same request
            // code.
            startActivityForResult<TransferCustomerChooseActivity>(TransferCustomerChooseActivity.REQUEST_CODE_OUT)
        }
    }

    /**
     * 250 dp converted to pixels for the pop-up height.
     */
    override fun getPopHeight(): Int = dip(250)

    override fun _LinearLayout.initPopLayout() {
        include<View>(R.layout.layout_report_damage_order_list_filter)
    }

    override fun grabPopData(): Map<String, String> {
        if (!inited) {
            inited = true
            sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        }
        val params = HashMap<String, String>()
        //门店名称
        if (tv_storeName.text.isNotEmpty()) {
            params.put("customerId", channelId)
        }
        //订单日期 --订单开始日期
        if (tv_orderStartDate.text.isNotEmpty()) {
            params.put("startTime", startDate)
        }
        //订单日期 --订单结束日期
        if (tv_orderEndDate.text.isNotEmpty()) {
            params.put("endTime", endDate)
        }
        //订单状态
        if (tv_orderState.text.isNotEmpty()) {
            params.put("status", state)
        }
        return params
    }

    override fun resetPopUI() {
        // Both dates reset to today, formatted with sdf, so the date range is never left blank
        // after a reset.
        startDate = sdf.format(Date())
        endDate = sdf.format(Date())
        tv_storeName.setText("")
        tv_orderStartDate.setText(startDate)
        tv_orderEndDate.setText(endDate)
        tv_orderState.setText("")
        // Null clears the picker's preset date.
        pvTime.setTime(null)
        // Clears the base list's query parameters, including the status set in initParam.
        param.clear()

    }

    /*******************************公用方法*********************************/

    /**
     * 订单状态选择
     */
    private fun showOrderState() {
        // mapOf keeps insertion order, so the value and key arrays line up by index: position 2
        // gives "已确认" and key 3.
        val orderState = mapOf(1 to "待审核", 2 to "待确认", 3 to "已确认", 4 to "已取消", 5 to "已驳回", 6 to "已冲红")
        val listValues = orderState.values.toTypedArray()
        val listKeys = orderState.keys.toTypedArray()
        AlertView("请选择", null, "取消", null, listValues,
                this, AlertView.Style.ActionSheet) { `object`, position ->
            if (position != -1) {
                tv_orderState.text = listValues[position]
                state = listKeys[position].toString()
            }
        }.show()
    }

    /**
     * 选择日期
     */
    private fun initDateSelect() {
        pvTime.setTime(Date())
        pvTime.setCyclic(true)
        pvTime.setCancelable(true)
        //设置日期不能早于开始日期
        compareDate(tv_orderStartDate, tv_orderEndDate)
        //选择开始日期
        layout_order_start_date.onClick {
            if (tv_orderStartDate.text.isNotEmpty()) {
                // The picker opens on the date the row already shows.
                pvTime.setTime(sdf.parse(tv_orderStartDate.text.toString()))
            } else {
                pvTime.setTime(null)
            }
            // The listener is replaced on each tap, so the shared picker writes to the start row;
            // a null date falls back to today.
            pvTime.setOnTimeSelectListener { date ->
                val date = sdf.format(date ?: Date())
                tv_orderStartDate.text = date
                startDate = tv_orderStartDate.text.toString()
            }
            pvTime.show()
        }

        //选择结束日期
        layout_order_end_date.onClick {
            if (tv_orderEndDate.text.isNotEmpty()) {
                pvTime.setTime(sdf.parse(tv_orderEndDate.text.toString()))
            } else {
                pvTime.setTime(null)
            }
            // Same re-binding as the start row, this time aimed at the end row and endDate.
            pvTime.setOnTimeSelectListener { date ->
                val date = sdf.format(date ?: Date())
                tv_orderEndDate.text = date
                endDate = tv_orderEndDate.text.toString()
            }
            pvTime.show()
        }
    }


    /**
     * 判断开始时间比结束时间早
     */
    private fun compareDate(startView: TextView, endView: TextView) {
        startView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(able: Editable?) {
                val startDateString = startView.text.toString()
                val endDateString = endView.text.toString()
                // If either side is blank the check is skipped, so a half-filled range is left
                // alone.
                if (startDateString.isBlank() or endDateString.isBlank()) {
                    return
                }
                val startDate = sdf.parse(startDateString)
                val endDate = sdf.parse(endDateString)
                if (startDate.after(endDate)) {
                    toast("结束日期早于开始日期")
                    // The start is pulled back to the end date, so the range becomes one day;
                    // setting the text fires the watchers again, but the dates are then equal,
                    // after() is false and the loop stops.
                    startView.text = endDateString
                }
            }
        })
        endView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                val startDateString = startView.text.toString()
                val endDateString = endView.text.toString()
                if (startDateString.isBlank() or endDateString.isEmpty()) {
                    return
                }
                val startDate = sdf.parse(startDateString)
                val endDate = sdf.parse(endDateString)
                if (startDate.after(endDate)) {
                    toast("结束日期早于开始日期")
                    // Mirror of the start watcher: a start later than the end pushes the end
                    // forward to the start date.
                    endView.text = startDateString
                }
            }
        })
    }

    /**
     * 设置开始日期为00:00:00
     * @param formatType yyyy-MM-dd
     */
    private fun chooseStartDate(date: String, formatType: String = "yyyy-MM-dd"): Long {
        // Parses the string and zeroes the time fields, giving epoch millis for local midnight at
        // the start of that day.
        val c = stringToCalendar(date, formatType)
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        return c.getTime().getTime()

    }

    /**
     * 设置结束日期为23:59:59
     * @param formatType yyyy-MM-dd
     */
    private fun chooseEndDate(date: String, formatType: String = "yyyy-MM-dd"): Long {
        // Sets the time to 23:59:59.999, so on a day without a clock shift the end value is the
        // start value plus 86,399,999 ms.
        val c = stringToCalendar(date, formatType)
        c.set(Calendar.HOUR_OF_DAY, 23)
        c.set(Calendar.MINUTE, 59)
        c.set(Calendar.SECOND, 59)
        c.set(Calendar.MILLISECOND, 999)
        return c.getTime().getTime()
    }


    private fun stringToCalendar(date: String, formatType: String): Calendar {
        val c = Calendar.getInstance()
        // Parses with Locale.CHINA, while sdf uses the device's default locale.
        val simpleDateFormat = SimpleDateFormat(formatType, Locale.CHINA)
        c.time = simpleDateFormat.parse(date)

        return c
    }

    /**
     * 接收其他页面返回的信息
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results are handled; a cancelled chooser leaves the filter as it was.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                TransferCustomerChooseActivity.REQUEST_CODE_OUT -> {
                    // The "customer" extra is cast to ChannelRelationBean; its name fills the
                    // label and its channelid feeds grabPopData.
                    val customer = data?.getSerializableExtra("customer") as ChannelRelationBean
                    tv_storeName.text = customer.channelCompanyName
                    channelId = customer.channelid.toString()
                }
                // Either request code forces the list to reload from the first page.
                ACTION_FINISH, ReportDamageListActivity.TYPE_ADD -> {
                    //刷新
                    recyclerView.forceRefresh()
                }
            }
        }
    }

    companion object {
        /**
         * Request codes; ACTION_FINISH is among the codes that trigger a refresh in
         * onActivityResult.
         */
        val TYPE_ADD = 10011
        val ACTION_FINISH = 10021
    }
}
