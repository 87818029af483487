/*
 * Shows a list of channel records loaded from the server, with two tabs that reload the same
 * endpoint using different parameters. The `type` flag is shared state: `initData` reads it to
 * build the request, and `itemOnClick` reads it to build the extras for the detail screen. The
 * adapter calls back into `itemOnClick` when a row is tapped, which opens `StoreAddActivity` with
 * request code 101. A `RESULT_OK` return from that screen reloads the list. A failure, an empty
 * list or a null list shows the retry button and the load label, and the retry button hides itself
 * and reloads.
 */
package com.dordanix.yuerduo.activity.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.PleteChannelBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import kotlinx.android.synthetic.main.activity_plete_channel_list.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor

class PleteChannelListNewActivity : BaseActivity() {
    var adapter: PleteChannelListNewAdapter? = null
    /**
     * Tab 0 sends `pageSize` to the server and opens the detail screen with extra type 1. Tab 1
     * sends `type` "1" and opens it with extra type 2.
     */
    var type = 0//0  渠道   //1  业务

    // 渠道信息集合
    var beanList = arrayListOf<PleteChannelBean>()

    var url = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plete_channel_list)
        topBar_title.text = "待完善渠道列表"
        initData()
        bt_reRequest.onClick {
            // Hides the retry button while the reload runs. A failed or empty response shows it
            // again.
            bt_reRequest.visibility = View.GONE
            initData()
        }
        adapter = PleteChannelListNewAdapter(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // Each tab sets `type` before calling `initData`, so the request and later row clicks
        // match the highlighted tab.
        tab_store_info.onClick {
            type = 0
            tab_store_info.textColor = getResColor(R.color.bottomBarTextSelected)
            tab_business_info.textColor = getResColor(R.color.bottomBarTextNormal)
            topBar_title.text = "待完善渠道列表"
            initData()
        }
        tab_business_info.onClick {
            type = 1
            tab_store_info.textColor = getResColor(R.color.bottomBarTextNormal)
            tab_business_info.textColor = getResColor(R.color.bottomBarTextSelected)
            topBar_title.text = "待激活门店列表"
            initData()
        }
    }
    private fun initData(){
        // For tab 1 the whole map is replaced, so only `type` is sent and `pageSize` is dropped.
        var params = mapOf("pageSize" to "-1")
        if (type == 1){
            params =  mapOf("type" to "1")
        }
        HttpCall.request(this
            , URLConstant.STORE_PLETE_URl
            , params
            , object : GsonDialogHttpCallback<PleteChannelBean>(this, "") {
                // On failure the existing rows stay on screen, and the label is shown without its
                // text being changed.
                override fun onFailure(msg: String, errorCode: Int) {
                    super.onFailure(msg, errorCode)
                    bt_reRequest.visibility = View.VISIBLE
                    tv_load.visibility = View.VISIBLE
                }

                override fun onSuccess(result: ResultHolder<PleteChannelBean>) {
                    super.onSuccess(result)
                    result.dataList?.let {
                        beanList = it as ArrayList<PleteChannelBean>
                        if (beanList != null && beanList.size > 0) {
                            adapter?.dataList = beanList
                            adapter?.notifyDataSetChanged()
                            bt_reRequest.visibility = View.GONE
                            tv_load.visibility = View.GONE
                        } else {
                            adapter?.dataList?.clear()
                            adapter?.notifyDataSetChanged()
                            bt_reRequest.visibility = View.VISIBLE
                            tv_load.visibility = View.VISIBLE
                            tv_load.text = "没有数据"
                        }
                    } ?: run {
                        adapter?.dataList?.clear()
                        adapter?.notifyDataSetChanged()
                        bt_reRequest.visibility = View.VISIBLE
                        tv_load.visibility = View.VISIBLE
                        tv_load.text = "没有数据"
                    }

                }
            })
    }
    /**
     * Both branches pass the tapped bean as `channelData` with request code 101. Only the `type`
     * extra differs.
     */
    fun itemOnClick(data:PleteChannelBean){
        if (type == 0)  //渠道
            this@PleteChannelListNewActivity.startActivityForResult<StoreAddActivity>(101,"channelData" to data ,"type" to 1)
        else
            this@PleteChannelListNewActivity.startActivityForResult<StoreAddActivity>(101,"channelData" to data,"type" to 2)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only when the detail screen for request code 101 reports success, so a cancelled
        // edit does not refetch.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) initData()
    }
}
