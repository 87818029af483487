/*
 * Shows a paged list of return orders loaded from RETURN_GOODS_LIST, with a filter pop-up built
 * from an included layout. CommonListActivity drives the list. This activity supplies the adapter,
 * URL and pop layout, and grabPopData turns the filled filter fields into a map. Both date rows
 * share one TimePickerView, and its select listener is re-bound on each click so the chosen date
 * lands in the row just tapped. Text watchers keep the start date no later than the end date, and
 * the state row stores a numeric code picked from an action sheet. onCreate must create pvTime
 * before initDateSelect runs, because that method configures it at once.
 */
package com.dordanix.yuerduo.activity.order

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.DeliveryReturnGoodsBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.anko.ID_VALUE
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.lightdialog.picker.TimePickerView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlinx.android.synthetic.main.layout_change_goods_list_filter.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.include
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import org.jetbrains.anko._LinearLayout

/**
 * 退货单查询列表
 */
class DeliveryReturnGoodsListActivity : CommonListActivity<DeliveryReturnGoodsBean>() {
    /**
     * One picker shared by the start and end rows; any access before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pvTime: TimePickerView
    /**
     * Assigned only in the action-sheet listener, together with tv_orderState's text. grabPopData
     * reads it only when that text is non-empty, so it is set by then.
     */
    lateinit var paramsState: String
    /**
     * Holds the yyyy-MM-dd text written by the start picker listener, and is read by grabPopData
     * for billtimestart.
     */
    lateinit var paramsStartDate: String
    lateinit var paramsEndDate: String
    /**
     * The one pattern used both to fill the date views and to parse them back, so the two always
     * agree on format.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd")

    override fun getAdapter(): CommonDataListAdapter<DeliveryReturnGoodsBean, out RecyclerView.ViewHolder> =
            DeliveryReturnGoodsListAdapter(this)

    override fun getTitle_2(): String = "我的退货单"

    override fun getPaging(): Boolean = true
    override val hasSplitLine: Boolean
        get() = true

    override fun getUrl(): String = URLConstant.RETURN_GOODS_LIST

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        initDateSelect()
        // Tapping the state row opens the action sheet that fills tv_orderState and paramsState.
        findViewById<LinearLayout>(R.id.layout_order_state).onClick { showStateAlertView() }

    }

    override fun _LinearLayout.initPopLayout() {
        // The synthetic tv_ and layout_ views used throughout this class come from this included
        // filter layout.
        include<View>(R.layout.layout_change_goods_list_filter)
    }
    override fun getPopHeight(): Int = dip(200)

    /**
     * A key is added only when its field shows text, so an untouched filter yields an empty map.
     * The date and state keys send the stored params values rather than the displayed text.
     */
    override fun grabPopData(): Map<String, String> {
        val map = HashMap<String, String>()
        if (tv_billCode.text?.isNotEmpty() == true) {
            map["billCode"] = tv_billCode.text.toString()
        }

        if (tv_orderStartDate.text?.isNotEmpty() == true) {
            map["billtimestart"] = paramsStartDate
        }
        if (tv_orderEndDate.text?.isNotEmpty() == true) {
            map["billtimeend"] = paramsEndDate
        }

        if (tv_storeName.text?.isNotEmpty() == true) {
            map["channelName"] = tv_storeName.text.toString()
        }
        if (tv_orderState.text?.isNotEmpty() == true) map["billState"] = paramsState

        return map
    }

    override fun resetPopUI() {
        tv_billCode.setText("")
        tv_orderStartDate.text = ""
        tv_orderEndDate.text = ""
        tv_storeName.setText("")
        tv_orderState.text = ""
        // Clears the picker's preset time before param is emptied, so the next opening starts
        // without a previous choice.
        pvTime.setTime(null)
        param.clear()
    }

    private fun initDateSelect() {
        // Presets the picker to the current time, with cyclic wheels and cancel allowed.
        pvTime.setTime(Date())
        pvTime.setCyclic(true)
        pvTime.setCancelable(true)
        val startTv: TextView = tv_orderStartDate
        val endTv: TextView = tv_orderEndDate
        // Watchers are attached before any date can be picked, so every picker result is checked
        // against the other field.
        compareDate(startTv, endTv)
        layout_order_start_date.onClick {
            // An empty field passes null to setTime. Non-empty text was written by sdf.format, so
            // sdf.parse can read it back.
            val dateStr = if (!TextUtils.isEmpty(tv_orderStartDate.text)) {
                tv_orderStartDate.text.toString()
            } else {
                null
            }
            //            给定时间
            pvTime.setTime(
                dateStr?.let { sdf.parse(it) }
            )
            // Replaces whatever listener the end row set, so the result goes to the start field. A
            // null date falls back to today.
            pvTime.setOnTimeSelectListener { date ->
                val data = sdf.format(date ?: Date())
                tv_orderStartDate.text = data
                paramsStartDate = tv_orderStartDate.text.toString()
            }
            pvTime.show()
        }

        // Mirrors the start row, but writes tv_orderEndDate and paramsEndDate.
        layout_order_end_date.onClick {
            val dateStr: String? =
                    if (!TextUtils.isEmpty(tv_orderEndDate.text)) {
                        tv_orderEndDate.text.toString()
                    } else {
                        null
                    }
            //            给定时间
            pvTime.setTime(dateStr?.let { sdf.parse(it) })
            pvTime.setOnTimeSelectListener { date ->
                val data = sdf.format(date ?: Date())
                tv_orderEndDate.text = data
                paramsEndDate = tv_orderEndDate.text.toString()
            }
            pvTime.show()
        }
    }

    /**
     * 比较日期大小
     */
    fun compareDate(startView: TextView, endView: TextView) {
        // If start is later than end, start is overwritten with end's text. That setText fires
        // this watcher again, but the dates are now equal, so after() is false and it stops.
        startView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val startDateString = startView.text.toString()
                val segDateString = endView.text.toString()
                if (startDateString.isEmpty() || segDateString.isEmpty()) {
                    return
                }
                val firstDate = sdf.parse(startDateString)
                val segDate = sdf.parse(segDateString)
                if (firstDate.after(segDate)) {
                    toast("结束日期早于开始日期")
                    startView.setText(segDateString)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // If end is earlier than start, end is raised to start's text. The re-fired watcher then
        // sees equal dates and does nothing.
        endView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val startDateString = startView.text.toString()
                val endDateString = endView.text.toString()
                if (startDateString.isEmpty() || endDateString.isEmpty()) {
                    return
                }
                val firstDate = sdf.parse(startDateString)
                val endDate = sdf.parse(endDateString)
                if (firstDate.after(endDate)) {
                    toast("结束日期早于开始日期")
                    endView.setText(startDateString)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    companion object {
        /**
         * Request codes checked in onActivityResult.
         */
        val TYPE_ADD = 10001
        val TYPE_CLAIM = 10002
        val TYPE_COMBINE = 10003
        val TYPE_APPLICATION_LADING = 10004
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK combined with TYPE_ADD, TYPE_CLAIM or TYPE_APPLICATION_LADING forces the
        // list to reload; any other result is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == TYPE_ADD) {
                recyclerView.forceRefresh()
            } else if (requestCode == TYPE_CLAIM) {
                recyclerView.forceRefresh()
            } else if (requestCode == TYPE_APPLICATION_LADING) {
                recyclerView.forceRefresh()
            }
        }
    }

    /**
     * 显示AlertView
     */
    fun showStateAlertView() {
        // The two lists are parallel, so index i pairs a label with code i+1. Picking "已完成" at
        // position 1 stores "2".
        val stateData = listOf("退货中", "已完成", "待审核", "驳回", "主动取消")
        val allStateList = listOf(1, 2, 3, 4, 5)
        val stateList = mutableListOf<ID_VALUE>()
        for (i in stateData.indices) {
            stateList.add(ID_VALUE(allStateList[i].toString(), stateData[i]))
        }
        val ss: Array<String> = stateList.map { it.value }.toTypedArray()
        val alertView = AlertView("当前状态", null, "取消", null,
                ss, this, AlertView.Style.ActionSheet,
                object : OnItemClickListener {
                    override fun onItemClick(o: Any?, position: Int) {
                        // Position -1 is ignored, which leaves the previous state and text
                        // unchanged.
                        if (position != -1) {
                            tv_orderState.text = stateList[position].value
                            paramsState = stateList[position].id
                        }
                    }
                })
        alertView.show()
    }

    /**
     * param  date 开始时间
     * format 日期格式 自带默认
     */
    @Throws(ParseException::class)
    fun chooseStartDate(date: String, format: String = "yyyy-MM-dd"): Long {
        // Returns epoch milliseconds for 00:00:00.000 of the parsed day in the default time zone.
        val calendar = stringToCalendar(date, format)
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.MILLISECOND] = 0

        return calendar.time.time
    }

    /**
     * param  date 结束时间
     * format 日期格式 自带默认
     */
    @Throws(ParseException::class)
    fun chooseEndDate(date: String, format: String = "yyyy-MM-dd"): Long {
        // Returns 23:59:59.999 of the same day, so a start/end pair from these two methods covers
        // both whole days inclusively.
        val calendar = stringToCalendar(date, format)
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.SECOND] = 59
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.MILLISECOND] = 999

        return calendar.time.time
    }

    @Throws(ParseException::class)
    fun stringToCalendar(date: String, format: String): Calendar {
        val c = Calendar.getInstance()
        // Parses with Locale.CHINA into a Calendar in the default time zone, and throws
        // ParseException when the text does not match format.
        val dd = SimpleDateFormat(format, Locale.CHINA)
        c.time = dd.parse(date)
        return c
    }
}
