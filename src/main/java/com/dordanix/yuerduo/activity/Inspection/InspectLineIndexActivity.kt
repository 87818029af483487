/*
 * Shows the line-inspection menu and its coverage statistics. onCreate sets the title from the
 * "title" extra, builds a three-column grid from a fixed list of entries, and requests statistics.
 * The request also runs in every onResume, so on first open it is sent twice. Each successful
 * response replaces bean, then setStaticData fills the counters and setWaveView draws the coverage
 * wave from the same bean.
 */
package com.dordanix.yuerduo.activity.Inspection

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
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

import kotlinx.android.synthetic.main.activity_my_inspect_line_index.*

import me.itangqi.waveloadingview.WaveLoadingView

import org.jetbrains.anko.toast

/**
 * @description：线路巡检 功能菜单与覆盖率统计
 */
class InspectLineIndexActivity : BaseActivity() {

    /**
     * Stays null until the first successful response; on failure it keeps its previous value.
     */
    var bean: VisitStaticBean? = null
    /**
     * Coverage percentage given to the wave view; it is recomputed on every successful response.
     */
    var value: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_inspect_line_index)
        val title = findViewById<TextView>(R.id.topBar_title)
        title.text = intent.getStringExtra("title") ?: "线路巡检"
        setfuncView()
        getStaticData()

    }

    fun setWaveView() {
        // A null or zero total gives 0, so the division below never runs with a zero divisor.
        if(bean?.customerCoverage_all == null || bean?.customerCoverage_all!!.toInt() ==0){
            value= 0
        } else {
            // 先乘 100 再除，避免整数除法截断为 0
            value = (bean!!.customerCoverage_visit * 100 / bean?.customerCoverage_all!!).toInt()
        }

        findViewById<WaveLoadingView>(R.id.wave_loading_view_visit).shapeType = WaveLoadingView.ShapeType.CIRCLE
        findViewById<WaveLoadingView>(R.id.wave_loading_view_visit).centerTitle = "线路覆盖率"
        findViewById<WaveLoadingView>(R.id.wave_loading_view_visit).topTitle = "${bean?.customerCoverage_percentage} "
        // For example, 37 visited out of 50 gives 37 * 100 / 50 = 74.
        findViewById<WaveLoadingView>(R.id.wave_loading_view_visit).progressValue = value
        // The colours only change when a threshold is passed and are never set back. At 74 the
        // centre title turns white and the top title keeps its colour.
        if (value > 50) findViewById<WaveLoadingView>(R.id.wave_loading_view_visit).centerTitleColor = ContextCompat.getColor(this, R.color.white)
        if (value > 80) findViewById<WaveLoadingView>(R.id.wave_loading_view_visit).topTitleColor = ContextCompat.getColor(this, R.color.white)
        findViewById<WaveLoadingView>(R.id.wave_loading_view_visit).amplitudeRatio = 60
        findViewById<WaveLoadingView>(R.id.wave_loading_view_visit).animDuration = 3000
        findViewById<WaveLoadingView>(R.id.wave_loading_view_visit).pauseAnimation()
        findViewById<WaveLoadingView>(R.id.wave_loading_view_visit).resumeAnimation()
        findViewById<WaveLoadingView>(R.id.wave_loading_view_visit).cancelAnimation()
        findViewById<WaveLoadingView>(R.id.wave_loading_view_visit).startAnimation()
    }

    fun setfuncView() {
        // Three columns match the three entries from getData, so they fit on a single row.
        recyclerView?.layoutManager = GridLayoutManager(this, 3)
        val adapter = FunctionGridAdapter()
        adapter?.dataList = getData()
        recyclerView?.adapter = adapter

    }

    fun setStaticData() {
        // The bean fields use safe calls, so a null bean or a null field shows as the text "null".
        tv_date_visit_plan.text = "${bean?.weekPlan_visit} / ${bean?.weekPlan_all}"
        tv_date_visit_quota.text = "${bean?.dayChannelNum_visit} / ${bean?.dayChannelNum}"
        tv_month_visit_quota.text = "${bean?.monthChannelNum}"
        tv_month_visit_finish.text = "${bean?.monthChannelNum_visit}"
    }

    fun getStaticData() {
        val url = URLConstant.GET_INSPECT_LINE_STATIC
        // No parameters are sent. The response arrives through the callback, and only onSuccess
        // updates the screen.
        HttpCall.request(this, url, null, object : GsonHttpCallback<VisitStaticBean>() {
            override fun onSuccess(result: ResultHolder<VisitStaticBean>) {
                bean = result.data
                setStaticData()
                setWaveView()

            }

            override fun onFailure(msg: String, errorCode: Int) {
                toast(msg)
            }
        })
    }

    /**
     * Builds a new fixed list on each call. Each desc holds JSON text with a title, and the third
     * entry also sets flag 1. The blank middle entry has a null className and moduleCode.
     */
    fun getData(): ArrayList<FunctionBean> {
        var beanlist = arrayListOf<FunctionBean>(

                FunctionBean("1", "计划巡线",
                        desc = "{\"title\":\"\u8ba1\u5212\u5de1\u7ebf\"}",
                        className = "PatrolPlanLineReport", moduleCode = "jhbf"),
                FunctionBean("2", "", desc = "",
                        className = null, moduleCode = null),
                FunctionBean("3", "随机巡线",
                        desc = "{\"flag\":1,\"title\":\"\u968f\u673a\u5de1\u7ebf\"}",
                        className = "PatrolLineReport", moduleCode = "sjbf")
        )
        return beanlist

    }

    override fun onResume() {
        super.onResume()
        // Fetches fresh figures each time the screen returns to the foreground.
        getStaticData()
    }
}
