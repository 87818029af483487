/*
 * Activity that loads the most recent stock report for one channel and lists its goods with pack
 * and base quantities. onCreate reads channelId from the intent and attaches the adapter to an
 * empty beanList. It then calls initData, which posts the member and channel ids to
 * LAST_REPORT_SALES_STOCK_HISTORY. A non-empty goodsList replaces the adapter's list and hides the
 * retry button and status text. Missing or empty data shows both with "没有数据". A failure shows both
 * but leaves the status text unchanged.
 */
package com.dordanix.yuerduo.activity.dataCollection

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.StockReportHistoryBean
import com.dordanix.yuerduo.bean.StockReportHistoryBean.StockGoodsBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.SystemEnv

class LastStockReportHistoryListActivity : BaseActivity() {
    var goodsListAdapter: LastStockReportHistoryListAdapter? = null
    var beanList: ArrayList<StockGoodsBean> = arrayListOf()
    var channelId: String = ""
    var bean: StockReportHistoryBean? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_list)
        findViewById<TextView>(R.id.topBar_title).text = "上报历史"
        // getStringExtra is nullable, and assigning it to the non-null channelId throws if the
        // "channelId" extra is absent, so callers must always supply it.
        channelId = intent.getStringExtra("channelId")
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        goodsListAdapter = LastStockReportHistoryListAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = goodsListAdapter
        // The adapter starts on the empty list, so the RecyclerView shows no rows until the
        // response arrives.
        goodsListAdapter?.dataList = beanList
        initData()
    }

    private fun initData() {
        val login = SystemEnv.getLogin(this)
        // The request carries the logged-in member's id, converted with toString, together with
        // the channel from the intent.
        val params = mapOf<String, String>(
                "memberId" to login.memberId.toString(),
                "channelId" to channelId
        )
        HttpCall.request(this, URLConstant.LAST_REPORT_SALES_STOCK_HISTORY, params, object : GsonDialogHttpCallback<StockReportHistoryBean>(this, "加载中...") {
            override fun onSuccess(result: ResultHolder<StockReportHistoryBean>) {
                super.onSuccess(result)
                if (result.data != null) {
                    bean = result.data as StockReportHistoryBean
                    if (bean != null) {
                        // A null goodsList falls back to an empty list, which then takes the "no
                        // data" branch below.
                        beanList = (bean?.goodsList ?: arrayListOf<StockGoodsBean>()) as ArrayList<StockGoodsBean>
                        if (beanList != null && beanList.size > 0) {
                            // The adapter's list is replaced with the new one, not merged, then
                            // redrawn in full.
                            goodsListAdapter?.dataList = beanList
                            goodsListAdapter?.notifyDataSetChanged()
                            findViewById<Button>(R.id.bt_reRequest).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_load).visibility = View.GONE
                        } else {
                            findViewById<Button>(R.id.bt_reRequest).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_load).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_load).text = "没有数据"
                        }
                    }
                } else {
                    findViewById<Button>(R.id.bt_reRequest).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_load).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_load).text = "没有数据"
                }
            }

            // Only visibility is changed here, so tv_load keeps whatever text it held before, such
            // as an earlier "没有数据".
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                findViewById<Button>(R.id.bt_reRequest).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_load).visibility = View.VISIBLE
            }
        })
    }
}
