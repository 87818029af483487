package com.dordanix.yuerduo.activity.visit

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.ChannelVisitDetailBean
import com.dordanix.yuerduo.bean.VisitStrategyBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/** A visit's filled items, read-only (extras storeName, visitList, channel, id; without visitList they are loaded by id). */
class VisitRecordDteailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visit_detail)
        findViewById<TextView>(R.id.topBar_title).text = intent.getStringExtra("storeName") ?: "拜访详情"
        findViewById<View>(R.id.topBar_back).onClick { finish() }
        findViewById<View>(R.id.bt_end_visit).visibility = View.GONE
        findViewById<RecyclerView>(R.id.recyclerView_visit_list).layoutManager = LinearLayoutManager(this)
        @Suppress("UNCHECKED_CAST")
        val visitList = intent.getSerializableExtra("visitList") as? List<VisitStrategyBean.VisitItem>
        if (visitList != null) show(visitList, intent.getSerializableExtra("channel") as? ChannelRelationBean)
        else HttpCall.request(this, URLConstant.GET_VISIT_RECORD_DATA_DETAIL, mapOf("id" to (intent.getStringExtra("id") ?: "")),
                object : GsonDialogHttpCallback<ChannelVisitDetailBean>(this, "正在加载数据...") {
                    override fun onSuccess(result: ResultHolder<ChannelVisitDetailBean>) {
                        super.onSuccess(result)
                        show(result.data?.visitStrategy?.visitList ?: ArrayList(), result.data?.channelDetail)
                    }

                    override fun onFailure(msg: String, errorCode: Int) {
                        super.onFailure(msg, errorCode)
                        toast(msg)
                    }
                })
    }

    private fun show(visitList: List<VisitStrategyBean.VisitItem>, channel: ChannelRelationBean?) {
        val adapter = VisitItemListNewAdapter(visitList, this, false)
        adapter.channel = channel
        findViewById<RecyclerView>(R.id.recyclerView_visit_list).adapter = adapter
    }
}
