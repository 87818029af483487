/*
 * Store-visit home screen that sets its title, fills a three-column grid of fixed visit functions
 * and shows visit statistics from the server. Statistics are requested in onCreate and again in
 * every onResume. Each successful response replaces bean and then fills the plan and quota
 * counters and the customer-coverage wave, in that order.
 */
package com.dordanix.yuerduo.activity.visit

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

class MyVisitIndexActivity : BaseActivity() {
    /**
     * bean stays null until the first successful statistics response.
     */
    var bean:VisitStaticBean ?=null
    /**
     * The coverage percentage is recomputed by setWaveView and used as the wave's progress and
     * colour threshold.
     */
    var value = 0;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_visit_index)
        // A missing or empty "title" extra falls back to "门店巡检".
        if(intent.getStringExtra("title").isNullOrEmpty()){
            (findViewById(R.id.topBar_title) as TextView).text = "门店巡检"

        }else{
            (findViewById(R.id.topBar_title) as TextView).text = intent.getStringExtra("title")

        }
        setfuncView()
        getStaticData()

    }



    fun setWaveView(){
        // A missing bean or customerCoverage_all, or a zero total, gives 0 and skips the
        // division.
        if((bean?.customerCoverage_all?.toInt() ?: 0) == 0){
            value = 0
        }else{
            // The result is visited times 100 divided by total, truncated; for example, 7 of 9
            // gives 77.
            value = (bean!!.customerCoverage_visit * 100 / bean!!.customerCoverage_all!!).toInt()
        }
        (findViewById(R.id.wave_loading_view_visit) as WaveLoadingView).setShapeType(WaveLoadingView.ShapeType.CIRCLE)
        (findViewById(R.id.wave_loading_view_visit) as WaveLoadingView).setCenterTitle("客户覆盖率")
        (findViewById(R.id.wave_loading_view_visit) as WaveLoadingView).setTopTitle((bean?.customerCoverage_percentage ?: null)+" ")
        (findViewById(R.id.wave_loading_view_visit) as WaveLoadingView).setProgressValue(value)
        // Above 50 the centre title turns white, and above 80 the top title does as well; nothing
        // here sets them back to another colour.
        if(value>50){
            (findViewById(R.id.wave_loading_view_visit) as WaveLoadingView).setCenterTitleColor(ContextCompat.getColor(this, R.color.white))
        }
        if(value>80){
            (findViewById(R.id.wave_loading_view_visit) as WaveLoadingView).setTopTitleColor(ContextCompat.getColor(this, R.color.white))
        }
        (findViewById(R.id.wave_loading_view_visit) as WaveLoadingView).setAmplitudeRatio(60)
        (findViewById(R.id.wave_loading_view_visit) as WaveLoadingView).setAnimDuration(3000)
        (findViewById(R.id.wave_loading_view_visit) as WaveLoadingView).pauseAnimation()
        (findViewById(R.id.wave_loading_view_visit) as WaveLoadingView).resumeAnimation()
        (findViewById(R.id.wave_loading_view_visit) as WaveLoadingView).cancelAnimation()
        (findViewById(R.id.wave_loading_view_visit) as WaveLoadingView).startAnimation()

    }

    fun setfuncView(){
        (findViewById(R.id.recyclerView) as RecyclerView?)?.apply {
            // The grid uses three columns, so the three entries from getData fill one row.
            layoutManager = GridLayoutManager(this@MyVisitIndexActivity, 3)
        }
        val adapter = FunctionGridAdapter()
        adapter.dataList = getData()
        (findViewById(R.id.recyclerView) as RecyclerView?)?.adapter = adapter
    }

    /**
     * Each counter reads "visited / total", for example "4 / 10" from weekPlan_visit 4 and
     * weekPlan_all 10.
     */
    fun setStaticData(){
        (findViewById(R.id.tv_date_visit_plan) as TextView).text =bean?.weekPlan_visit.toString()+" / "+bean?.weekPlan_all.toString()

        (findViewById(R.id.tv_date_visit_quota) as TextView).text =bean?.dayChannelNumVisit.toString()+" / "+bean?.dayChannelNumAll.toString()

        (findViewById(R.id.tv_week_visit_quota) as TextView).text =bean?.weekChannelNumVisit.toString()+" / "+bean?.weekChannelNumAll.toString()

        (findViewById(R.id.tv_month_visit_quota) as TextView).text =bean?.monthChannelNumVisit.toString()+" / "+bean?.monthChannelNumAll.toString()
    }

    fun getStaticData(){
        // The request sends no parameters. On failure only a toast is shown, so bean and the views
        // keep their previous values.
        HttpCall.request(this,URLConstant.GET_CUSTOMER_VISIT_STATIC_DATA,null,object :GsonHttpCallback<VisitStaticBean>(){
            override fun onFailure(msg: String, errorCode: Int) {
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<VisitStaticBean>) {

                bean = result.data
                // setStaticData and setWaveView both tolerate a null bean.
                setStaticData()
                setWaveView()
            }

        })
    }

    /**
     * Three fixed entries are returned; each third argument is JSON text carrying the title, plus
     * flag 1 for the second and third entries.
     */
    fun getData()  : ArrayList<FunctionBean> {
        var beanlist = ArrayList<FunctionBean>();
        beanlist.add( FunctionBean("1","计划拜访","{\"title\":\"计划拜访\"}","VisitCustmer","jhbf"))
        beanlist.add( FunctionBean("2","拜访历史","{\"flag\":1,\"title\":\"拜访历史\"}","VisitRecord","bfls"))
        beanlist.add( FunctionBean("3","随机拜访","{\"flag\":1,\"title\":\"随机拜访\"}","VisitRandomCustNew","sjbf"))
        return beanlist
    }

    override fun onResume() {
        super.onResume()
        // The statistics are reloaded each time the screen comes back to the foreground, in
        // addition to the request made in onCreate.
        getStaticData()
    }
}
