/*
 * Shows the inspection dashboard: a title taken from the intent, a three-column grid of function
 * entries, and visit statistics fetched from the server. The statistics are fetched in both
 * onCreate and onResume, so a first launch requests them twice and every return to the screen
 * refreshes them. A successful response is stored in bean, and then setStaticData fills the
 * counters and setWaveView draws the coverage circle. Both read bean through null-safe calls, so
 * text built from a missing bean shows "null".
 */
package com.dordanix.yuerduo.activity.Inspection

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.adapter.FunctionGridAdapter
import com.dordanix.yuerduo.bean.FunctionBean
import com.dordanix.yuerduo.bean.VisitStaticBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import me.itangqi.waveloadingview.WaveLoadingView
import org.jetbrains.anko.toast

class InspectIndexActivity : BaseActivity() {

    /**
     * Fill percentage for the wave view, recomputed on each successful fetch.
     */
    var value: Int = 0

    var bean: VisitStaticBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_inspect_index)
        // A null or empty "title" extra falls back to the default heading.
        if (!intent.getStringExtra("title").isNullOrEmpty()) {
            findViewById<TextView>(R.id.topBar_title).text = intent.getStringExtra("title")
        } else {
            findViewById<TextView>(R.id.topBar_title).text = "设施巡检"
        }
        setfuncView()
        getStaticData()
    }

    fun setWaveView() {//波浪view设置
        // A null bean or a zero total gives 0 and avoids dividing by zero; otherwise, for example,
        // 3 visited of 8 gives 300 / 8, truncated to 37.
        if ((bean?.customerCoverage_all?.toInt() ?: 0) == 0) {
            value = 0
        } else {
            value = (bean!!.customerCoverage_visit * 100 / bean!!.customerCoverage_all).toInt()
        }
        findViewById<WaveLoadingView>(R.id.wave_loading_view_visit)
                .setShapeType(WaveLoadingView.ShapeType.CIRCLE)
        findViewById<WaveLoadingView>(R.id.wave_loading_view_visit).setCenterTitle("设施覆盖率")
        // The top title shows the server's customerCoverage_percentage, not the computed value.
        findViewById<WaveLoadingView>(R.id.wave_loading_view_visit).setTopTitle(bean?.customerCoverage_percentage.toString() + " ")
        findViewById<WaveLoadingView>(R.id.wave_loading_view_visit).setProgressValue(value)
        // Above 50 the center title turns white, and above 80 the top title turns white too; at 50
        // or below both keep their layout colors.
        if (value > 50) {
            findViewById<WaveLoadingView>(R.id.wave_loading_view_visit)
                    .setCenterTitleColor(ContextCompat.getColor(this, R.color.white))
        }
        if (value > 80) {
            findViewById<WaveLoadingView>(R.id.wave_loading_view_visit)
                    .setTopTitleColor(ContextCompat.getColor(this, R.color.white))
        }
        findViewById<WaveLoadingView>(R.id.wave_loading_view_visit).setAmplitudeRatio(60)
        findViewById<WaveLoadingView>(R.id.wave_loading_view_visit).setAnimDuration(3000)
        // Of this pause, resume, cancel and start sequence, only the final startAnimation leaves
        // the wave running from the start.
        findViewById<WaveLoadingView>(R.id.wave_loading_view_visit).pauseAnimation()
        findViewById<WaveLoadingView>(R.id.wave_loading_view_visit).resumeAnimation()
        findViewById<WaveLoadingView>(R.id.wave_loading_view_visit).cancelAnimation()
        findViewById<WaveLoadingView>(R.id.wave_loading_view_visit).startAnimation()
    }

    fun setfuncView() {
        // Three columns fit the three entries from data in a single row.
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = GridLayoutManager(this, 3)
        val adapter = FunctionGridAdapter()
        adapter?.dataList = data
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
    }

    fun setStaticData() {
        findViewById<TextView>(R.id.tv_date_visit_plan).text = "${bean?.weekPlan_visit} / ${bean?.weekPlan_all}"
        findViewById<TextView>(R.id.tv_date_visit_quota).text = "${bean?.dayChannelNum_visit} / ${bean?.dayChannelNum}"
        findViewById<TextView>(R.id.tv_month_visit_quota).text = "${bean?.monthChannelNum}"
        findViewById<TextView>(R.id.tv_month_visit_finish).text = "${bean?.monthChannelNum_visit}"
    }

    fun getStaticData() {
        HttpCall.request(this, URLConstant.GET_CUSTOMER_VISIT_STATIC_DATA, null, object : GsonHttpCallback<VisitStaticBean>() {

            override fun onFailure(msg: String, errorCode: Int) {
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<VisitStaticBean>) {
                // bean is replaced whole on each response, including with null when the response
                // has no data.
                bean = result.data
                setStaticData()
                setWaveView()
            }


        })
    }

    /**
     * Builds a new list on every access; each entry pairs a label with a JSON string of extras
     * such as the title, flag and roleType.
     */
    val data: ArrayList<FunctionBean>
        get() {
            var beanlist = ArrayList<FunctionBean>()
            beanlist.add(FunctionBean("1", "计划巡检", "{\"title\":\"计划巡检\"}", "VisitInspectCustomer", "jhbf"))
            beanlist.add(FunctionBean("2", "巡检历史", "{\"flag\":1,\"title\":\"巡检历史\",\"roleType\":2}", "InspectRecord", "bfls"))
            beanlist.add(FunctionBean("3", "日常巡检", "{\"flag\":1,\"title\":\"设施巡检\",\"type\":\"jzjl\",\"roleType\":\"2\"}", "FacilityInspectionList", "sjbf"))
            return beanlist
        }


    override fun onResume() {
        super.onResume()
        // Refreshes the statistics whenever the screen returns to the foreground, for example
        // after an inspection is finished elsewhere.
        getStaticData()
    }
}
