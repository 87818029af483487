/*
 * Shows a month of work schedules as a 7-column calendar grid, with the schedule details for one
 * chosen day beneath it. onCreate sets up the grid, a year-month picker on the top-bar button and
 * the change button, then calls queryMonthly to load the month. The load's success callback
 * rebuilds the adapter, attaches each day's entry and shows either today or the previously
 * selected day. Tapping a day runs setDayScheduleState, which passes through setScheduleShow,
 * setScheduleMessage and setScheduleState to show, hide and fill the detail rows. scheduleBean and
 * selectDay carry the chosen day to the list screen, and an OK result from that screen reloads the
 * month with isSaveLeaveState set so the same day stays selected.
 */
package com.dordanix.yuerduo.activity.sign.month

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import android.widget.LinearLayout
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.ScheduleBean
import com.dordanix.yuerduo.bean.ScheduleMonthInfoBean
import com.dordanix.yuerduo.bean.ScheduleStrategyBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.widget.DividerGridItemDecoration
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.picker.TimePickerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_schedule_monthly.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class ScheduleMonthActivity : BaseActivity() {
    lateinit var pvTime: TimePickerView
    var alertView: AlertView? = null
    /**
     * Gives the "yyyy-MM" text shown on the top-bar button, which is parsed back when the picker
     * opens; the two formatters below split a date into the year and month request parameters.
     */
    val sdf = SimpleDateFormat("yyyy-MM")
    val sdfYear = SimpleDateFormat("yyyy")
    val sdfMonth = SimpleDateFormat("MM")
    /**
     * Assigned only when a loaded or tapped day has a schedule; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var scheduleBean: ScheduleStrategyBean
    lateinit var adapter: ScheduleCalendarAdapter
    /**
     * Indexed by day of month minus one when entries are attached to calendar cells.
     */
    lateinit var mothInfoList: List<ScheduleMonthInfoBean>
    var hasAuthority: Boolean = false
    /**
     * True from an OK result of the list screen until the next load matches selectDay; it makes
     * that load reselect selectDay instead of today.
     */
    var isSaveLeaveState = false
    /**
     * Holds the chosen day in the "yyyy-MM-dd" form that onActivityResult parses; setScheduleShow
     * sets it to null when the shown day has no entry.
     */
    var selectDay: String? = null
    val REQUEST_CODE_LIST = 10001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule_monthly)
        // One column per weekday.
        recyclerView.layoutManager = GridLayoutManager(this, 7)
        closeDefaultAnimator(recyclerView)
        recyclerView.addItemDecoration(DividerGridItemDecoration(this));
        topBar_title.setText("我的排班")
        val curDate = Calendar.getInstance().time
        val currentDate = sdf.format(curDate)
        topBar_right_button.visibility = View.VISIBLE
        topBar_right_button.text = currentDate
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH)
        val year = sdfYear.format(curDate).toInt()
        // Limits the picker to the previous and current year, so a current year Y allows Y-1
        // through Y.
        pvTime.setRange(year - 1, year)
        pvTime.time = Date()
        pvTime.setCyclic(false)
        pvTime.setCancelable(true)
        // Opens the picker on the month currently shown on the button, and re-registers the
        // selection listener on each click.
        topBar_right_button.onClick {
            if (topBar_right_button.text == null || topBar_right_button.text.isEmpty()) {
                pvTime.time = null
            } else {
                pvTime.time = sdf.parse(topBar_right_button.text.toString())
            }
            //时间选择后回调
            pvTime.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                override fun onTimeSelect(date: Date) {
                    queryMonthly(date)
                }
            })
            pvTime.show()
        }
        // Placeholder grid for the current month until queryMonthly replaces this adapter.
        adapter = ScheduleCalendarAdapter(Date())
        recyclerView.adapter = adapter
        //点击动作的回调方法
        adapter.setItemClickCallback { setDayScheduleState(it) }
        queryMonthly(curDate)
        initView()
        btn_change_schedule.onClick {
            // 跳转到排班列表界面
            val intent = Intent(this@ScheduleMonthActivity, ScheduleListActivity::class.java)
            // Reads the lateinit scheduleBean, so the day's schedule must already have been set.
            intent.putExtra("id", scheduleBean.id)
            intent.putExtra("day", selectDay)// 某月某日
            startActivityForResult(intent, REQUEST_CODE_LIST)
        }
    }

    /**
     *初始化所有状态显示
     */
    fun initView() {
        setStateLineMargin(layout_schedule_state_line)
        setStateLineMargin(layout_work_state_first)
        setStateLineMargin(layout_work_start_second)
        setStateLineMargin(layout_work_end_second)

    }

    /**
     * 查询月排班
     */
    internal fun queryMonthly(date: Date) {
        val year = sdfYear.format(date)
        val month = sdfMonth.format(date)
        // Both values are zero-padded strings, so March is sent as month "03".
        val param = mapOf("year" to year, "month" to month)
        HttpCall.request(this@ScheduleMonthActivity, URLConstant.GET_MONTH_SCHEDULE, param,
                object : GsonDialogHttpCallback<ScheduleBean>(this@ScheduleMonthActivity, "正在加载数据...") {
                    override fun onFailure(msg: String, errorCode: Int) {
                        super.onFailure(msg, errorCode)
                        toast(msg)
                        // A failed load closes the screen.
                        finish()
                    }

                    override fun onSuccess(result: ResultHolder<ScheduleBean>) {
                        super.onSuccess(result)
                        hasAuthority = result.data.hasAuthority
                        mothInfoList = result.data.monthInfo
                        topBar_right_button.text = "$year-$month"
                        // The adapter takes the month in its constructor, so each load builds a
                        // new one and the click callback has to be attached again.
                        adapter = ScheduleCalendarAdapter(date)
                        recyclerView.adapter = adapter
                        //点击动作的回调方法
                        adapter.setItemClickCallback { setDayScheduleState(it) }

                        // Cells from neighbouring months are skipped; day 5 takes mothInfoList[4],
                        // and days past the list's end get no entry.
                        for (it in adapter.dayList) {
                            if (it.inCurrentMonth && mothInfoList.size > it.day - 1) {
                                val signInfo = mothInfoList[it.day - 1]
                                it.scheduleInfo = signInfo
                            }
                        }
                        // Without saved state, the entry whose daystr equals todayStr is shown
                        // under the "今日排班" heading; if the loaded month has no such entry, the
                        // detail panel is left as it was.
                        if(!isSaveLeaveState){
                            mothInfoList.filter { it.daystr == result.data.todayStr }.forEach {
                                scheduleBean = it.strategy
                                selectDay = it.daystr
                                setScheduleShow(true, result.data.todayStr, it)
                            }

                        }else{
                            // With saved state, the previously chosen day is reselected and
                            // labelled in "M月d日" form, so a daystr ending in "-03-05" is shown as
                            // "3月5日".
                            mothInfoList.filter { it.daystr == selectDay }.forEach {
                                scheduleBean = it.strategy
                                selectDay = it.daystr
                                isSaveLeaveState =false
                                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                                val formatMonth = SimpleDateFormat("M月d日")
                                val showDate = formatMonth.format(sdf.parse(it.daystr))
                                setScheduleShow(false, showDate, it)
                            }
                            // Highlights the reselected day in the grid.
                            adapter.selectDate = selectDay
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
        )

    }

    /**
     * 点击某天的时候设置当天的排班状态
     */
    fun setDayScheduleState(bean: ScheduleCalendarAdapter.CalendarDateBean) {
        val date = bean.date.time//当前选择的日期
        // Today's date at midnight, so istoday is true only when the tapped date's time equals it
        // to the millisecond.
        val currentDate = Calendar.getInstance()
        // 获取当天时间
        currentDate.set(Calendar.HOUR_OF_DAY, 0)
        currentDate.set(Calendar.MINUTE, 0)
        currentDate.set(Calendar.SECOND, 0)
        currentDate.set(Calendar.MILLISECOND, 0)
        val currentTime = currentDate.time
        val formatMonth = SimpleDateFormat("M月d日")
        val signDate = formatMonth.format(date)//选择的某天时间
        val info = bean.scheduleInfo
        // Only working days replace scheduleBean, so tapping a rest day keeps the previous
        // strategy for the change button.
        if (info != null && info.work) {
            scheduleBean = info.strategy
            selectDay = info.daystr
        }
        val istoday: Boolean = currentTime == date
        setScheduleShow(istoday, signDate, bean.scheduleInfo)
    }

    /**
     * 控制排班显示逻辑
     */
    fun setScheduleShow(istoday: Boolean, scheduleDate: String, bean: ScheduleMonthInfoBean?) {
        if (istoday) {
            tv_schedule_info.text = "今日排班"
        } else {
            tv_schedule_info.text = scheduleDate + "排班"
        }
        // Keeps selectDay on the day being shown, even when that day has no schedule.
        selectDay = bean?.daystr
        // A missing entry or a non-working day hides the change button and the schedule rows and
        // replaces the heading.
        if (bean == null || !bean.work) {
            btn_change_schedule.visibility = View.GONE
            layout_schedule_state_line.visibility = View.GONE
            layout_work_state_first.visibility = View.GONE
            layout_work_start_second.visibility = View.GONE
            tv_schedule_info.text = "无排班信息"
        } else {
            setScheduleMessage(bean)
            // Without authority, the button is not made visible here.
            if (hasAuthority) {
                btn_change_schedule.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 判断当前时间是否在排班上班的时间之前
     */
    fun compareDate() {
        // Joins selectDay and the strategy's workingTime, e.g. "…-03-05 09:00", and hides the
        // change button once that start time has passed; both fields must already be set.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        val startDate = Date()
        val endDate = sdf.parse(selectDay + " " + scheduleBean.workingTime)
        if (startDate.after(endDate)) {
            btn_change_schedule.visibility = View.GONE
        }
    }

    /**
     * 排班信息显示逻辑
     */
    fun setScheduleMessage(bean: ScheduleMonthInfoBean?) {
        // 0 and 3 show only the first row (as on SignIndexActivity) and 2 shows both rows. Any
        // other value leaves the rows as they were.
        if (0 == bean?.strategy?.workingSystem || 3 == bean?.strategy?.workingSystem) {
            setGone(layout_schedule_state_line, layout_work_start_second)
            layout_work_state_first.visibility = View.VISIBLE
        } else if (2 == bean?.strategy?.workingSystem) {
            setVisible(layout_work_start_second, layout_work_state_first, layout_schedule_state_line)
        }
        // The time texts are filled whatever the workingSystem value is.
        setScheduleState(bean)
    }

    /**
     * 设置排班详情显示
     */
    fun setScheduleState(bean: ScheduleMonthInfoBean?) {
        // A null bean or strategy gives null texts, which leave the views empty.
        tv_work_start_first.text = bean?.strategy?.workingTime
        tv_work_end_first.text = bean?.strategy?.closingTime
        tv_work_start_second.text = bean?.strategy?.workingTime2
        tv_work_end_second.text = bean?.strategy?.closingTime2
    }

    /**
     * Set visible views.
     */
    fun setVisible(vararg view: View) {
        view.forEach {
            it.visibility = View.VISIBLE
        }
    }

    /**
     * Set gone views.
     */
    fun setGone(vararg view: View) {
        view.forEach {
            it.visibility = View.GONE
        }
    }

    /**
     * 设置下面四个对应的显示状态线的左右边距
     */
    fun setStateLineMargin(linearLayout: LinearLayout) {
        val layoutParams1 = linearLayout.layoutParams as LinearLayout.LayoutParams
        // Margins are raw pixels; the cast requires the view's parent to be a LinearLayout,
        // otherwise it throws ClassCastException.
        layoutParams1.setMargins(30, 0, 30, 0)
        linearLayout.layoutParams = layoutParams1
    }

    /**
     * def close recyclerView item anim Animator
     */
    fun closeDefaultAnimator(recyclerView: RecyclerView) {
        // Zero durations make adapter refreshes such as notifyDataSetChanged redraw cells at once.
        recyclerView.itemAnimator.addDuration = 0
        recyclerView.itemAnimator.changeDuration = 0
        recyclerView.itemAnimator.moveDuration = 0
        recyclerView.itemAnimator.removeDuration = 0
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_LIST) {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            // The flag must be set before queryMonthly, because the success callback reads it to
            // reselect selectDay. Parsing selectDay as "yyyy-MM-dd" reloads the month that
            // contains the chosen day.
            isSaveLeaveState = true
            val date = sdf.parse(selectDay)
            queryMonthly(date)
        }
    }
}
