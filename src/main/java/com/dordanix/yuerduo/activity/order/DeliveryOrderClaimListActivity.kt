/*
 * Shows a paged, filterable list of delivery orders to claim. The CommonListActivity base drives
 * the list, paging and filter popup through the overrides below. In the filter popup, the two date
 * rows share one TimePickerView and the state row opens an action sheet. Each choice is written to
 * a TextView and to one of the params fields. grabPopData later turns the non-empty views into
 * request parameters, sending dates as epoch milliseconds that cover whole days. Results from
 * child screens either refresh the list or close this screen with RESULT_OK.
 */
package com.dordanix.yuerduo.activity.order

import android.view.View
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.DeliveryOrderBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.extention.anko.ID_VALUE
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.lightdialog.picker.TimePickerView
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

class DeliveryOrderClaimListActivity : CommonListActivity<DeliveryOrderBean>() {

    /**
     * TYPE_ADD is a request code; onActivityResult refreshes the list when a RESULT_OK comes back
     * for it.
     */
    companion object {
        val TYPE_ADD = 10001
    }

    /**
     * Both date rows share this one picker, so each row's click installs its own select listener
     * before showing it, and a pick goes back to the row that opened it.
     */
    lateinit var pvTime: TimePickerView
    /**
     * The yyyy-MM-dd pattern is used to show picked dates and to parse them back for comparison
     * and picker presets, and it matches the default format of chooseStartDate and chooseEndDate.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd")

    override fun getPaging(): Boolean = true
    override fun getTitle_2(): String = "送货单认领"
    override fun getUrl(): String = URLConstant.DELIVERY_CLAIM_LIST
    override fun getAdapter(): CommonDataListAdapter<DeliveryOrderBean, out RecyclerView.ViewHolder> = DeliveryOrderClaimListAdapter(this)
    override val hasSplitLine: Boolean = true
    override fun getPopHeight(): Int = dip(150)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The picker must exist before initDateSelect, which configures it.
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)

        initDateSelect()

        findViewById<View>(R.id.layout_order_state).onClick {
            showStateAlertView()
        }
    }

    /**
     * The picker and action-sheet listeners are the only code here that sets these, and
     * grabPopData reads each one only when its matching view has text.
     */
    lateinit var paramsState: String
    lateinit var paramsStartDate: String
    lateinit var paramsEndDate: String
    
    private fun initDateSelect() {
        // Until a date row has text, the picker opens on today, and its wheels wrap around.
        pvTime.setTime(Date())
        pvTime.setCyclic(true)
        pvTime.setCancelable(true)

        val view1 = findViewById(R.id.tv_orderStartDate) as TextView
        val view2 = findViewById(R.id.tv_orderEndDate) as TextView
        // The watchers are attached once, before any date can be picked.
        compareDate(view1, view2)

        findViewById<View>(R.id.layout_order_start_date).onClick {
            // If the row already holds a date, the picker opens on it; an empty row clears the
            // preset with setTime(null).
            if ((findViewById(R.id.tv_orderStartDate) as TextView).text!=null && (findViewById(R.id.tv_orderStartDate) as TextView).text.isNotEmpty()){
                pvTime.setTime(sdf.parse((findViewById(R.id.tv_orderStartDate) as TextView).text.toString()))
            }else{
                pvTime.setTime(null)
            }
            // A null date from the picker falls back to today.
            pvTime.setOnTimeSelectListener{date ->
                val data=sdf.format(date?: Date())
                (findViewById(R.id.tv_orderStartDate) as TextView).text = data
                // the text may have been corrected by compareDate
                paramsStartDate = (findViewById(R.id.tv_orderStartDate) as TextView).text.toString()
            }
            pvTime.show()
        }

        findViewById<View>(R.id.layout_order_end_date).onClick {
            if ((findViewById(R.id.tv_orderEndDate) as TextView).text!=null && (findViewById(R.id.tv_orderEndDate) as TextView).text.isNotEmpty()){
                pvTime.setTime(sdf.parse((findViewById(R.id.tv_orderEndDate) as TextView).text.toString()))
            }else{
                pvTime.setTime(null)
            }
            // The end-date handler mirrors the start-date one and writes to tv_orderEndDate and
            // paramsEndDate.
            pvTime.setOnTimeSelectListener{date ->
                val data=sdf.format(date?: Date())
                (findViewById(R.id.tv_orderEndDate) as TextView).text = data
                // the text may have been corrected by compareDate
                paramsEndDate = (findViewById(R.id.tv_orderEndDate) as TextView).text.toString()
            }
            pvTime.show()
        }
    }

    override fun _LinearLayout.initPopLayout() {
        // The filter views that other methods look up by id come from this layout.
        val view = this.context.layoutInflater.inflate(R.layout.layout_delivery_order_filter, null)
        this.addView(view)
    }

    /**
     * A key is added only for a field that has text. For example, a store name alone gives just
     * buyerName, and empty fields give an empty map.
     */
    override fun grabPopData(): Map<String, String> {
        val params = HashMap<String, String>()

        if ((findViewById(R.id.tv_orderStartDate) as TextView).text!=null && (findViewById(R.id.tv_orderStartDate) as TextView).text.isNotEmpty()){
            // begin is local midnight of the start day and end is the last millisecond of the end
            // day, so the range includes both days in full.
            params.put("begin",chooseStartDate(paramsStartDate).toString())
        }
        if ((findViewById(R.id.tv_orderEndDate) as TextView).text!=null && (findViewById(R.id.tv_orderEndDate) as TextView).text.isNotEmpty()){
            params.put("end", chooseEndDate(paramsEndDate).toString())
        }
        if ((findViewById(R.id.tv_storeName) as EditText).text!=null && (findViewById(R.id.tv_storeName) as EditText).text.isNotEmpty()){
            params.put("buyerName", (findViewById(R.id.tv_storeName) as EditText).text.toString())
        }
        // The server gets the numeric state code, not the visible label.
        if ((findViewById(R.id.tv_orderState) as TextView).text.isNotEmpty()) params.put("orderState", paramsState)

        return params
    }

    /**
     * Clearing the date texts fires the compareDate watchers, which skip empty strings. The params
     * fields keep their old values, but grabPopData ignores them while their views are empty.
     */
    override fun resetPopUI() {
        (findViewById(R.id.tv_orderState) as TextView).text = ""
        (findViewById(R.id.tv_orderStartDate) as TextView).text = ""
        (findViewById(R.id.tv_orderEndDate) as TextView).text = ""
        (findViewById(R.id.tv_storeName) as EditText).setText("")
        // After a reset, the next picker opens with no preset date.
        pvTime.setTime(null)
        param.clear()
    }

    // Keeps the start date from being later than the end date
    fun compareDate(startView: TextView, endView:TextView){
        // The watcher overwrites the view that was just edited, so the user's latest pick is the
        // one corrected. Equal dates pass because after is strict. Rewriting the text fires the
        // same watcher again, but the dates are then equal, so it stops.
        startView.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val startDateString : String = startView.text.toString()
                val endDateString : String = endView.text.toString()
                if (startDateString.isNotEmpty() && endDateString.isNotEmpty()){
                    val startDate = sdf.parse(startDateString)
                    val endDate = sdf.parse(endDateString)
                    if (startDate.after(endDate)){
                        toast("结束日期早于开始日期")
                        // A start later than the end is pulled back to the end date.
                        startView.text = endDateString
                    }
                }
            }

        })

        endView.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val startDateString : String = startView.text.toString()
                val endDateString : String = endView.text.toString()
                if (startDateString.isNotEmpty() && endDateString.isNotEmpty()){
                    val startDate = sdf.parse(startDateString)
                    val endDate = sdf.parse(endDateString)
                    if (startDate.after(endDate)){
                        toast("结束日期早于开始日期")
                        // An end earlier than the start is moved up to the start date.
                        endView.text = startDateString
                    }
                }
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TYPE_ADD) {
                recyclerView.forceRefresh()
            } else if (requestCode == DeliveryOrderListActivity.TYPE_CLAIM) {
                // A successful claim is passed on to the screen that started this one, and this
                // screen then closes.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    fun showStateAlertView() {
        // Labels and codes are paired by index, so both lists must keep the same length and order.
        // For example, index 1 pairs stateData[1] with id "25".
        val stateData = listOf("发货中", "部分发货", "已发货", "已送达", "已签收", "已取消")
        val allStateList = listOf(50, 25, 30, 60, 70, 80)
        val stateList = (0 until stateData.size).map { ID_VALUE(allStateList[it].toString(), stateData[it]) }
        val ss = stateList.map { it.value }.toTypedArray()

        val style = AlertView.Style.ActionSheet
        // An index of -1 is ignored, which keeps the previous selection.
        val listener = OnItemClickListener { o, index ->
            if (index != -1) {
                (findViewById(R.id.tv_orderState) as TextView).text = stateList[index].value
                paramsState = stateList[index].id
            }
        }
        AlertView("当前状态", null, "取消", null,
                ss,
                this, style, listener).show()

    }

    /**
     * chooseStartDate returns local midnight of the day. chooseEndDate returns 23:59:59.999, so
     * choosing one day for both gives a window of 86,399,999 ms.
     */
    fun chooseStartDate(date:String, format: String = "yyyy-MM-dd"):Long{
        val calendar : Calendar = stringToCalendar(date,format)
        calendar.set(Calendar.HOUR_OF_DAY,0)
        calendar.set(Calendar.SECOND,0)
        calendar.set(Calendar.MINUTE,0)
        calendar.set(Calendar.MILLISECOND,0)
        return calendar.time.time
    }

    fun chooseEndDate(date:String, format: String = "yyyy-MM-dd"):Long{
        val calendar : Calendar = stringToCalendar(date,format)
        calendar.set(Calendar.HOUR_OF_DAY,23)
        calendar.set(Calendar.SECOND,59)
        calendar.set(Calendar.MINUTE,59)
        calendar.set(Calendar.MILLISECOND,999)
        return calendar.time.time
    }

    /**
     * Parsing uses a fresh SimpleDateFormat with Locale.CHINA in the default time zone, and text
     * that does not match the format throws ParseException.
     */
    fun stringToCalendar(date:String, format:String):Calendar{
        val c = Calendar.getInstance()
        val sdf = SimpleDateFormat(format, Locale.CHINA)
        c.time = sdf.parse(date)
        return c
    }
}
