/*
 * Shows a paged list of exchange-goods orders on top of CommonListActivity, with a popup filter
 * for bill code, a start and end date, store name and order state. Date rows open one shared
 * picker, and the state row opens an action sheet. Each choice writes a display TextView and a
 * matching params field. grabPopData later checks those TextViews to decide which params to send.
 * Watchers keep the start date from passing the end date. Any OK result from the three request
 * codes reloads the list.
 */
package com.dordanix.yuerduo.activity.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.ChangeGoodsBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.anko.ID_VALUE
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.lightdialog.picker.TimePickerView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.include
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class DeliveryChangeGoodsListActivity : CommonListActivity<ChangeGoodsBean>() {
    /**
     * Request codes checked in onActivityResult; all three lead to the same forced refresh.
     */
    companion object {
        var TYPE_ADD = 10001
            private set
        var TYPE_CHANNEL = 10002
            private set
        var TYPE_GOODS = 10003
            private set
    }

    override fun getTitle_2(): String = "我的换货单"

    override fun getUrl(): String = URLConstant.CHANGE_GOODS_LIST

    override fun getAdapter(): CommonDataListAdapter<ChangeGoodsBean, *> = DeliveryChangeGoodsListAdapter(this)

    override fun getPaging() = true

    override val hasSplitLine = true

    /**
     * Shared by the picker output, the parsing of field text and the date comparison, so the date
     * TextViews must always hold text in this pattern.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd")


    /**
     * pvTime is lateinit and must be built before initDateSelect, which configures it and
     * registers the click handlers that use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        initDateSelect()
        findViewById<View>(R.id.layout_order_state).setOnClickListener { showStateAlertView() }
    }


    /**
     * One picker serves both date rows. Each row's click replaces the select listener, so the
     * picked date goes to whichever row opened the picker last.
     */
    lateinit var pvTime: TimePickerView
    private fun initDateSelect() {
        pvTime.setTime(Date())//设置选中时间
        pvTime.setCyclic(true)//是否循环滚动
        pvTime.setCancelable(true)//是否可以关闭pickerView
        val startDateView = findViewById<TextView>(R.id.tv_orderStartDate)
        val endDateView = findViewById<TextView>(R.id.tv_orderEndDate)
        compareDate(startDateView, endDateView)
        findViewById<LinearLayout>(R.id.layout_order_start_date).onClick {
            // An empty field opens the picker with no preset time; otherwise the current text is
            // parsed so the picker starts on the shown date.
            if (findViewById<TextView>(R.id.tv_orderStartDate).text.isNullOrEmpty()) {
                pvTime.setTime(null)
            } else {
                pvTime.setTime(sdf.parse(findViewById<TextView>(R.id.tv_orderStartDate).text.toString()))
            }

            pvTime.setOnTimeSelectListener { date ->
                val data = sdf.format(date ?: Date())
                findViewById<TextView>(R.id.tv_orderStartDate).setText(data)
                // The value is copied out of the TextView so grabPopData can send it under
                // billtimestart.
                paramsStartDate = findViewById<TextView>(R.id.tv_orderStartDate).text.toString()
            }
            pvTime.show()
        }

        findViewById<LinearLayout>(R.id.layout_order_end_date).onClick {
            if (findViewById<TextView>(R.id.tv_orderEndDate).text.isNullOrEmpty()) {
                pvTime.setTime(null)
            } else {
                pvTime.setTime(sdf.parse(findViewById<TextView>(R.id.tv_orderEndDate).text.toString()))
            }

            pvTime.setOnTimeSelectListener { date ->
                val data = sdf.format(date ?: Date())
                findViewById<TextView>(R.id.tv_orderEndDate).setText(data)
                paramsEndDate = findViewById<TextView>(R.id.tv_orderEndDate).text.toString()
            }
            pvTime.show()
        }
    }


    /**
     * These are lateinit, so reading one before assignment throws. grabPopData reads each only
     * when its matching TextView has text, which the picker and the state sheet set at the same
     * time as these.
     */
    lateinit var paramsState: String
    lateinit var paramsStartDate: String
    lateinit var paramsEndDate: String

    /**
     * The popup is 200dp tall, converted to pixels for this screen's density.
     */
    override fun getPopHeight(): Int = dip(200)

    override fun _LinearLayout.initPopLayout() {
        include<View>(R.layout.layout_change_goods_list_filter)
    }

    /**
     * Only filled fields become query keys, so an untouched filter yields an empty map. Dates and
     * state come from the params fields, not from the TextView text.
     */
    override fun grabPopData(): Map<String, String> {
        var params = HashMap<String, String>()

        if (findViewById<EditText>(R.id.tv_billCode).text.isNotEmpty()) {
            params.put("billCode", findViewById<EditText>(R.id.tv_billCode).text.toString())
        }

        if (findViewById<TextView>(R.id.tv_orderStartDate).text.isNotEmpty()) {
            params.put("billtimestart", paramsStartDate)
        }
        if (findViewById<TextView>(R.id.tv_orderEndDate).text.isNotEmpty()) {
            params.put("billtimeend", paramsEndDate)
        }
        if (findViewById<EditText>(R.id.tv_storeName).text.isNotEmpty()) {
            params.put("channelName", findViewById<EditText>(R.id.tv_storeName).text.toString())
        }
        if (findViewById<TextView>(R.id.tv_orderState).text.isNotEmpty()) params.put("billState", paramsState)

        return params
    }

    /**
     * Blanks every filter field, clears the picker preset and empties the base class's param map.
     * The paramsXxx fields keep their old values, but grabPopData ignores them while their fields
     * are blank.
     */
    override fun resetPopUI() {
        findViewById<EditText>(R.id.tv_billCode).setText("")
        findViewById<TextView>(R.id.tv_orderStartDate).setText("")
        findViewById<TextView>(R.id.tv_orderEndDate).setText("")
        findViewById<EditText>(R.id.tv_storeName).setText("")
        findViewById<TextView>(R.id.tv_orderState).setText("")
        pvTime.setTime(null)
        param.clear()
    }


    /**
     * When both fields hold dates and start is after end, the field that just changed is reset to
     * the other's value. For example, moving start past end makes start equal end. That setText
     * fires the watcher again, but the dates are then equal, after() is false, and the loop stops.
     */
    fun compareDate(startView: TextView, endView: TextView) {

        startView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val startDateString = startView.text.toString()
                val endDateString = endView.text.toString()
                if (startDateString.isNotEmpty() && endDateString.isNotEmpty()) {
                    val startDate = sdf.parse(startDateString)
                    val endDate = sdf.parse(endDateString)

                    if (startDate.after(endDate)) {
                        toast("结束日期早于开始日期")
                        startView.setText(endDateString)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

        })

        // Mirror of the start watcher: here the end field is pulled up to the start date.
        endView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val startDateString = startView.text.toString()
                val endDateString = endView.text.toString()
                if (startDateString.isNotEmpty() && endDateString.isNotEmpty()) {
                    val startDate = sdf.parse(startDateString)
                    val endDate = sdf.parse(endDateString)

                    if (startDate.after(endDate)) {
                        toast("结束日期早于开始日期")
                        endView.setText(startDateString)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}


        })
    }

    /**
     * Results other than RESULT_OK, and unknown request codes, leave the list unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TYPE_ADD) {
                recyclerView.forceRefresh()
            }else if(requestCode == TYPE_CHANNEL){
                recyclerView.forceRefresh()
            }else if(requestCode == TYPE_GOODS){
                recyclerView.forceRefresh()
            }
        }
    }

    /**
     * Labels and ids are paired by position: "换货中" maps to id "1" and "已换货" to "2". Both lists
     * must stay the same length and order.
     */
    fun showStateAlertView() {

        val stateData = listOf("换货中", "已换货")
        //注意,这里的data要与状态一一对应
        val allStateList = listOf(1, 2)
        val stateList = (0 until stateData.size).map {
            ID_VALUE(allStateList[it].toString(), stateData[it])
        }
        AlertView("当前状态", null, "取消", null, stateList.map { it.value }.toTypedArray(), this, AlertView.Style.ActionSheet, OnItemClickListener { _, index ->
            if (index != -1) {
                findViewById<TextView>(R.id.tv_orderState).setText(stateList[index].value)
                paramsState = stateList[index].id
            }
        }).show()
    }


    /**
     * Returns the first millisecond of the given day, 00:00:00.000, in the default time zone.
     */
    fun chooseStartDate(date: String, format: String = "yyyy-MM-dd"): Long {
        val calendar = stringToCalendar(date, format)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time.time
    }


    /**
     * Returns the last millisecond of the given day, 23:59:59.999, so a range built with
     * chooseStartDate covers both whole end days.
     */
    fun chooseEndDate(date: String, format: String = "yyyy-MM-dd"): Long {
        val calendar = stringToCalendar(date, format)
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        calendar.set(Calendar.MILLISECOND, 999)
        return calendar.time.time
    }

    /**
     * The local sdf shadows the class field, so the caller's format is used with Locale.CHINA.
     * Text that does not match the format makes parse throw.
     */
    fun stringToCalendar(date: String, format: String): Calendar {
        val c = Calendar.getInstance()
        val sdf = SimpleDateFormat(format, Locale.CHINA)
        c.time = sdf.parse(date)
        return c
    }
}
