/*
 * Shows a paged list of report-damage orders loaded from REPORT_LOSS_ORDER_LIST, and lets the user
 * narrow it with a filter panel for store, start date, end date and order status. onCreate adds a
 * top-bar button that opens the add screen, builds the shared date formatter and picker, and then
 * wires the filter rows through orderFilter. Each choice from the date picker, the status action
 * sheet or TransferCustomerChooseActivity writes both a visible TextView and a backing field.
 * grabPopData then sends each field only while its TextView shows text. onActivityResult receives
 * the chosen store and forces the list to refresh after the add screen or an ACTION_FINISH result
 * returns OK.
 */
package com.dordanix.yuerduo.activity.reportDamage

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
import com.dordanix.yuerduo.activity.transferOrder.TransferCustomerChooseActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.ReportDamageOrderBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.lightdialog.picker.TimePickerView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import org.jetbrains.anko.dip
import org.jetbrains.anko.include
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import org.jetbrains.anko._LinearLayout

class ReportDamageListActivity : CommonListActivity<ReportDamageOrderBean>() {
    lateinit var sdf: SimpleDateFormat
    lateinit var pvTime: TimePickerView
    /**
     * Stays false until grabPopData first runs. That first call seeds startDate and endDate with
     * today's date before it reads them.
     */
    var inited = false
    /**
     * These are the backing values for the filter. Each is written together with its TextView.
     * state holds the status key as text, and channelId holds the chosen store's channelid.
     */
    lateinit var startDate: String
    lateinit var endDate: String
    lateinit var type: String
    lateinit var state: String
    lateinit var channelId: String

    override fun getUrl(): String = URLConstant.REPORT_LOSS_ORDER_LIST
    override fun getPaging() = true
    override fun getTitle_2(): String = "我的报损单"
    override fun getAdapter(): CommonDataListAdapter<ReportDamageOrderBean, out RecyclerView.ViewHolder> = ReportDamageListAdapter(this)
    override fun initParam() {

    }
    override val hasSplitLine = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (findViewById(R.id.topBar_right_button) as TextView).text = "新增"
        (findViewById(R.id.topBar_right_button) as TextView).visibility = View.VISIBLE
        (findViewById(R.id.topBar_right_button) as TextView).onClick {
            // Launching with TYPE_ADD lets onActivityResult refresh the list when the add screen
            // returns RESULT_OK.
            startActivityForResult<ReportDamageOrderAddActivity>(TYPE_ADD)
        }
        // The formatter and picker must exist before orderFilter runs, because initDateSelect
        // calls pvTime.setTime at once and its listeners use sdf.
        sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        orderFilter()
    }

    private fun orderFilter() {
        initDateSelect()
        (findViewById(R.id.layout_order_state) as LinearLayout).onClick {
            showOrderState()
        }
        (findViewById(R.id.layout_store_name) as LinearLayout).onClick {
            // The chosen store comes back to onActivityResult under REQUEST_CODE_OUT in the
            // "customer" extra.
            startActivityForResult<TransferCustomerChooseActivity>(TransferCustomerChooseActivity.REQUEST_CODE_OUT)

        }

    }

    /**
     * The popup is a fixed 250dp tall, converted to pixels for the screen density.
     */
    override fun getPopHeight() = dip(250)
    override fun _LinearLayout.initPopLayout() {
        include<View>(R.layout.layout_report_damage_order_list_filter)
    }

    override fun grabPopData(): Map<String, String> {
        // On the first call only, both date fields and their TextViews are set to today's date, so
        // a date range is present from the start.
        if (!inited) {
            inited = true
            sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            startDate = sdf.format(Date())
            endDate = sdf.format(Date())
            (findViewById(R.id.tv_orderStartDate) as TextView).text = startDate
            (findViewById(R.id.tv_orderEndDate) as TextView).text = endDate
        }
        // A key is added only when its TextView is non-empty. Clearing the store or status text
        // therefore drops customerId or status, even though the backing field keeps its old value.
        val map = HashMap<String, String>()
        if ((findViewById(R.id.tv_storeName) as TextView).text.isNullOrEmpty().not()) {
            map.put("customerId", channelId)
        }
        if ((findViewById(R.id.tv_orderStartDate) as TextView).text.isNullOrEmpty().not()) {
            map.put("startTime", startDate)
        }
        if ((findViewById(R.id.tv_orderEndDate) as TextView).text.isNullOrEmpty().not()) {
            map.put("endTime", endDate)
        }
        if ((findViewById(R.id.tv_orderState) as TextView).text.isNullOrEmpty().not()) {
            map.put("status", state)
        }
        return map

    }

    override fun resetPopUI() {
        // Dates go back to today, while the store and status texts are emptied. After this,
        // grabPopData sends only the two dates.
        startDate = sdf.format(Date())
        endDate = sdf.format(Date())
        (findViewById(R.id.tv_storeName) as TextView).text = ""
        (findViewById(R.id.tv_orderStartDate) as TextView).text = startDate
        (findViewById(R.id.tv_orderEndDate) as TextView).text = endDate
        (findViewById(R.id.tv_orderState) as TextView).text = ""
        pvTime.setTime(null)
        param.clear()
    }

    /**
     * 订单状态
     */
    private fun showOrderState() {
        // The keys are the status codes sent to the server. mapOf keeps insertion order, so
        // listValues[i] and listKeys[i] describe the same status.
        val map = mapOf(1 to "待审核", 2 to "待确认", 3 to "已确认", 4 to "已取消", 5 to "已驳回", 6 to "已冲红")

        val listValues = map.values.toTypedArray()
        val listKeys = map.keys.toTypedArray()

        AlertView("请选择", null, "取消", null, listValues, this, AlertView.Style.ActionSheet, object : OnItemClickListener {
            override fun onItemClick(o: Any, position: Int) {
                // A position of -1 returns early and leaves the current status unchanged.
                if (position == -1) {
                    return
                }
                (findViewById(R.id.tv_orderState) as TextView).text = listValues[position]
                // The key is stored as text; picking the third entry, for example, stores "3".
                state = listKeys[position].toString()
            }
        }).show()

    }


    private fun initDateSelect() {
        pvTime.setTime(Date())
        pvTime.setCyclic(true)
        pvTime.setCancelable(true)
        //起始时间
        val startDateView = findViewById(R.id.tv_orderStartDate) as TextView
        //结束时间
        val endDateView = findViewById(R.id.tv_orderEndDate) as TextView
        // The watchers are installed before any click handler, so every later change to either
        // date field is checked against the other.
        compareDate(startDateView, endDateView)
        (findViewById(R.id.layout_order_start_date) as LinearLayout).onClick {
            // The picker opens on the date already shown. If the field is empty, it opens with no
            // preset time.
            if (startDateView.text.isNullOrEmpty().not()) {
                pvTime.setTime(sdf.parse(startDateView.text.toString()))
            } else {
                pvTime.setTime(null)
            }
            // pvTime is shared by both date rows, so each click replaces the select listener. The
            // picker then writes only into the field that opened it.
            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    // If the picker returns null, today's date is used instead.
                    val ss = sdf.format(date ?: Date())
                    startDateView.text = ss
                    this@ReportDamageListActivity.startDate = startDateView.text.toString()

                }
            })
            pvTime.show()

        }
        (findViewById(R.id.layout_order_end_date) as LinearLayout).onClick {

            if (endDateView.text.isNullOrEmpty().not()) {
                pvTime.setTime(sdf.parse(endDateView.text.toString()))
            } else {
                pvTime.setTime(null)
            }
            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    val ss = sdf.format(date ?: Date())
                    endDateView.text = ss
                    this@ReportDamageListActivity.endDate = endDateView.text.toString()
                }
            })
            pvTime.show()
        }
    }

    /**
     * Keeps the start date from being later than the end date. Whichever field was just edited is
     * pulled back to match the other one.
     */
    private fun compareDate(mStartTime: TextView, mEndTime: TextView) {
        mStartTime.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                val sDate = mStartTime.text.toString()
                val eDate = mEndTime.text.toString()
                // Both fields must hold text before they are parsed. When either is blank, no
                // comparison is made.
                if (sDate.isNullOrBlank() || eDate.isNullOrBlank()) {
                    return
                }
                val parse = sdf.parse(sDate)
                val parse2 = sdf.parse(eDate)
                // If the new start is after the end, the start is set equal to the end. That
                // change fires this watcher again, but the two dates now match, so after() is
                // false and the loop stops.
                if (parse.after(parse2)) {

                    toast("结束日期早于开始日期")
                    mStartTime.text = eDate
                }
            }

        })
        mEndTime.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                val sDate = mStartTime.text.toString()
                val eDate = mEndTime.text.toString()
                if (sDate.isNullOrBlank()|| eDate.isNullOrEmpty()) {
                    return
                }
                val parse = sdf.parse(sDate)
                val parse2 = sdf.parse(eDate)
                if (parse.after(parse2)) {

                    toast("结束日期早于开始日期")
                    // Here the end is raised to the start instead. Setting mEndTime re-enters only
                    // this watcher, which then finds equal dates and stops.
                    mEndTime.text = sDate
                }
            }

        })
    }



    /**
     * Returns the epoch milliseconds at 00:00:00.000 of the given day, in the default time zone.
     */
    private  fun  chooseStartDate(date: String, format: String = "yyyy-MM-dd"): Long{
        val calendar = stringToCalendar(date, format)
        calendar .set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time.time
    }
    /**
     * Returns the milliseconds at 23:59:59.999 of the given day. For a day with no clock shift,
     * this is 86,399,999 ms after chooseStartDate for the same date.
     */
    private fun chooseEndDate(date: String, format: String = "yyyy-MM-dd"): Long {
        val calendar = stringToCalendar(date, format)
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.MILLISECOND,999)
        return calendar.time.time
    }

    /**
     * This uses its own formatter with Locale.CHINA rather than the sdf field, and takes the
     * default time zone from Calendar.getInstance.
     */
    private fun stringToCalendar(date: String, format: String): Calendar {
        val c = Calendar.getInstance()
        val sdf = SimpleDateFormat(format, Locale.CHINA)
        c.time = sdf.parse(date)
        return c
    }




    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                TransferCustomerChooseActivity.REQUEST_CODE_OUT -> {

                    val customer = data?.getSerializableExtra("customer") as ChannelRelationBean
                    (findViewById(R.id.tv_storeName) as TextView).text = customer.channelCompanyName
                    // channelid is stored as text because grabPopData sends it as the customerId
                    // string value.
                    channelId = customer.channelid.toString()
                }

                // A return from the add screen or an ACTION_FINISH result reloads the list, so new
                // or changed orders appear.
                ACTION_FINISH, TYPE_ADD -> {
                    recyclerView.forceRefresh()
                }
            }
        }
    }

    companion object {
        /**
         * These are the request codes matched in onActivityResult. TYPE_ADD is also the code used
         * to launch the add screen.
         */
        val TYPE_ADD = 10010
        val ACTION_FINISH = 10020
    }
}
