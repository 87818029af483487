/*
 * Shows a paged list of feedback entries for management, with a filter popup whose creator,
 * keyword, feedback-type and start/end date fields become request parameters. onCreate sets up the
 * shared date format and picker, wires the two date rows, then requests the feedback types from
 * the server. The type row opens a selection sheet only after that request has stored a list;
 * otherwise it asks again. Picked dates and the chosen type id live in fields that grabPopData
 * reads, and resetPopUI empties the fields' text views and the inherited param map.
 */
package com.dordanix.yuerduo.activity.infofeedback

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.InfoFeedbackBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.anko.ID_VALUE
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.TimeUtil
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.lightdialog.picker.TimePickerView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

import org.jetbrains.anko.dip
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick
import org.jetbrains.anko._LinearLayout

class InfoFeedbackManageListActivity : CommonListActivity<InfoFeedbackBean>() {
    override fun getTitle_2(): String {
        return "反馈管理"
    }
    companion object {
        /**
         * Request code checked in onActivityResult; an OK result carrying it forces the list to
         * reload.
         */
        val TYPE_ADD = 10010
    }
    lateinit var pvTime: TimePickerView

    lateinit var sdf: SimpleDateFormat
    /**
     * Holds "yyyy-MM-dd" strings written only by the picker callbacks, together with the matching
     * TextView, so grabPopData reads them only when that view shows text.
     */
    lateinit var startDate: String
    lateinit var endDate: String
    lateinit var keyWords: String
    lateinit var creator: String
    /**
     * True only after the type request returned a non-null list; it decides whether tapping the
     * type row shows the sheet or retries the load.
     */
    var isFeedbackType: Boolean = false
    var typeList: List<ID_VALUE>? = null
    /**
     * Set in the same callback that fills tv_type, so grabPopData reads it only when tv_type is
     * non-empty.
     */
    lateinit var filterTypeId: String

    override fun getPaging(): Boolean {
        return true
    }

    override fun getUrl(): String {
        return URLConstant.INFO_FEEDBACK_MANAGE_LIST
    }

    override fun getAdapter(): CommonDataListAdapter<InfoFeedbackBean, out RecyclerView.ViewHolder> {
        return InfoFeedbackManageListAdapter(this)
    }

    override val hasSplitLine: Boolean get() {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same formatter turns picks into text and parses that text back into the picker, so
        // the shown value round-trips.
        sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        (adapterLocal as InfoFeedbackManageListAdapter).titleStr = getTitle_2()
        initDateSelect()
        initFeedbackType()
    }

    override fun getPopHeight(): Int {
        return dip(250)
    }

    override fun _LinearLayout.initPopLayout() {
        val view = context.layoutInflater.inflate(R.layout.layout_info_feedback_manage_filter, null)
        addView(view)
    }


    /**
     * Creator and keywords are always sent, even when empty; type and dates are added only when
     * their TextView shows text. For example, with only "Li" typed as creator, the map is
     * filterCreator=Li and filterKeyWords set to an empty string.
     */
    override fun grabPopData(): Map<String, String> {
        val params = HashMap<String, String>()
        creator = findViewById<EditText>(R.id.et_creator).text.toString().trim()
        keyWords = findViewById<EditText>(R.id.et_key_words).text.toString().trim()
        params.put("filterCreator", creator)
        params.put("filterKeyWords", keyWords)
        val typeName = findViewById<TextView>(R.id.tv_type).text
        if (!typeName.isNullOrEmpty()) {
            params.put("filterTypeId", filterTypeId)
        }
        val startText = findViewById<TextView>(R.id.tv_startDate).text
        if (!startText.isNullOrEmpty()) {
            // The picked date string goes through TimeUtil.chooseStartDate, and its result is sent
            // as a string.
            val chooseStartDate = TimeUtil.chooseStartDate(startDate)
            params.put("filterStartDate", chooseStartDate.toString())
        }
        val endText = findViewById<TextView>(R.id.tv_endDate).text
        if (!endText.isNullOrEmpty()) {
            val chooseEndDate = TimeUtil.chooseEndDate(endDate)
            params.put("filterEndDate", chooseEndDate.toString())
        }
        return params
    }

    override fun resetPopUI() {
        findViewById<EditText>(R.id.et_creator).setText("")
        findViewById<EditText>(R.id.et_key_words).setText("")
        findViewById<TextView>(R.id.tv_type).setText("")
        findViewById<TextView>(R.id.tv_startDate).setText("")
        findViewById<TextView>(R.id.tv_endDate).setText("")
        // Clears the inherited param map so filters from the last search are dropped; startDate,
        // endDate and filterTypeId keep old values but go unread until their views show text
        // again.
        param.clear()
    }


    private fun initDateSelect() {
        pvTime.setTime(Date())
        pvTime.setCyclic(true)
        pvTime.setCancelable(true)

        //起止时间比较
        TimeUtil.compareDate(findViewById<TextView>(R.id.tv_startDate), findViewById<TextView>(R.id.tv_endDate))
        /**
         * 选择开始日期
         */
        findViewById<LinearLayout>(R.id.layout_start_date).onClick {
            // The picker opens on the date already shown, or on setTime(null) when the row is
            // empty.
            if (!findViewById<TextView>(R.id.tv_startDate).text.isNullOrEmpty()) {
                pvTime.setTime(sdf.parse(findViewById<TextView>(R.id.tv_startDate).text.toString()))
            } else {
                pvTime.setTime(null)
            }
            // Both rows share one picker, so the listener is replaced on each click and only the
            // row that opened it gets the pick; a null date falls back to today.
            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    val s = sdf.format(date ?: Date())
                    findViewById<TextView>(R.id.tv_startDate).text = s
                    startDate = s
                }
            })
            pvTime.show()
        }
        /**
         * 选择结束日期
         */
        findViewById<LinearLayout>(R.id.layout_end_date).onClick {
            if (!findViewById<TextView>(R.id.tv_endDate).text.isNullOrEmpty()) {
                pvTime.setTime(sdf.parse(findViewById<TextView>(R.id.tv_endDate).text.toString()))
            } else {
                pvTime.setTime(null)
            }
            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    val s = sdf.format(date ?: Date())
                    findViewById<TextView>(R.id.tv_endDate).text = s
                    endDate = s
                }
            })
            pvTime.show()
        }
    }

    private fun initFeedbackType() {
        getFeedbackType()
        // If types are loaded, the sheet opens; otherwise the hint shows a loading message and the
        // request is sent again.
        findViewById<LinearLayout>(R.id.layout_type).onClick {
            if (isFeedbackType) {
                showAlertView(this@InfoFeedbackManageListActivity, typeList)
            } else {
                findViewById<TextView>(R.id.tv_type).hint = "数据加载中..."
                getFeedbackType()
            }
        }
    }

    private fun showAlertView(activity: Activity, typeList: List<ID_VALUE>?) {
        if (typeList != null) {
            val list = typeList.map { t -> t.value }.toTypedArray()
            val style = AlertView.Style.ActionSheet
            val listener = object : OnItemClickListener {
                override fun onItemClick(obj: Any?, position: Int) {
                    // -1 is the cancel button
                    if (position != -1) {
                        findViewById<TextView>(R.id.tv_type).text = typeList.get(position).value
                        filterTypeId = typeList.get(position).id
                    }
                }
            }
            AlertView("反馈类型", null, "取消", null,
                    list, activity,
                    style,
                    listener).show()
        }
    }

    fun getFeedbackType() {
        HttpCall.request(this, URLConstant.INFO_FEEDBACK_TYPE, null, object : GsonHttpCallback<ID_VALUE>() {
            override fun onSuccess(result: ResultHolder<ID_VALUE>) {
                val typeData = result.dataList
                // A null list leaves the hint and flag unchanged, so the next tap requests again.
                if (typeData != null) {
                    this@InfoFeedbackManageListActivity.typeList = typeData
                    findViewById<TextView>(R.id.tv_type).hint = "请选择"
                    isFeedbackType = true
                }
            }

            override fun onFailure(msg: String, errorCode: Int) {
                // The flag stays false, so tapping the row again retries the load.
                findViewById<TextView>(R.id.tv_type).hint = "反馈类型加载失败，请点击重试"
                isFeedbackType = false
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Reloads the list once a screen opened with TYPE_ADD returns RESULT_OK.
                TYPE_ADD -> recyclerView.forceRefresh()
            }
        }
    }
}
