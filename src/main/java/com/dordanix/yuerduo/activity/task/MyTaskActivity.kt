/*
 * Lets a signed-in user pick a task type and a month or year period, then opens TaskListActivity
 * with an endpoint chosen from those picks. onCreate builds a token and asks the server for the
 * user's role, and the reply fills the task type list and the base code in type. The cycle sheet
 * sets periodType, and setSelectPeriod resets time and rebinds the date field to the one shared
 * pvMonth picker. On submit, typeSelect picks the URL, and time, token, role and periodType are
 * passed as extras.
 */
package com.dordanix.yuerduo.activity.task

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.TaskBean
import com.dordanix.yuerduo.bean.UserBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.DESUtil
import com.dordanix.yuerduo.util.SystemEnv
import com.dordanix.yuerduo.util.WeekUtils
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.dorbeza.lightdialog.picker.TimePickerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_my_task.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class MyTaskActivity : BaseActivity() {

    /**
     * Format picker dates into time: sdfYM for the month period, sdfY for the year period.
     */
    val sdfYM = SimpleDateFormat("yyyy-MM")
    val sdfY = SimpleDateFormat("yyyy")
    lateinit var pvMonth: TimePickerView
    var role: String? = null
    var taskTypeList: MutableList<String>? = null
    lateinit var taskBean: TaskBean
    /**
     * Base code for the role's first list entry: 1 for role "1" and 2 for roles "2" and "3". It
     * stays 0 until the role reply arrives.
     */
    var type: Int = 0
    /**
     * Code read by getReportData. It is type plus the chosen list index, so it also stays 0 until
     * the role is known, and until then submit matches no branch.
     */
    var typeSelect: Int = 0
    var periodType: Int = 0 // 查询周期，月/年：0/1
    /**
     * Period sent as the "month" extra: "yyyy-MM" when periodType is 0 and "yyyy" when it is 1.
     * setSelectPeriod sets it before any click can read it.
     */
    lateinit var time: String
    /**
     * Set in getUserRole before the request is sent, so it is ready when getData reads it.
     */
    lateinit var token: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_task)
        topBar_title.text = "我的任务"
        // Starts the asynchronous role request; the task type field is filled only in its success
        // callback.
        getUserRole()
        initPv()
        et_selectCycle.setText("月")
        et_selectCycle.onClick {
            val array = arrayOf<String>("月", "年")
            val view = AlertView("选择查询周期", null, "取消", null, array,
                    this@MyTaskActivity, AlertView.Style.ActionSheet, object : OnItemClickListener{
                    override fun onItemClick(o: Any?, position: Int) {
                        // A negative position is skipped, so cancelling leaves the cycle and the
                        // period unchanged.
                        if (position >= 0) {
                            et_selectCycle.setText(array[position])
                            when (position) {
                                0 -> {
                                    periodType = 0
                                    setSelectPeriod()
                                }
                                1 -> {
                                    periodType = 1
                                    setSelectPeriod()
                                }
                            }
                        }
                    }
                })
            view.show()
        }
        // Runs once for the default month period, so time and the date field are set before the
        // first submit.
        setSelectPeriod()
        et_taskType.setOnClickListener {
            showTypeDialog()
        }
        btnSubmit.setOnClickListener {
            getReportData()
        }
    }

    /**
     * Each call resets time to the current month or year, overwriting an earlier pick, and
     * replaces the date field's click listener.
     */
    fun setSelectPeriod() {
        when (periodType) {
            0 -> { // 月
                val last = WeekUtils.getEndDayOfMonth(Date())  //获取当前月最后一天
                time = WeekUtils.getTimeStamp(Date(), "yyyy-MM")
                et_selectTime.setText(time + "-01 至 " + last)
                et_selectTime.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        //时间选择
                        pvMonth.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                            override fun onTimeSelect(date: Date?) {
                                time = sdfYM.format(date ?: Date())
                                // Parses the picked month back into a Date to find its last day;
                                // the field then reads as the first day "至" that last day.
                                val last = WeekUtils.getEndDayOfMonth(WeekUtils.parseDate(time, "yyyy-MM"))  //获取所选月最后一天
                                et_selectTime.setText(time + "-01 至 " + last)
                            }
                        })
                        pvMonth.show()
                    }
                })
            }
            1 -> {
                et_selectTime.setText(WeekUtils.getTimeStamp(Date(), "yyyy"))
                time = sdfY.format(Date())
                et_selectTime.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        //时间选择
                        pvMonth.setOnTimeSelectListener(object : TimePickerView.OnTimeSelectListener {
                            override fun onTimeSelect(date: Date?) {
                                // The picker still shows year and month, but only the year is
                                // kept.
                                time = sdfY.format(date ?: Date())
                                et_selectTime.setText(time)
                            }
                        })
                        pvMonth.show()
                    }
                })
            }
        }
    }

    private fun getUserRole() {
        val loginBean: UserBean = SystemEnv.getLogin(this)
        // The millisecond timestamp makes the token differ on each call.
        val userinfo = "user=" + loginBean.memberName + "&password=" + loginBean.password + "&" + System.currentTimeMillis()
        token = DESUtil.encrypt(DESUtil.key, userinfo)
        HttpCall.request(this, URLConstant.GET_USER_ROLE, mapOf("token" to token), object : GsonDialogHttpCallback<String>(this@MyTaskActivity, "正在加载...") {
            override fun onSuccess(result: ResultHolder<String>) {
                super.onSuccess(result)
                role = result.data
                setTaskType()
            }

            override fun onFailure(msg: String, errorNo: Int) {
                super.onFailure(msg, errorNo)
                this@MyTaskActivity.toast(msg)
            }
        })
    }

    private fun setTaskType() {
        // finish closes the screen, but the method still goes on to the when below.
        if (role.isNullOrBlank()) {
            toast("没有权限")
            finish()
        }
        // Any role other than "1", "2" or "3" leaves type, typeSelect and taskTypeList unchanged.
        when (role) {
            "1" -> {
                et_taskType.setText("渠道实销")
                type = 1
                typeSelect = 1
                taskTypeList = mutableListOf("渠道实销")
            }
            "2" -> {
                et_taskType.setText("部门出库")
                type = 2
                typeSelect = 2
                taskTypeList = mutableListOf("部门出库", "渠道出库", "渠道实销")
            }
            "3" -> {
                et_taskType.setText("部门出库")
                type = 2
                typeSelect = 2
                taskTypeList = mutableListOf("部门出库", "渠道出库", "渠道实销")
            }
        }
    }

    private fun showTypeDialog() {
        AlertView("任务类型", null, "取消", null, taskTypeList?.toTypedArray(),
                this@MyTaskActivity, AlertView.Style.ActionSheet, object : OnItemClickListener{
            override fun onItemClick(o: Any?, position: Int) {
                if (position >= 0) {
                    et_taskType.setText(taskTypeList!![position])
                    // The list index maps onto codes: role "1" gives 1 + 0 = 1, while roles "2"
                    // and "3" give 2, 3 or 4 for 部门出库, 渠道出库 and 渠道实销.
                    typeSelect = type + position
                }
            }

        }).show()
    }

    private fun initPv() {
        //时间选择器
        val year = Calendar.getInstance().get(Calendar.YEAR)
        pvMonth = TimePickerView(this, TimePickerView.Type.YEAR_MONTH)
        // Limits the years to the current year and the three before it; cyclic wheels wrap around
        // at the ends.
        pvMonth.setRange(year - 3, year)
        pvMonth.setTime(Date())
        pvMonth.setCyclic(true)
        pvMonth.setCancelable(true)
    }

    private fun getReportData() {
        // Code 1 comes only from role "1" and opens the real-promotion endpoint. Any code outside
        // 1 to 4 starts nothing.
        when (typeSelect) {//（部门出库：2；渠道出库：3；渠道实销：4）
            1 -> getData(URLConstant.GET_CHANNEL_REAL_PROMOTION)
            2 -> getData(URLConstant.GET_DEPT_OUT)
            3 -> getData(URLConstant.GET_CHANNEL_OUT)
            4 -> getData(URLConstant.GET_CHANNEL_REAL_AGENT)
        }
    }

    private fun getData(url: String) {
        val intent = Intent(this, TaskListActivity::class.java)
        // time goes under the "month" key whether it holds a month or a year; periodType tells the
        // receiver which one it is.
        intent.putExtra("month", time)
        intent.putExtra("token", token)
        intent.putExtra("url", url)
        intent.putExtra("role", role)
        // Sent as a string, while periodType is sent as an Int.
        intent.putExtra("type", typeSelect.toString())
        intent.putExtra("periodType", periodType)
        startActivity(intent)
    }
}
