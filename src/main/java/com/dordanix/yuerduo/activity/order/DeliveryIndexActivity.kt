/*
 * Shows a delivery summary screen: it asks the server for delivery counts, writes them into text
 * views, and builds a fixed grid of six function entries. The request runs in onCreate and again
 * in every onResume, which follows onCreate, so the first display fetches twice and each return to
 * the screen refreshes the counts. Only the success callback stores the response in bean and calls
 * setData, so the views stay empty until a request succeeds. Taps on the freight area and on two
 * of the counts open other order screens.
 */
package com.dordanix.yuerduo.activity.order

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.adapter.FunctionGridAdapter
import com.dordanix.yuerduo.bean.DeliveryBean
import com.dordanix.yuerduo.bean.FunctionBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import kotlinx.android.synthetic.main.activity_delivery_index.*
import org.jetbrains.anko.sdk15.listeners.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class DeliveryIndexActivity : BaseActivity() {
    /**
     * Stays null until the first successful response, and setData does nothing while it is null.
     */
    var bean: DeliveryBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_index)
        // The title comes from the "title" intent extra; if the extra is missing, the text is set
        // to null.
        findViewById<TextView>(R.id.topBar_title).text = intent.getStringExtra("title")
        getStaticData()
        setfuncView()
        // Opens the freight list with no extras.
        layout_my_freight.onClick {
            startActivity<DeliveryOrderFreightListActivity>()
        }
    }

    fun getStaticData() {
        // Sends no parameters. On failure the server message is shown as a toast and the values
        // already shown stay as they were.
        HttpCall.request(this, URLConstant.GET_ORDER_EXAMINE, null, object : GsonHttpCallback<DeliveryBean>() {
            override fun onSuccess(result: ResultHolder<DeliveryBean>) {
                bean = result.data
                setData()
            }

            override fun onFailure(msg: String, errorCode: Int) {
                toast(msg)
            }

        })
    }

    fun setData() {
        if (bean != null) {
            // Each value is converted with toString on a null-safe call, so a null field shows the
            // text "null".
            tv_delivery_order_freight.text = bean?.freight.toString()
            tv_delivery_order_sum.text = bean?.sumNum.toString()
            tv_delivery_num.text = bean?.deliveryNum.toString()
            tv_delivery_order_sumAboutNum.text = bean?.sumAboutNum.toString()
            tv_delivery_aboutNum.text = bean?.deliveryAboutNum.toString()

            // These listeners are set again on every refresh, and each call replaces the listener
            // set before. Both pass flag 1 and a title.
            tv_delivery_order_sum.onClick {
                startActivity<DeliveryOrderListActivity>("flag" to 1, "title" to "配送")
            }
            tv_delivery_num.onClick {
                startActivity<DeliveryOrderClaimMultiSelectActivity>("flag" to 1, "title" to "抢单")
            }
        }
    }

    fun setfuncView(){
        // Three columns, so the six entries from getData form two rows.
        recyclerView?.layoutManager = GridLayoutManager(this@DeliveryIndexActivity, 3)
        // adapter is local to this screen, so the grid is not shared with other screens.
        val adapter = FunctionGridAdapter()
        adapter?.dataList = getData()
        recyclerView?.adapter = adapter
    }

    /**
     * Builds a fixed list of six entries. The third argument is a JSON string of extras: the first
     * two entries carry flag 1 and a title, and the rest carry only a title.
     */
    fun getData(): ArrayList<FunctionBean> {
        var beanlist = ArrayList<FunctionBean>()
        beanlist.add(FunctionBean("1", "配送", """{"flag":1,"title":"配送"}""", "MyDelivery", "fhgl"))
        beanlist.add(FunctionBean("2", "收款", """{"flag":1,"title":"收款"}""", "CollectOnDelivery", "sk"))
        beanlist.add(FunctionBean("3", "抢单", """{"title":"抢单"}""", "GrabOrderMuit", "kccx"))
        beanlist.add(FunctionBean("4", "我的库存", """{"title":"我的库存"}""", "Stock", "wdkc"))
        beanlist.add(FunctionBean("5", "我的提货单", """{"title":"我的提货单"}""", "GoodsOfLading", "wdthd"))
        beanlist.add(FunctionBean("6", "我的需求", """{"title":"我的需求"}""", "MyNeed", "wdqb"))
        return beanlist
    }

    override fun onResume() {
        super.onResume()
        getStaticData()
    }

}
