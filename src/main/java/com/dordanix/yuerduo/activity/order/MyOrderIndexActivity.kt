/*
 * Order home screen. It sets the title and configures a circular wave view with a fixed 45% annual
 * completion rate. It also fills a three-column grid with fixed entries for new order, order
 * search and stock search. onCreate sets the layout before both setup methods run, because both
 * look up views inside it.
 */
package com.dordanix.yuerduo.activity.order

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.adapter.FunctionGridAdapter
import com.dordanix.yuerduo.bean.FunctionBean

import me.itangqi.waveloadingview.WaveLoadingView

class MyOrderIndexActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order_index)
        (findViewById<View>(R.id.topBar_title) as TextView).text = "我的订单"
        setWaveView()
        setfuncView()
    }

    /**
     * Every property is set through a fresh findViewById of the same view. Because the pause,
     * resume and cancel calls end with startAnimation, the view is left animating with a 3000 ms
     * duration.
     */
    fun setWaveView(){
        (findViewById<View>(R.id.wave_loading_view_order) as WaveLoadingView).shapeType = WaveLoadingView.ShapeType.CIRCLE
        (findViewById<View>(R.id.wave_loading_view_order) as WaveLoadingView).topTitle = "年度完成率"
        (findViewById<View>(R.id.wave_loading_view_order) as WaveLoadingView).centerTitle = "45%"
        (findViewById<View>(R.id.wave_loading_view_order) as WaveLoadingView).progressValue = 45
        (findViewById<View>(R.id.wave_loading_view_order) as WaveLoadingView).setAmplitudeRatio(60)
        (findViewById<View>(R.id.wave_loading_view_order) as WaveLoadingView).setAnimDuration(3000)
        (findViewById<View>(R.id.wave_loading_view_order) as WaveLoadingView).pauseAnimation()
        (findViewById<View>(R.id.wave_loading_view_order) as WaveLoadingView).resumeAnimation()
        (findViewById<View>(R.id.wave_loading_view_order) as WaveLoadingView).cancelAnimation()
        (findViewById<View>(R.id.wave_loading_view_order) as WaveLoadingView).startAnimation()
    }

    /**
     * The RecyclerView lookup tolerates null: without that view, no layout manager or adapter is
     * attached, but the adapter is still built. Three columns with three entries gives one row.
     */
    fun setfuncView(){
        (findViewById<View>(R.id.recyclerView) as RecyclerView?)?.layoutManager = GridLayoutManager(this, 3)
        val adapter = FunctionGridAdapter()
        // The data list is assigned before the adapter is attached to the view.
        adapter.dataList = getData()
        (findViewById<View>(R.id.recyclerView) as RecyclerView?)?.adapter = adapter
    }

    /**
     * Each entry pairs an id and a label with a JSON string that repeats the label as title, plus
     * two identifier strings. Entries appear in the grid in the order they are added.
     */
    fun getData(): ArrayList<FunctionBean> {
        var beanlist = ArrayList<FunctionBean>()
        beanlist.add(FunctionBean("1", "新增订单", "{\"title\":\"新增订单\"}", "AddOrder", "xzdd"))
        // This is the only entry whose JSON also carries flag 1.
        beanlist.add(FunctionBean("2", "订单查询", "{\"flag\":1,\"title\":\"订单查询\"}", "MyOrderListV2", "ddcx"))
        beanlist.add(FunctionBean("3", "库存查询", "{\"title\":\"库存查询\"}", "Stock", "kccx"))
        return beanlist
    }
}
