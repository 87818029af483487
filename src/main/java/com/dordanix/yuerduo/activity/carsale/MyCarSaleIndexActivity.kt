/*
 * Shows a car-sales dashboard: a three-column grid of six fixed function entries, text fields for
 * today's and this month's sales figures, and a wave gauge of the yearly completion rate. onCreate
 * builds the grid, starts a statistics request and draws the gauge once with no data yet. When the
 * request succeeds, its callback stores the result in carSaleBean, fills the text fields and
 * redraws the gauge from it. onResume requests again, so on first launch two requests run, and the
 * figures refresh whenever the screen returns. A failed request only shows its message as a toast.
 */
package com.dordanix.yuerduo.activity.carsale

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.activity.sign.adapter
import com.dordanix.yuerduo.adapter.FunctionGridAdapter
import com.dordanix.yuerduo.bean.CarSalesBean
import com.dordanix.yuerduo.bean.FunctionBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder

import java.util.ArrayList

import me.itangqi.waveloadingview.WaveLoadingView

import org.jetbrains.anko.toast

class MyCarSaleIndexActivity : BaseActivity() {
    /**
     * Set only by the success callback of getStaticData; stays null until the first response, and
     * setWaveView and setStaticData both read it.
     */
    var carSaleBean: CarSalesBean? = null
    /**
     * Last completion percentage shown by the gauge; it starts at 0 and is only written when a
     * yearly plan is non-zero.
     */
    var value: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_car_sale_index)
        findViewById<TextView>(R.id.topBar_title).text = "我的车销"
        setfuncView()
        getStaticData()
        setWaveView()
    }

    /**
     * While carSaleBean is null, isValue stays true and value keeps its previous content, so the
     * first call from onCreate shows "0%".
     */
    fun setWaveView() {
        var isValue = true
        if (carSaleBean != null) {
            // Without a yearly plan no completion rate can be shown
            if (carSaleBean!!.yearPlanSalesAmount!!.toInt() == 0) {
                isValue = false
            } else {
                isValue = true
                // The done amount is divided by the plan first, then scaled by 100 and truncated
                // by toInt, e.g. a quotient of 0.257 gives 25.
                value = (carSaleBean!!.yearDoneSalesAmount / carSaleBean!!.yearPlanSalesAmount!! * 100).toInt()
            }
        }

        findViewById<WaveLoadingView>(R.id.wave_loading_view_order).shapeType = WaveLoadingView.ShapeType.CIRCLE
        findViewById<WaveLoadingView>(R.id.wave_loading_view_order).centerTitle = "年完成率"
        if (isValue) {
            findViewById<WaveLoadingView>(R.id.wave_loading_view_order).topTitle = value.toString() + "%"
        } else {
            findViewById<WaveLoadingView>(R.id.wave_loading_view_order).topTitle = "—" + "%"
        }
        // The progress uses value in both branches, so with a zero plan it keeps the last computed
        // figure, or 0 if none was computed.
        findViewById<WaveLoadingView>(R.id.wave_loading_view_order).progressValue = value
        // Titles turn white in two steps: 65 whitens only the centre title, 90 whitens both.
        if (value > 50) {
            findViewById<WaveLoadingView>(R.id.wave_loading_view_order).centerTitleColor = ContextCompat.getColor(this, R.color.white)
        }
        if (value > 80) {
            findViewById<WaveLoadingView>(R.id.wave_loading_view_order).topTitleColor = ContextCompat.getColor(this, R.color.white)
        }
        findViewById<WaveLoadingView>(R.id.wave_loading_view_order).setAmplitudeRatio(60)
        findViewById<WaveLoadingView>(R.id.wave_loading_view_order).animDuration = 3000
        // The sequence ends with startAnimation, so each call restarts the wave animation.
        findViewById<WaveLoadingView>(R.id.wave_loading_view_order).pauseAnimation()
        findViewById<WaveLoadingView>(R.id.wave_loading_view_order).resumeAnimation()
        findViewById<WaveLoadingView>(R.id.wave_loading_view_order).cancelAnimation()
        findViewById<WaveLoadingView>(R.id.wave_loading_view_order).startAnimation()
    }

    fun setfuncView() {
        // Three columns with the six entries from getData give two rows.
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = GridLayoutManager(this, 3)
        // adapter is local to this screen, so the grid is not shared with other screens.
        val adapter = FunctionGridAdapter()
        adapter?.dataList = getData()
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
    }

    fun setStaticData() {
        // The safe calls make each field read "null" when carSaleBean or the field is null.
        findViewById<TextView>(R.id.tv_today_car_sale_num).text = "今日车销单数：" + carSaleBean?.todaySalesCount.toString()
        findViewById<TextView>(R.id.tv_today_carsale_num).text = carSaleBean?.todaySalesNum.toString()
        findViewById<TextView>(R.id.tv_today_carsale_amount).text = carSaleBean?.todaySalesAmount.toString()
        findViewById<TextView>(R.id.tv_month_plan_amount).text = carSaleBean?.monthPlanSalesAmount.toString()
        findViewById<TextView>(R.id.tv_month_done_amount).text = (if (carSaleBean != null) carSaleBean?.monthDoneSalesAmount else null).toString()
    }

    fun getStaticData() {
        val url = URLConstant.GET_CAR_SALES_STATIC
        // No request parameters are sent; the callbacks run setStaticData and setWaveView in that
        // order after storing the result.
        HttpCall.request(this, url, null, object : GsonHttpCallback<CarSalesBean>() {
            override fun onSuccess(result: ResultHolder<CarSalesBean>) {
                carSaleBean = result.getData()

                setStaticData()
                setWaveView()
            }

            override fun onFailure(msg: String, errorCode: Int) {
                toast(msg)
            }
        })
    }

    /**
     * Entries go into the list in the order of their ids "1" to "6", which sets their order in the
     * grid; each one takes an id, a label, a JSON parameter string and two further identifiers.
     */
    fun getData(): ArrayList<FunctionBean> {
        var beanlist = ArrayList<FunctionBean>()
        var carSaleParams = "{\"title\":\"车销\"}"
        var collectbilldelivery = "{\"flag\":1,\"title\":\"我的收款单\"}"
        var carSaleOrederParams = "{\"flag\":1,\"title\":\"我的车销单\"}"
        var storageParams = "{\"title\":\"我的库存\"}"
        var bilLadingParams = "{\"title\":\"我的提货单\"}"
        var myWaypointParams = "{\"title\":\"我的钱包\"}"

        var carSaleBean = FunctionBean("1", "车销", carSaleParams, "AddCarSale", "cx")
        var collectbilldeliveryBean = FunctionBean("2", "收款", collectbilldelivery, "CollectOnDelivery", "sk")
        var carSaleOrederBean = FunctionBean("3", "查询", carSaleOrederParams, "MyOrderListV2", "cx_cx")
        var storageBean = FunctionBean("4", "我的库存", storageParams, "Stock", "wdkc")
        var bilLandingBean = FunctionBean("5", "我的提货单", bilLadingParams, "GoodsOfLading", "wdthd")
        var myWaypointsBean = FunctionBean("6", "我的钱包", myWaypointParams, "MyPrepayments", "wdqb")
        beanlist.add(carSaleBean)
        beanlist.add(collectbilldeliveryBean)
        beanlist.add(carSaleOrederBean)
        beanlist.add(storageBean)
        beanlist.add(bilLandingBean)
        beanlist.add(myWaypointsBean)
        return beanlist
    }

    override fun onResume() {
        super.onResume()
        // Fetches the statistics again, so the text fields and gauge show current figures each
        // time the screen resumes.
        getStaticData()
    }
}
