/*
 * Lets the user pick a staff member and a date range, then fetches that person's location track
 * and opens a map screen to show it. The staff choice comes back from TrackStaffChooseActivity
 * through onActivityResult, which sets selectUserId and the name label. Both date rows share one
 * TimePickerView. Each tap installs its own select listener before showing the picker. Text
 * watchers on the two date labels stop the start date from landing after the end date. On submit,
 * request turns the labels into start-of-day and end-of-day millisecond values. A non-empty result
 * is stored on the application object before the map screen opens, and finish clears it.
 */
package com.dordanix.yuerduo.activity.location

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.StaffTreeNodeBean
import com.dordanix.yuerduo.bean.TrackBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getMyApp
import com.dordanix.yuerduo.extention.toArrayList
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.WeekUtils
import com.dorbeza.lightdialog.picker.TimePickerView
import kotlinx.android.synthetic.main.activity_track_playback.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class TrackPlayBackActivity : BaseActivity() {

    /**
     * Shared by both date rows, so a picked date goes to whichever row installed the listener most
     * recently.
     */
    lateinit var pvTime: TimePickerView
    /**
     * Assigned only in onActivityResult, from the last entry of the returned staff list; request
     * sends it as staffid.
     */
    lateinit var selectUserId: String
    /**
     * Day-only pattern used to parse the label text into the picker and to format picked dates
     * back into the labels.
     */
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * Last list returned by the chooser, sent back on the next open so it can show the earlier
     * selection; before any result an empty list is sent instead.
     */
    private var datas: List<StaffTreeNodeBean>? = null
    lateinit var startDate: String
    lateinit var endDate: String
    /**
     * Request code that onActivityResult matches to recognise a staff-chooser result.
     */
    val SELECT_USER = 10001
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track_playback)
        findViewById<TextView>(R.id.topBar_title).text = "轨迹回放"
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
        pvTime.setTime(Date())
        pvTime.setCyclic(true)
        pvTime.setCancelable(true)
        val view1 = findViewById<TextView>(R.id.tv_trackStartDate)
        val view2 = findViewById<TextView>(R.id.tv_trackEndDate)
        // Watchers are attached before the labels are filled. The two assignments below therefore
        // already run the comparison, and with both dates equal to today nothing is changed.
        compareDate(view1, view2)

        // Both labels start at today, so an immediate submit queries today from 00:00:00.000 to
        // 23:59:59.999.
        tv_trackStartDate.text = WeekUtils.getTimeStamp(Date(), "yyyy-MM-dd")
        tv_trackEndDate.text = WeekUtils.getTimeStamp(Date(), "yyyy-MM-dd")

        // The row and its label both open the chooser with the same request code and the previous
        // selection.
        layout_store_name.onClick {
            startActivityForResult<TrackStaffChooseActivity>(
                    SELECT_USER, "selectData" to (datas ?: listOf<StaffTreeNodeBean>())
            )
        }
        tv_storeName.onClick {
            startActivityForResult<TrackStaffChooseActivity>(
                    SELECT_USER, "selectData" to (datas ?: listOf<StaffTreeNodeBean>())
            )
        }

        layout_track_start_date.onClick {

            // Opens the picker on the date already shown, so re-picking starts from the current
            // value.
            if (tv_trackStartDate.text != null && tv_trackStartDate.text.isNotEmpty()) {
                pvTime.setTime(sdf.parse(tv_trackStartDate.text.toString()))
            } else {
                pvTime.setTime(null)
            }
            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    // A null date from the picker falls back to today.
                    val date = sdf.format(date ?: Date())
                    tv_trackStartDate.text = date
                    startDate = date
                }
            })
            pvTime.show()
        }
        layout_track_end_date.onClick {
            if (tv_trackEndDate.text != null && tv_trackEndDate.text.isNotEmpty()) {
                pvTime.setTime(sdf.parse(tv_trackEndDate.text.toString()))
            } else {
                pvTime.setTime(null)

            }
            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date?) {
                    val date = sdf.format(date ?: Date())
                    tv_trackEndDate.text = date
                    endDate = date
                }
            })
            pvTime.show()
        }
        btnSubmit.onClick {
            // Checks run in order and the first blank field shows a toast; request runs only when
            // the name and both dates are non-blank.
            if (tv_storeName.text == null || tv_storeName.text.isBlank()) {
                toast("请选择查询对象")
            } else if (tv_trackStartDate.text == null || tv_trackStartDate.text.isBlank()) {
                toast("请选择开始日期")
            } else if (tv_trackEndDate.text == null || tv_trackEndDate.text.isBlank()) {
                toast("请选择结束日期")

            } else {
                request()

            }
        }
    }

    private fun request() {
        // starttime and endtime are epoch milliseconds in string form, covering the whole start
        // day through the whole end day.
        val map = mapOf("staffid" to selectUserId,
                "starttime" to chooseStartDate(tv_trackStartDate.text.toString()).toString(),
                "endtime" to chooseEndDate(tv_trackEndDate.text.toString()).toString(),
                "success" to "1",
                "opertype" to "0")
        HttpCall.request(this, URLConstant.GET_USER_TRACK, map, object : GsonDialogHttpCallback<TrackBean>(this, "正在查询") {
            override fun onSuccess(result: ResultHolder<TrackBean>) {
                super.onSuccess(result)
                val lists = result.dataList
                // A null or empty list shows a toast; otherwise the list is put on the application
                // object, where the map screen is expected to read it.
                if (lists != null && !lists.isEmpty()) {
                    getMyApp().trackBeanList = lists.toArrayList()
                    startActivity<TrackDisplayMapActivity>()
                } else {
                    toast("没有查询到轨迹信息")
                }
            }

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                // Only error code 5 shows the server message here; other codes are left to the
                // superclass handling.
                when (errorCode) {
                    5 -> {
                        toast(msg)
                    }
                }
            }
        })
    }

    /**
     * Each watcher re-checks both labels after any change. If the start comes after the end, the
     * label just edited is overwritten with the other one. For example, picking a start two days
     * after the end resets the start to the end date. Because the two labels are then equal, the
     * watcher fired by that overwrite stops there.
     */
    private fun compareDate(startView: TextView, endView: TextView) {
        startView.addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        val startDateString = startView.text.toString()
                        val endDateString = endView.text.toString()

                        if (startDateString.isNotBlank() && endDateString.isNotBlank()) {
                            val startDate = sdf.parse(startDateString)
                            val endDate = sdf.parse(endDateString)
                            if (startDate.after(endDate)) {
                                toast("结束日期早于开始日期")
                                startView.text = endDateString
                            }
                        }
                    }
                }
        )
        endView.addTextChangedListener(object :
                TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val startDateString = startView.text.toString()
                val endDateString = endView.text.toString()

                // The blank checks differ from the start watcher: here the end text is only
                // checked for emptiness.
                if (startDateString.isNotBlank() && endDateString.isNotEmpty()) {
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

    /**
     * Parsed day at local midnight, used as the inclusive lower bound of the query.
     */
    private fun chooseStartDate(date: String, format: String = "yyyy-MM-dd"): Long {
        val c = stringToCalendar(date, format)
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.MILLISECOND, 0)
        val time = c.time.time
        return time
    }

    /**
     * Last millisecond of the parsed day, so the query includes the entire end date.
     */
    private fun chooseEndDate(date: String, format: String = "yyyy-MM-dd"): Long {
        val c = stringToCalendar(date, format)
        c.set(Calendar.HOUR_OF_DAY, 23)
        c.set(Calendar.SECOND, 59)
        c.set(Calendar.MINUTE, 59)
        c.set(Calendar.MILLISECOND, 999)
        return c.time.time
    }

    /**
     * Parses with a fresh formatter in the device's default time zone. A text that does not match
     * the format makes parse throw.
     */
    private fun stringToCalendar(date: String, format: String): Calendar {
        val c = Calendar.getInstance()
        val sdf = SimpleDateFormat(format, Locale.CHINA)
        val parse = sdf.parse(date)
        c.time = parse
        return c
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                SELECT_USER -> {
                    // The chooser returns its selection under staffList; the last element is taken
                    // as the chosen staff member.
                    datas = data?.getSerializableExtra("staffList") as List<StaffTreeNodeBean>
                    val last = datas!!.size - 1
                    // An empty list leaves the previous selectUserId and name label unchanged.
                    if (last >= 0) {
                        val userId = datas!![last] as StaffTreeNodeBean
                        selectUserId = userId.staffInfo.memberId.toString()
                        tv_storeName.setText(userId.name)
                    }
                }
            }
        }
    }

    /**
     * Clears the track list held on the application object once this screen closes, so an earlier
     * result is not kept there.
     */
    override fun finish() {
        super.finish()
        getMyApp().trackBeanList.clear()
    }
}
