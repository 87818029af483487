/*
 * A paged list of transfer orders whose query comes from a filter pop-up with outgoing and
 * incoming store pickers, a start and end date pair, and a status sheet. onCreate wires the
 * top-bar add button and the filter rows. Chooser results arrive in onActivityResult and are kept
 * in lateinit fields, which grabPopData turns into request parameters, adding each key only while
 * its TextView shows text. Text watchers keep the start date from falling after the end date. One
 * TimePickerView serves both date rows, so each row click swaps in its own select listener before
 * showing the picker.
 */
package com.dordanix.yuerduo.activity.transferOrder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.TransferOrderBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.lightdialog.picker.TimePickerView
import kotlinx.android.synthetic.main.layout_transfer_order_list_filter.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.include
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class TransferListActivity : CommonListActivity<TransferOrderBean>() {
    /** 订货单当前选择状态 */
    lateinit var state: String
    /** 选择的开始日期 */
    lateinit var startDate: String
    /** 选择的结束日期 */
    lateinit var endDate: String
    /** 订货单出货商id */
    lateinit var outChannelId: String
    /** 订货单进货商id */
    lateinit var inChannelId: String

    /** 时间选择器 */
    lateinit var pvTime: TimePickerView

    /**
     * Set on the first grabPopData call, which is where both dates first default to today; until
     * then startDate and endDate stay unassigned unless a date was picked.
     */
    var inited = false
    /**
     * Day-only pattern shared by the picker handlers, the watchers and the default dates; assigned
     * here and again on the first grabPopData call.
     */
    lateinit var sdf: SimpleDateFormat
    lateinit var type: String

    override fun getAdapter(): CommonDataListAdapter<TransferOrderBean, *> = TransferListAdapter(this)

    override fun getUrl(): String = URLConstant.SHIPPING_ORDER_QUERY

    override fun getTitle_2(): String = "我的调货单"

    override fun getPaging() = true

    override val hasSplitLine = true

    override fun initParam() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (findViewById(R.id.topBar_right_button) as TextView).text = "新增"
        (findViewById(R.id.topBar_right_button) as TextView).visibility = View.VISIBLE
        (findViewById(R.id.topBar_right_button) as TextView).onClick {
            // This request code comes back in onActivityResult, where an OK result forces a list
            // refresh.
            startActivityForResult<TransferAddActivity>(TYPE_ADD)
        }

        sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // 初始化时间控件
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)


        // Must run after sdf and pvTime are assigned above, because initDateSelect configures
        // pvTime at once and the watchers parse with sdf.
        orderFilter()

    }

    private fun orderFilter() {
        //开始、结束日期筛选
        initDateSelect()
        //订单状态
        layout_order_state.onClick {
            showOrderState()
        }

        //商户名称筛选
        layout_store_name_out.onClick {
            // Both store rows open the same chooser with different request codes, so
            // onActivityResult knows whether the chosen customer fills the out side or the in
            // side.
            startActivityForResult<TransferCustomerChooseActivity>(TransferCustomerChooseActivity.REQUEST_CODE_OUT)
        }
        //商户名称筛选
        layout_store_name_in.onClick {
            startActivityForResult<TransferCustomerChooseActivity>(TransferCustomerChooseActivity.REQUEST_CODE_IN)
        }
    }

    override fun getPopHeight(): Int = dip(250)

    override fun _LinearLayout.initPopLayout() {
        include<View>(R.layout.layout_transfer_order_list_filter)
    }

    override fun grabPopData(): Map<String, String> {
        // First call only: both dates default to today and are shown, so from the first query
        // onward the date range is sent.
        if (!inited) {
            inited = true
            sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            startDate = sdf.format(Date())
            endDate = sdf.format(Date())
            tv_orderStartDate.text = startDate
            tv_orderEndDate.text = endDate
        }
        val params = HashMap<String, String>()
        //出货人id
        if (!tv_storeNameOut.text.isNullOrEmpty()) {
            params.put("outChannelId", outChannelId)
        }
        //进货人id
        if (!tv_storeNameIn.text.isNullOrEmpty()) {
            params.put("inChannelId", inChannelId)
        }
        //时间
        if (!tv_orderStartDate.text.isNullOrEmpty()) {
            // The chosen day is padded to its first second here and to its last second below, so
            // the range covers both whole days.
            params.put("queryStartTime", "$startDate 00:00:00")
        }
        if (!tv_orderEndDate.text.isNullOrEmpty()) {
            params.put("queryEndTime", "$endDate 23:59:59")
        }

        if (!tv_orderState.text.isNullOrEmpty()) {
            // state holds the numeric key set by showOrderState, e.g. picking 待确认 sends status
            // "2".
            params.put("status", state)
        }

        return params
    }

    /**
     * Puts the filter back to its starting look: both dates today, store and status labels empty
     * so grabPopData omits them; the id and state fields keep old values but are not read while
     * their labels are empty.
     */
    override fun resetPopUI() {
        startDate = sdf.format(Date())
        endDate = sdf.format(Date())
        tv_storeNameOut.text = ""
        tv_storeNameIn.text = ""
        tv_orderStartDate.text = startDate
        tv_orderEndDate.text = endDate
        tv_orderState.text = ""
        pvTime.setTime(null)
        param.clear()

    }


    /**
     * 订货单状态选择
     */
    private fun showOrderState() {
        // Keys are the status codes sent in the query; mapOf keeps insertion order, so the values
        // and keys arrays below line up by index.
        val orderState = mapOf<Int, String>(
                1 to "待审核"
                , 2 to "待确认"
                , 3 to "已确认"
                , 4 to "已取消"
                , 5 to "已驳回"
                , 6 to "已冲红"
        )
        val listValues = orderState.values.toTypedArray()
        val listKeys = orderState.keys.toTypedArray()
        AlertView("请选择", null, "取消", null, listValues, this, AlertView.Style.ActionSheet, OnItemClickListener { _, position ->
            if (position != -1) {
                tv_orderState.text = listValues[position]
                state = listKeys[position].toString()
            }
        }).show()

    }

    /**
     * 初始化时间选择器
     */
    private fun initDateSelect() {
        pvTime.setTime(Date())//默认选中当前日期
        pvTime.setCyclic(true)//循环滚动
        pvTime.setCancelable(true)//点击空白处取消


        val startDateTextView = tv_orderStartDate
        val endDateTextView = tv_orderEndDate
        // The watchers are attached before any date is shown, so the default dates set later in
        // grabPopData pass through them as well; equal dates change nothing.
        compareDate(startDateTextView, endDateTextView)

        // Opens the picker on the row's current date, or with no date when the row is empty, then
        // installs a listener that writes the start side; whichever row was clicked last owns the
        // shared listener.
        layout_order_start_date.onClick {
            if (tv_orderStartDate.text.isNullOrEmpty()) {
                pvTime.setTime(null)
            } else {
                val startDate = sdf.parse(tv_orderStartDate.text.toString())
                pvTime.setTime(startDate)
            }

            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    // A null date falls back to today. Setting the text fires the start watcher,
                    // which may overwrite it with the end date, so startDate is read back from the
                    // TextView to match what is shown.
                    val format = sdf.format(date ?: Date())
                    tv_orderStartDate.text = format
                    startDate = tv_orderStartDate.text.toString()
                }
            })
            pvTime.show()
        }
        layout_order_end_date.onClick {
            if (tv_orderEndDate.text.isNullOrEmpty()) {
                pvTime.setTime(null)
            } else {
                val endDate = sdf.parse(tv_orderEndDate.text.toString())
                pvTime.setTime(endDate)
            }

            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    val format = sdf.format(date ?: Date())
                    // As with the start row, endDate is read back after the end watcher may have
                    // raised the text to the start date.
                    tv_orderEndDate.text = format
                    endDate = tv_orderEndDate.text.toString()
                }
            })

            pvTime.show()
        }


    }

    /**
     * 通过比较设置结束时间不得早于开始时间
     * @param startView 开始日期的TextView
     * @param endView 结束日期的TextView
     */
    private fun compareDate(startView: TextView, endView: TextView) {
        //通过比较设置结束时间不得早于开始时间
        startView.addTextChangedListener(object : TextWatcher {
            // Example: end on day 10, start picked as day 12: start is after end, so a toast shows
            // and start is set back to day 10; that nested change re-enters this watcher, finds
            // equal dates and stops.
            override fun afterTextChanged(p0: Editable?) {
                val startDateString = startView.text.toString()
                val endDateString = endView.text.toString()
                if (!startDateString.isBlank() && !endDateString.isBlank()) {
                    val sDate = sdf.parse(startDateString)
                    val eDate = sdf.parse(endDateString)
                    if (sDate.after(eDate)) {
                        toast("结束日期早于开始日期")
                        startView.text = endDateString
                    }
                }


            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        endView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                val startDateString = startView.text.toString()
                val endDateString = endView.text.toString()
                // Mirror of the start watcher: an end picked before the start is pulled up to the
                // start date.
                if (!startDateString.isBlank() && endDateString.isNotEmpty()) {
                    val sDate = sdf.parse(startDateString)
                    val eDate = sdf.parse(endDateString)
                    if (sDate.after(eDate)) {
                        toast("结束日期早于开始日期")
                        endView.text = startDateString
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
     *  string转化为Calendar
     */
    private fun stringToCalendar(c: String, format: String): Calendar {
        val cal = Calendar.getInstance()
        val sdf = SimpleDateFormat(format, Locale.CHINA)
        cal.time = sdf.parse(c)
        return cal
    }

    /**
     * 选择开始时间
     * start 00:00:00.000
     */
    private fun chooseStartDate(c: String, format: String = "yyyy-MM-dd"): Long {
        val calendar = stringToCalendar(c, format)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        return calendar.time.time
    }

    /**
     * 选择结束时间
     * end 23:59:59.999
     */
    private fun chooseEndDate(c: String, format: String = "yyyy-MM-dd"): Long {
        val calendar = stringToCalendar(c, format)
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.MILLISECOND, 999)

        return calendar.time.time
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results are handled. The chooser returns a serialized ChannelRelationBean under
        // "customer"; its company name labels the row and its channelid becomes that side's filter
        // id.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TransferCustomerChooseActivity.REQUEST_CODE_OUT) {
                val customer: ChannelRelationBean = data?.getSerializableExtra("customer") as ChannelRelationBean
                tv_storeNameOut.text = customer.channelCompanyName
                outChannelId = customer.channelid.toString()
            } else if (requestCode == TransferCustomerChooseActivity.REQUEST_CODE_IN) {
                val customer: ChannelRelationBean = data?.getSerializableExtra("customer") as ChannelRelationBean
                tv_storeNameIn.text = customer.channelCompanyName
                inChannelId = customer.channelid.toString()
            } else if (requestCode == ACTION_FINISH || requestCode == TYPE_ADD) {
                recyclerView.forceRefresh()
            }
        }
    }

    /**
     * Request codes matched in onActivityResult.
     */
    companion object {
        val TYPE_ADD = 10010
        val ACTION_FINISH = 10020
    }
}
