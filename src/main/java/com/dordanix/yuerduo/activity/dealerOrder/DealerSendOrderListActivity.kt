/*
 * Shows a paged list of dealer outbound invoices loaded from a URL constant, with a pop-up filter
 * panel for bill code, start date, end date and delivery person. onCreate adds the top-bar add
 * button, builds the shared date format and picker, then wires the two date rows. The picker
 * callbacks write each chosen date both to its text view and to startDate or endDate, and
 * grabPopData reads those fields when building the request. Text watchers keep the start date from
 * falling after the end date. A successful return from the add screen forces the list to reload.
 */
package com.dordanix.yuerduo.activity.dealerOrder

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
import com.dordanix.yuerduo.bean.OrderStateBean
import com.dordanix.yuerduo.bean.StorageOutboundInvoiceBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dorbeza.lightdialog.picker.TimePickerView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.layout_dealer_send_order_filter.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.include
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import org.jetbrains.anko._LinearLayout

/**
 * 经销商：发货单列表
 */

class DealerSendOrderListActivity : CommonListActivity<StorageOutboundInvoiceBean>() {
    lateinit var sdf: SimpleDateFormat

    lateinit var pvTime: TimePickerView
    /**
     * Set on the first grabPopData call, so that startDate and endDate are given a value before
     * they are read; until then they are only set if a picker callback or resetPopUI ran.
     */
    var inited = false

    private var isOrderState = false

    private var orderState: List<OrderStateBean>? = null

    var orderType = 0

    lateinit var state: String

    lateinit var customerId: String
    lateinit var startDate: String
    lateinit var endDate: String

    override fun getPaging() = true

    override val hasSplitLine = true

    override fun getTitle_2(): String {
        return "我的发货单"
    }

    override fun getUrl(): String {
        return URLConstant.GET_DEAlER_OUTBOUND_INVOICE_LIST
    }

    override fun getAdapter(): CommonDataListAdapter<StorageOutboundInvoiceBean, out RecyclerView.ViewHolder> {
        return DealerSendOrderListAdapter(this) as CommonDataListAdapter<StorageOutboundInvoiceBean, out RecyclerView.ViewHolder>
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val topBarRightButton = findViewById<TextView>(R.id.topBar_right_button)
        topBarRightButton.text = "新增"
        topBarRightButton.visibility = View.VISIBLE
        topBarRightButton.onClick {
            // Uses TYPE_ADD as the request code so that onActivityResult can reload the list after
            // a new invoice is saved.
            startActivityForResult<DealerSendOrderAddActivity>(TYPE_ADD)
        }



        sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)

        // Must run after pvTime is created, because initDateSelect configures and uses the picker.
        orderFilter()

    }

    override fun initParam() {

    }


    private fun orderFilter() {
        initDateSelect()
    }

    override fun getPopHeight(): Int {
        return dip(250)
    }

    override fun _LinearLayout.initPopLayout() {
        include<View>(R.layout.layout_dealer_send_order_filter)

    }

    override fun grabPopData(): Map<String, String> {
        if (!inited) {
            inited = true
            // The lateinit date fields default to today's date in yyyy-MM-dd form, so reading them
            // below cannot throw.
            sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            startDate = sdf.format(Date())
            endDate = sdf.format(Date())

        }

        val params = HashMap<String, String>()
        if (!tv_billcode.text.isNullOrEmpty()) params["ladingBillCode"] = tv_billcode.text.toString()
        // A date is sent only when its view shows text, but the value sent comes from the field,
        // which the picker callback and resetPopUI keep equal to the view.
        if (!tv_orderStartDate.text.isNullOrEmpty()) {
            params["billtimestart"] = startDate
        }
        if (!tv_orderEndDate.text.isNullOrEmpty()) {
            params["billtimeend"] = endDate
        }
        if (!tv_deliveryPerson.text.isNullOrEmpty()) params["deliveryPerson"] = tv_deliveryPerson.text.toString()


        return params
    }


    override fun resetPopUI() {
        startDate = sdf.format(Date())
        endDate = sdf.format(Date())
        tv_billcode.setText("")

        // The start view is cleared first so that setting the end view next finds a blank start,
        // and its watcher makes no comparison; the start is then set to the same day, so no
        // correction fires and both views show today.
        tv_orderStartDate.setText("")

        tv_orderEndDate.setText(endDate)

        tv_orderStartDate.setText(startDate)

        tv_deliveryPerson.setText("")

        pvTime.setTime(null)
        // Empties the inherited parameter map so that old filter values are not sent with the next
        // request.
        param.clear()
    }

    private fun initDateSelect() {
        pvTime.setTime(Date())
        pvTime.setCyclic(true)
        pvTime.setCancelable(true)
        val dateStart = tv_orderStartDate
        val dateEnd = tv_orderEndDate
        // The watchers are added before any click handler can change a date view, so every later
        // change is checked.
        compareDate(dateStart, dateEnd)

        layout_order_start_date.onClick {

            // The picker opens on the date already shown, or is given null when the view is empty.
            if (!tv_orderStartDate.text.isNullOrEmpty()) {
                pvTime.setTime(sdf.parse(tv_orderStartDate.text.toString()))
            } else {
                pvTime.setTime(null)
            }

            // One picker serves both rows, so each click replaces the listener; only the listener
            // set by the most recent click receives the chosen date.
            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    // A null date from the picker falls back to today.
                    val dateStr = sdf.format(date ?: Date())
                    tv_orderStartDate.text = dateStr
                    startDate = tv_orderStartDate.text.toString()
                }

            })

            pvTime.show()
        }
        layout_order_end_date.onClick {

            if (!tv_orderEndDate.text.isNullOrEmpty()) {
                pvTime.setTime(sdf.parse(tv_orderEndDate.text.toString()))
            } else {
                pvTime.setTime(null)
            }
            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {

                    val dateStr = sdf.format(date ?: Date())
                    tv_orderEndDate.text = dateStr
                    endDate = tv_orderEndDate.text.toString()
                }
            })

            pvTime.show()
        }
    }

    /**
     * 比较日期
     */
    private fun compareDate(startView: TextView, endView: TextView) {
        startView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val startTime = startView.text.toString()
                val endTime = endView.text.toString()

                if (startTime.isBlank() || endTime.isBlank()) {

                } else {
                    // Example: if start is the 10th and end is the 5th, start is reset to the 5th.
                    // The reset fires this watcher again, but the two dates are then equal, so
                    // after() is false and the loop stops.
                    if (sdf.parse(startTime).after(sdf.parse(endTime))) {
                        toast("结束日期早于开始日期")
                        startView.setText(endTime)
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
                val startTime = startView.text.toString()
                val endTime = endView.text.toString()

                if (startTime.isBlank() || endTime.isNullOrEmpty()) {

                } else {
                    // Mirrors the start check: if the end is set to the 5th while start is the
                    // 10th, the end is reset to the 10th.
                    if (sdf.parse(startTime).after(sdf.parse(endTime))) {
                        toast("结束日期早于开始日期")
                        endView.setText(startTime)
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
     * 获得选择的开始时间
     */
    private fun chooseStartDate(date: String, format: String = "yyyy-MM-dd"): Long {
        // Returns the epoch milliseconds of 00:00:00.000 on the given day, in the default time
        // zone.
        var calendar = stringToCalendar(date, format);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.time.time
    }

    /**
     * 获得选择的结束时间
     */
    private fun chooseEndDate(date: String, format: String = "yyyy-MM-dd"): Long {
        // Returns the epoch milliseconds of 23:59:59.999 on the given day, so that a range ending
        // on that day covers all of it.
        var calendar = stringToCalendar(date, format);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.time.time
    }

    /**
     * string转Calendar
     */
    private fun stringToCalendar(date: String, format: String): Calendar {
        val c = Calendar.getInstance()
        // A local format with the CHINA locale and the caller's pattern; it hides the sdf field
        // inside this method.
        val sdf = SimpleDateFormat(format, Locale.CHINA)
        c.time = sdf.parse(date)
        return c
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK for ACTION_FINISH or TYPE_ADD reloads the list; any other request code,
        // including CHOOSE_CUSTOMER, is ignored here.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                ACTION_FINISH,
                TYPE_ADD -> {
                    recyclerView.forceRefresh()
                }
            }
        }

    }

    /**
     * Request codes that tie startActivityForResult calls to the branches in onActivityResult.
     */
    companion object {
        val ACTION_FINISH = 10020
        val TYPE_ADD = 10010
        val CHOOSE_CUSTOMER = 10030
    }
}
