package com.dordanix.yuerduo.activity.lading

import android.support.v7.widget.RecyclerView
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.GoodsOfLadingBean
import com.dordanix.yuerduo.constant.URLConstant

// My lading bills (提货单); a row opens GoodsOfLadingDetailActivity.
class GoodsOfLadingActivity : CommonListActivity<GoodsOfLadingBean>() {
    override fun getTitle_2(): String = intent.getStringExtra("title") ?: "提货单"
    override fun getUrl(): String = URLConstant.GOODS_LADING_LIST
    override fun getPaging() = true
    override val hasSplitLine get() = true
    override fun getAdapter(): CommonDataListAdapter<GoodsOfLadingBean, out RecyclerView.ViewHolder> = GoodsOfLadingAdapter(this)
}
