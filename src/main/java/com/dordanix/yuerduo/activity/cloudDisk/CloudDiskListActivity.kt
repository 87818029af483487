/*
 * Shows a paged, line-separated list of cloud files loaded from STORE_FILE_LIST, with a pop-up
 * filter for a title query and a start and end date. onCreate builds one year-month-day picker
 * shared by both date rows; each row click loads that field's current date into the picker and
 * installs a listener that writes the chosen date back into the same field. compareDate watches
 * both fields so the start date never stays later than the end date. grabPopData turns the filter
 * fields' text into request parameters, resetPopUI clears them, and the list is refreshed on every
 * onResume.
 */
package com.dordanix.yuerduo.activity.cloudDisk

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
import com.dordanix.yuerduo.bean.CloudFileBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dorbeza.lightdialog.picker.TimePickerView
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.include
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 描述信息:云文件列表页
 */
class CloudDiskListActivity : CommonListActivity<CloudFileBean>() {

    override fun getUrl() = URLConstant.STORE_FILE_LIST

    /**
     * Uses titleStr when it is set, otherwise a fixed default label.
     */
    override fun getTitle_2(): String {
        if (titleStr != null){
            return titleStr!!
        }else{
            return "企业云库"
        }

    }

    override fun getAdapter(): CommonDataListAdapter<CloudFileBean, *> {
        return CloudDiskListAdapter()
    }

    override val hasSplitLine: Boolean get() {
        return true
    }

    override fun getPaging(): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
        // Reloads the list each time the screen returns to the foreground, so it is current after
        // coming back from another screen such as the detail page.
        recyclerView.forceRefresh()
    }
    /**
     * One picker serves both date fields, so a pick goes to whichever field's row was clicked
     * last, because that click installed the current listener.
     */
    lateinit var pvTime : TimePickerView
    /**
     * Every date written to or parsed from the two fields uses this pattern, which keeps picks and
     * compareDate's copies parseable by the same formatter.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        pvTime = TimePickerView(this@CloudDiskListActivity, TimePickerView.Type.YEAR_MONTH_DAY)
        pvTime.setTime(Date())
        //是否循环滚动
        pvTime.setCyclic(true)
        pvTime.setCancelable(true)

        val time1 = findViewById<TextView>(R.id.tv_messageStartDate)
        val time2 = findViewById<TextView>(R.id.tv_messageEndDate)
        // The watchers are attached before any pick, so the very first chosen date is already
        // checked against the other field.
        compareDate(time1, time2)
        findViewById<LinearLayout>(R.id.layout_message_start_date).onClick {
            val texts = findViewById<TextView>(R.id.tv_messageStartDate).text
            // An empty field opens the picker with no preset date.
            if (!texts.isNullOrEmpty())
                pvTime.setTime(sdf.parse(findViewById<TextView>(R.id.tv_messageStartDate).text.toString()))
            else
                pvTime.setTime(null)
            // Replaces the listener left by an earlier end-date click, so this pick lands in the
            // start field.
            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener{
                override fun onTimeSelect(date: Date?) {
                    // A null selection falls back to today's date.
                    val data = sdf.format(date ?: Date())
                    findViewById<TextView>(R.id.tv_messageStartDate).text = data
                    // grabPopData sends the field's text, not this: compareDate may reset the
                    // field to the end date right after this pick.
                    paramsStartDate = data
                }
            })

            pvTime.show()
        }

        findViewById<LinearLayout>(R.id.layout_message_end_date).onClick {
            val texts = findViewById<TextView>(R.id.tv_messageEndDate).text
            if (!texts.isNullOrEmpty())
                pvTime.setTime(sdf.parse(findViewById<TextView>(R.id.tv_messageEndDate).text.toString()))
            else
                pvTime.setTime(null)
            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener{
                override fun onTimeSelect(date: Date?) {
                    val data = sdf.format(date ?: Date())
                    findViewById<TextView>(R.id.tv_messageEndDate).text = data
                    paramsEndDate = data
                }
            })

            // Same order as the start row: preset the date, swap the listener, then show.
            pvTime.show()
        }
    }

    override fun getPopHeight(): Int {
        // 150 dp converted to pixels for the device's screen density.
        return dip(150)
    }

    lateinit var paramsTitle : String
    lateinit var paramsStartDate : String
    lateinit var paramsEndDate : String
    override fun _LinearLayout.initPopLayout() {
        include<View>(R.layout.layout_message_filter)
    }

    /**
     * queryStr is always sent, trimmed and possibly empty; startTime and endTime are sent only
     * when their field holds text.
     */
    override fun grabPopData(): Map<String, String> {
        val params = HashMap<String, String>()
        paramsTitle = findViewById<EditText>(R.id.et_title).text.toString()
        paramsTitle = paramsTitle.trim()
        params.put("queryStr", paramsTitle)
        if (!findViewById<TextView>(R.id.tv_messageStartDate).text.isNullOrEmpty()) {
            params.put("startTime", findViewById<TextView>(R.id.tv_messageStartDate).text.toString())
        }
        if (!findViewById<TextView>(R.id.tv_messageEndDate).text.isNullOrEmpty()) {
            params.put("endTime", findViewById<TextView>(R.id.tv_messageEndDate).text.toString())
        }
        return params
    }

    /**
     * Setting the date fields to empty fires compareDate's watchers, which skip empty text; param
     * is cleared as well.
     */
    override fun resetPopUI() {
        findViewById<EditText>(R.id.et_title).setText("")
        findViewById<TextView>(R.id.tv_messageStartDate).setText("")
        findViewById<TextView>(R.id.tv_messageEndDate).setText("")
        param.clear()
    }

    fun compareDate(startView:TextView, endView:TextView){

        startView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val startDateString = startView.text.toString()
                val endDateString = endView.text.toString()
                if (startDateString.isNotEmpty() && endDateString.isNotEmpty()){
                    val startDateFormat = sdf.parse(startDateString)
                    val endDateFormat = sdf.parse(endDateString)
                    // If the start date is later than the end date, the start field becomes a copy
                    // of the end date. That change fires this watcher again, but equal dates fail
                    // after(), so the correction stops after one round.
                    if (startDateFormat.after(endDateFormat)){
                        toast("结束日期早于开始日期")
                        startView.text = endDateString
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
                if (startDateString.isNotEmpty() && endDateString.isNotEmpty()){
                    val startDateFormat = sdf.parse(startDateString)
                    val endDateFormat = sdf.parse(endDateString)
                    // Mirror of the start-field rule: an end date earlier than the start date is
                    // raised to the start date.
                    if (startDateFormat.after(endDateFormat)){
                        toast("结束日期早于开始日期")
                        endView.text = startDateString
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }


}
