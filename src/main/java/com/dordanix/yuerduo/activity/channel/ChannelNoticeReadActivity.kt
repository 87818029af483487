package com.dordanix.yuerduo.activity.channel

import android.support.v7.widget.RecyclerView

import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.ChannelNoticeReadBean
import com.dordanix.yuerduo.constant.URLConstant

class ChannelNoticeReadActivity: CommonListActivity<ChannelNoticeReadBean>() {
    override fun getUrl() = URLConstant.CHANNEL_NOTICE_READ
    override fun getTitle_2(): String = "阅读情况"

    override fun getAdapter(): CommonDataListAdapter<ChannelNoticeReadBean, out RecyclerView.ViewHolder> = ChannelNoticeReadAdapter()

    override fun initParam() {
        // A missing "noticeId" extra gives -1, and the request still goes out with "id" set to
        // "-1". Taken as Int or String: FunctionBean passes its params as strings.
        val id = intent.extras?.get("noticeId") ?: -1
        param.put("id", id.toString())
    }


}
