/*
 * Shows a paged list of the dealer's return-storage records loaded from a fixed URL, with a filter
 * popup for a bill code and a start and end date. onCreate sets up the date format and one shared
 * date picker, then wires both date rows and the checks that keep the start on or before the end.
 * When a search runs, grabPopData turns whatever the popup fields hold into query parameters, and
 * resetPopUI empties them again. The top-bar button opens the add screen, and an OK result from it
 * reloads the list.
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
import com.dordanix.yuerduo.bean.ReturnStorageBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dorbeza.lightdialog.picker.TimePickerView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlinx.android.synthetic.main.layout_dealer_return_storage_filter.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.include
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import org.jetbrains.anko._LinearLayout

/**
 * Description : 我的退库单
 *
 */
class DealerReturnStorageListActivity : CommonListActivity<ReturnStorageBean>() {

    lateinit var customerId: String
    lateinit var state: String

    var orderType = 0
    override fun initParam() {
    }

    override fun getTitle_2(): String {
        return "我的退库单"
    }

    /**
     * Tells the base list to request the URL page by page.
     */
    override fun getPaging() = true

    override val hasSplitLine = true

    override fun getUrl(): String {
        return URLConstant.GET_DEAlER_RETURN_STORAGE_LIST
    }


    override fun getAdapter(): CommonDataListAdapter<ReturnStorageBean, out RecyclerView.ViewHolder> {
        return DealerReturnStorageListAdapter(this)
    }

    companion object {
        /**
         * Request code for the add screen; onActivityResult treats it and ACTION_FINISH the same
         * way.
         */
        val TYPE_ADD = 10010
        val ACTION_FINISH = 10020
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // sdf must exist before orderFilter, because the date listeners parse and format with it.
        sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // One picker serves both date rows, so each row's click handler installs its own select
        // listener before showing it.
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        orderFilter()
        findViewById<TextView>(R.id.topBar_right_button).apply {
            text = "新增"
            visibility = View.VISIBLE
            onClick { startActivityForResult<DealerReturnStorageAddActivity>(TYPE_ADD) }
        }
    }

    lateinit var pvTime: TimePickerView

    /**
     * 搜索功能
     */
    private fun orderFilter() {
        initDateSelect()
    }

    /**
     * dip converts 250 dp to pixels for the popup height.
     */
    override fun getPopHeight() = dip(250)

    override fun _LinearLayout.initPopLayout() {
        // The included layout supplies tv_billcode and the date rows that the synthetic properties
        // used below refer to.
        include<View>(R.layout.layout_dealer_return_storage_filter)
    }

    var inited = false

    /**
     * Sends only the filters the user filled in, so an empty popup gives an empty map.
     */
    override fun grabPopData(): Map<String, String> {
        // On the first call only, sdf is set and both dates default to today; this initializes the
        // lateinit fields before any read.
        if (!inited) {
            inited = true
            sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            startDate = sdf.format(Date())
            endDate = sdf.format(Date())
        }
        val params = HashMap<String, String>()
        if (!tv_billcode.text.isNullOrEmpty()) {
            params.put("queryStr", tv_billcode.text.toString())
        }
        if (!tv_orderStartDate.text.isNullOrEmpty()) {
            // startDate is read only when its field has text, and the select listener writes that
            // text and startDate together.
            params.put("startTime", startDate)
        }
        if (!tv_orderEndDate.text.isNullOrEmpty()) {
            params.put("endTime", endDate)
        }
        return params
    }

    override fun resetPopUI() {
        tv_billcode.setText("")
        tv_orderStartDate.text = ""
        tv_orderEndDate.text = ""
        // A null time lets the next click on an empty row open the picker without a preset date.
        pvTime.setTime(null)
        // Also empties the inherited param map, so old filter values are not sent with the next
        // request.
        param.clear()
    }

    private fun initDateSelect() {
        pvTime.setTime(Date())
        pvTime.setCyclic(true)
        pvTime.setCancelable(true)
        val view1 = tv_orderStartDate
        val view2 = tv_orderEndDate
        compareDate(view1, view2)
        layout_order_start_date.onClick {
            if (!tv_orderStartDate.text.isNullOrEmpty()) {
                // The field text was written with sdf.format, so parsing it back with the same
                // pattern reopens the picker on the shown day.
                pvTime.setTime(sdf.parse(tv_orderStartDate.text.toString()))
            } else {
                pvTime.setTime(null)
            }
            // The listener is set again on every click; a picker opened from the start row
            // therefore writes only to the start field.
            pvTime.setOnTimeSelectListener {
                // A null selection falls back to today.
                val date1 = sdf.format(it ?: Date())
                tv_orderStartDate.text = date1
                startDate = tv_orderStartDate.text.toString()
            }
            pvTime.show()
        }
        layout_order_end_date.onClick {
            if (!tv_orderEndDate.text.isNullOrEmpty()) {
                pvTime.setTime(sdf.parse(tv_orderEndDate.text.toString()))
            } else {
                pvTime.setTime(null)
            }
            pvTime.setOnTimeSelectListener {
                val date1 = sdf.format(it ?: Date())
                tv_orderEndDate.text = date1
                endDate = tv_orderEndDate.text.toString()
            }
            pvTime.show()
        }
    }

    /**
     * 日起选择校验
     */
    private fun compareDate(startView: TextView, endView: TextView) {
        startView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val startDateString = startView.text.toString()
                val endDateString = endView.text.toString()
                if (startDateString.isNullOrBlank() || endDateString.isNullOrBlank()) {
                    return
                } else {
                    val startDate: Date = sdf.parse(startDateString)
                    val endDate: Date = sdf.parse(endDateString)
                    // after is strict, so equal start and end days are accepted.
                    if (startDate.after(endDate)) {
                        toast("结束日期早于开始日期")
                        // A start of the 10th against an end of the 3rd resets the start to the
                        // 3rd; this change fires the watcher again, but the days are now equal, so
                        // it stops.
                        startView.setText(endDateString)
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
                val startDateString = startView.text.toString()
                val endDateString = endView.text.toString()
                if (startDateString.isNullOrBlank() || endDateString.isNullOrEmpty()) {
                    return
                } else {
                    val startDate: Date = sdf.parse(startDateString)
                    val endDate: Date = sdf.parse(endDateString)
                    if (startDate.after(endDate)) {
                        toast("结束日期早于开始日期")
                        // The mirror case: an end before the start is pulled up to the start day,
                        // which ends the loop the same way.
                        endView.setText(startDateString)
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
     * 将字符串转为时间戳
     */
    @Throws(ParseException::class)
    private fun chooseStartDate(date: String, format: String = "yyyy-MM-dd"): Long {
        val c = stringToCalendar(date, format)
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.MILLISECOND, 0)
        return c.time.time
    }

    @Throws(ParseException::class)
    private fun chooseEndDate(date: String, format: String = "yyyy-MM-dd"): Long {
        val c = stringToCalendar(date, format)
        c.set(Calendar.HOUR_OF_DAY, 23)
        c.set(Calendar.SECOND, 59)
        c.set(Calendar.MINUTE, 59)
        c.set(Calendar.MILLISECOND, 999)
        return c.time.time
    }

    @Throws(ParseException::class)
    private fun stringToCalendar(date: String, format: String): Calendar {
        val c = Calendar.getInstance()
        val sdf = SimpleDateFormat(format, Locale.CHINA)
        c.time = sdf.parse(date)
        return c
    }

    /**
     * Hold the chosen days as yyyy-MM-dd text, as shown in the fields and sent as startTime and
     * endTime.
     */
    lateinit var startDate: String
    lateinit var endDate: String
    lateinit var sdf: SimpleDateFormat

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code or a cancelled result leaves the list as it is.
        if (resultCode == Activity.RESULT_OK && (requestCode == ACTION_FINISH || requestCode == TYPE_ADD)) {
            // Reloads the list so a record added on the add screen shows up.
            recyclerView.forceRefresh()
        }
    }

}
