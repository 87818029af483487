/*
 * Shows the attendance home screen: a status summary fetched from the server and a three-column
 * grid of fixed function entries. getStaticData requests the summary, stores the response in the
 * top-level bean and then calls setStaticData. setStaticData reads only that bean to choose
 * images, visibility and times. The request runs in onCreate and again on every onResume, so the
 * summary is refreshed each time the screen returns to the foreground. The grid adapter is also
 * kept in a top-level variable, so both values are shared by every instance of this activity in
 * the process.
 */
package com.dordanix.yuerduo.activity.sign

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.adapter.FunctionGridAdapter
import com.dordanix.yuerduo.bean.FunctionBean
import com.dordanix.yuerduo.bean.SignStaticBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder

import kotlinx.android.synthetic.main.activity_sign_index.*
import org.jetbrains.anko.toast

class SignIndexActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_index)

        topBar_title.text = "我的考勤"
        getStaticData()
        setfuncView()

    }

    /**
     * Runs asynchronously. On failure the bean keeps whatever an earlier call stored, and the
     * screen closes only when the message equals the exact text checked below.
     */
    fun getStaticData() {
        val url = URLConstant.GET_SIGN_STATE_INFO
        HttpCall.request(this, url, null, object : GsonHttpCallback<SignStaticBean>() {
            override fun onFailure(msg: String, errorCode: Int) {
                toast(msg)
                // users who do not take part in attendance cannot use this page
                if ("不参与考勤" == msg)
                    finish()
            }

            override fun onSuccess(result: ResultHolder<SignStaticBean>) {
                // Must be stored before setStaticData runs, because that method reads the
                // top-level bean rather than a parameter.
                bean = result.data
                setStaticData()
            }
        })
    }

    private fun setStaticData() {
        // A null bean or an unlisted day type leaves the image unchanged and falls through. Type 9
        // hides both time slots and returns, so the working-system texts and sign-state icons
        // below are not updated in that case.
        when (bean?.dayStateType) {
            1 -> iv_date_state.setImageResource(R.drawable.image_sign_state_work)
            2 -> iv_date_state.setImageResource(R.drawable.image_sign_state_leave)
            3 -> iv_date_state.setImageResource(R.drawable.image_sign_state_travel)
            4 -> iv_date_state.setImageResource(R.drawable.image_sign_state_not_work)
            9 -> {
                iv_date_state.setImageResource(R.drawable.image_sign_state_rest)
                layout_work_start_first.visibility = View.GONE
                layout_work_start_second.visibility = View.GONE
                return
            }
        }

        // Types 0 and 3 show only the first slot, 2 shows both, and any other value, including
        // null, hides both. For example, workingSystem 2 fills all four time texts.
        when (bean?.workingSystem) {
            0 -> {
                layout_work_start_first.visibility = View.VISIBLE
                layout_work_start_second.visibility = View.GONE

                tv_work_start_first.text = bean?.workingTime1
                tv_work_end_first.text = bean?.closingTime1
            }
            2 -> {
                layout_work_start_first.visibility = View.VISIBLE
                layout_work_start_second.visibility = View.VISIBLE
                tv_work_start_first.text = bean?.workingTime1
                tv_work_end_first.text = bean?.closingTime1

                tv_work_start_second.text = bean?.workingTime2
                tv_work_end_second.text = bean?.closingTime2
            }
            3 -> {
                layout_work_start_first.visibility = View.VISIBLE
                layout_work_start_second.visibility = View.GONE

                tv_work_start_first.text = bean?.workingTime1
                tv_work_end_first.text = bean?.closingTime1

            }

            else -> {
                layout_work_start_first.visibility = View.GONE
                layout_work_start_second.visibility = View.GONE
            }

        }

        // Codes "1" to "4" pick a status icon, and anything else, including null, shows the
        // unsigned icon. The same mapping repeats for the other three slots, and icons are set
        // even when their slot is hidden.
        when (bean?.signInState1) {
            "1" -> iv_work_start_first_state.setImageResource(R.drawable.icon_sign_state_signed)
            "2" -> iv_work_start_first_state.setImageResource(R.drawable.icon_sign_state_late)
            "3" -> iv_work_start_first_state.setImageResource(R.drawable.icon_sign_state_early)
            "4" -> iv_work_start_first_state.setImageResource(R.drawable.icon_sign_state_no_work)
            else -> iv_work_start_first_state.setImageResource(R.drawable.icon_sign_state_unsign)
        }

        when (bean?.signOutState1) {
            "1" -> iv_work_end_first_state.setImageResource(R.drawable.icon_sign_state_signed)
            "2" -> iv_work_end_first_state.setImageResource(R.drawable.icon_sign_state_late)
            "3" -> iv_work_end_first_state.setImageResource(R.drawable.icon_sign_state_early)
            "4" -> iv_work_end_first_state.setImageResource(R.drawable.icon_sign_state_no_work)
            else -> iv_work_end_first_state.setImageResource(R.drawable.icon_sign_state_unsign)
        }

        when (bean?.signInState2) {
            "1" -> iv_work_start_second_state.setImageResource(R.drawable.icon_sign_state_signed)
            "2" -> iv_work_start_second_state.setImageResource(R.drawable.icon_sign_state_late)
            "3" -> iv_work_start_second_state.setImageResource(R.drawable.icon_sign_state_early)
            "4" -> iv_work_start_second_state.setImageResource(R.drawable.icon_sign_state_no_work)
            else -> iv_work_start_second_state.setImageResource(R.drawable.icon_sign_state_unsign)
        }

        when (bean?.signOutState2) {
            "1" -> iv_work_end_second_state.setImageResource(R.drawable.icon_sign_state_signed)
            "2" -> iv_work_end_second_state.setImageResource(R.drawable.icon_sign_state_late)
            "3" -> iv_work_end_second_state.setImageResource(R.drawable.icon_sign_state_early)
            "4" -> iv_work_end_second_state.setImageResource(R.drawable.icon_sign_state_no_work)
            else -> iv_work_end_second_state.setImageResource(R.drawable.icon_sign_state_unsign)
        }


    }

    fun setfuncView() {
        // With three columns, the six entries from getData fill two rows of three.
        recyclerView?.layoutManager = GridLayoutManager(this, 3)
        adapter = FunctionGridAdapter()
        adapter?.dataList = getData()
        recyclerView?.adapter = adapter
    }


    /**
     * Grid position follows list order, not the first argument: the first row holds the entries
     * with ids 1, 4 and 2. The two SignIn entries differ only by the type value in their JSON
     * string.
     */
    fun getData(): ArrayList<FunctionBean> {
        val beanlist: ArrayList<FunctionBean> = arrayListOf()
        beanlist.add(FunctionBean("1", "签到", "{\"type\":1,\"title\":\"签到\"}", "SignIn", "wdqd"))
        beanlist.add(FunctionBean("4", "我的排班", "", "MySchedule", "wdpb"))
        beanlist.add(FunctionBean("2", "签退", "{\"type\":2,\"title\":\"签退\"}", "SignIn", "wdqt"))
        beanlist.add(FunctionBean("3", "考勤统计", "{\"title\":\"考勤统计\"}", "SignMonth", "kqyb"))
        beanlist.add(FunctionBean("5", "我的请假", "{\"type\":0,\"title\":\"我的请假\"}", "LeaveList", "wdqj"))
        beanlist.add(FunctionBean("6", "我的差旅", "{\"type\":0,\"title\":\"我的差旅\"}", "TravelList", "wdcl"))
        return beanlist
    }


    override fun onResume() {
        super.onResume()
        // On first launch this is the second request, after the one made in onCreate.
        getStaticData()
    }

    override fun onDestroy() {
        // Detaches the adapter from the list before teardown; the top-level adapter variable still
        // refers to it afterwards.
        recyclerView?.adapter = null
        super.onDestroy()
    }
}
