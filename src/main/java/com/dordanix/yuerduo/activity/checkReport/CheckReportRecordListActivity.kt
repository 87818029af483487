/*
 * Shows a paged list of inspection records loaded from URLConstant.MARKET_INSPECT_CHANNEL_LIST,
 * with a filter pop-up that narrows it by channel and by date range. The CommonListActivity base
 * receives the URL, adapter, paging flag, pop-up layout and filter map from the overrides here.
 * The pop-up's channel row opens CheckReportCustomerChooseActivity, and its result fills
 * tv_storeName and paramsStoreNameId together. Both date rows share one TimePickerView that writes
 * yyyy-MM-dd text into whichever field was tapped, and watchers set up in compareDate stop the
 * start date from passing the end date.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.widget.LinearLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.CheckReportRecordBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dorbeza.lightdialog.picker.TimePickerView

import java.text.SimpleDateFormat
import java.util.Date

import org.jetbrains.anko.dip
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import org.jetbrains.anko._LinearLayout

class CheckReportRecordListActivity : CommonListActivity<CheckReportRecordBean>() {
    lateinit var timePicker: TimePickerView
    /**
     * Set only in onActivityResult, at the same moment tv_storeName gets its text. grabPopData
     * depends on that pairing: it reads this value only when tv_storeName is non-empty, because
     * reading a lateinit before assignment throws.
     */
    lateinit var paramsStoreNameId: String
    /**
     * One format shared by the picker, both date TextViews, the comparison watchers and the
     * startTime/endTime filter values, so every date string in those fields is yyyy-MM-dd.
     */
    @SuppressLint("SimpleDateFormat")
    val sdf = SimpleDateFormat("yyyy-MM-dd")

    var state: Int? = null
    override fun getTitle_2() = "检查记录"

    override fun getUrl(): String {
        return URLConstant.MARKET_INSPECT_CHANNEL_LIST
    }

    override fun getAdapter(): CommonDataListAdapter<CheckReportRecordBean, out RecyclerView.ViewHolder> {
        return CheckReportRecordListAdapter()
    }

    override val hasSplitLine: Boolean get() {
        return true
    }

    override fun getPaging(): Boolean {
        return true
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (adapterLocal as CheckReportRecordListAdapter).topTitle = titleStr ?: "检查记录"
        // A single picker instance serves both date rows; showTimePickerView re-targets it each
        // time it opens.
        timePicker = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        timePicker.setTime(Date())
        timePicker.setCyclic(true)
        timePicker.setCancelable(true)

        val startDate = findViewById<TextView>(R.id.tv_visitStartDate)
        val endDate = findViewById<TextView>(R.id.tv_visitEndDate)

        // Attached before any date is written, so each later change to either field is checked,
        // whether it comes from the picker or from resetPopUI. Empty text skips the check.
        compareDate(startDate, endDate)

        findViewById<LinearLayout>(R.id.visit_record_start_date).onClick {
            val dateTextView = findViewById<TextView>(R.id.tv_visitStartDate)
            showTimePickerView(dateTextView)
        }

        findViewById<LinearLayout>(R.id.visit_record_end_date).onClick {
            val dateTextView = findViewById<TextView>(R.id.tv_visitEndDate)
            showTimePickerView(dateTextView)
        }

        findViewById<LinearLayout>(R.id.ll_channelName).onClick {
            // Sends type 1 as an extra. The chosen customer comes back through onActivityResult
            // under the same REQUEST_CODE.
            startActivityForResult<CheckReportCustomerChooseActivity>(CheckReportCustomerChooseActivity.REQUEST_CODE, "type" to 1)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun showTimePickerView(dateTextView: TextView) {
        // Presets the picker from the field's current text, which sdf.parse must be able to read
        // as yyyy-MM-dd. An empty field presets null instead.
        if (dateTextView.text != null && dateTextView.text.isNotEmpty()) {
            timePicker.setTime(sdf.parse(dateTextView.text.toString()))
        } else {
            timePicker.setTime(null)
        }
        // The listener is replaced on every call, so a selection always lands in the TextView
        // opened most recently, and a null date falls back to today. Writing the text also fires
        // that field's compareDate watcher.
        timePicker.setOnTimeSelectListener { date ->
            val data = sdf.format(date ?: Date())
            dateTextView.text = data
        }
        timePicker.show()
    }

    override fun getPopHeight(): Int = dip(150)

    override fun _LinearLayout.initPopLayout() {
        val view = context.layoutInflater.inflate(R.layout.layout_check_report_history_filter, null)
        addView(view)
    }

    /**
     * Builds the request filters from the pop-up's current text. channelId, startTime and endTime
     * are each added only when their field is non-empty, so an untouched pop-up yields an empty
     * map.
     */
    override fun grabPopData(): Map<String, String> {
        val params = HashMap<String, String>()
        if (findViewById<TextView>(R.id.tv_storeName).text.toString().isNotEmpty()) {
            params["channelId"] = paramsStoreNameId
        }
        if (findViewById<TextView>(R.id.tv_visitStartDate).text.toString().isNotEmpty()) {

            params["startTime"] = findViewById<TextView>(R.id.tv_visitStartDate).text.toString()
        }
        if (findViewById<TextView>(R.id.tv_visitEndDate).text.toString().isNotEmpty()) {
            params["endTime"] = findViewById<TextView>(R.id.tv_visitEndDate).text.toString()
        }
        return params
    }

    /**
     * Clears all three fields. The cleared date texts are empty, so compareDate's watchers make no
     * comparison. It also empties param, which comes from the base class.
     */
    override fun resetPopUI() {
        findViewById<TextView>(R.id.tv_storeName).text = ""
        findViewById<TextView>(R.id.tv_visitStartDate).text = ""
        findViewById<TextView>(R.id.tv_visitEndDate).text = ""
        timePicker!!.setTime(null)
        param.clear()
    }

    fun compareDate(startView: TextView, endView: TextView) {
        startView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // When both dates are set and the start is later than the end, the start text is
            // overwritten with the end text. That write re-enters this watcher, but the two dates
            // are now equal, so after() is false and the loop stops after one pass.
            override fun afterTextChanged(p0: Editable?) {
                val startDateString = startView.text.toString()
                val endDateString = endView.text.toString()
                if (startDateString.isNotEmpty() && endDateString.isNotEmpty()) {
                    val startDate = sdf.parse(startDateString)
                    val endDate = sdf.parse(endDateString)
                    if (startDate.after(endDate)) {
                        toast("结束日期早于开始日期")
                        startView.text = endDateString
                    }
                }
            }

        })
        endView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Mirror of the start watcher: an end date earlier than the start is replaced with the
            // start text, and this too stops after one re-entry.
            override fun afterTextChanged(p0: Editable?) {
                val startDateString = startView.text.toString()
                val endDateString = endView.text.toString()
                if (startDateString.isNotEmpty() && endDateString.isNotEmpty()) {
                    val startDate = sdf.parse(startDateString)
                    val endDate = sdf.parse(endDateString)
                    if (startDate.after(endDate)) {
                        toast("结束日期早于开始日期")
                        endView.text = startDateString
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only a successful return from the customer chooser. The "customer" extra is cast
        // to ChannelRelationBean and supplies both the company name shown in the pop-up and the id
        // later sent as channelId.
        if (resultCode == Activity.RESULT_OK && requestCode == CheckReportCustomerChooseActivity.REQUEST_CODE) {
            val customer = data?.getSerializableExtra("customer") as ChannelRelationBean
            findViewById<TextView>(R.id.tv_storeName).text = customer.channelCompanyName.toString()
            paramsStoreNameId = customer.channelid.toString()

        }
    }
}
