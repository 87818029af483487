package com.dordanix.yuerduo.activity.receivables

import android.support.v7.widget.RecyclerView
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.ReceivablesBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getLocation
import com.dordanix.yuerduo.extention.orFalse
import com.dordanix.yuerduo.util.MapUtil
import org.jetbrains.anko.toast

/** 应收款: customers' receivable balances, nearest first, searchable by name; a row opens its ledger. */
class ReceivablesActivity : CommonListActivity<ReceivablesBean>() {
    override val filterFunc: (ReceivablesBean, String) -> Boolean = { it, s -> it.channelname.contains(s) }

    override fun getUrl(): String = URLConstant.GET_RECEIVABLES_LIST

    override fun getTitle_2(): String = titleStr ?: "应收款"

    override fun getHasSearchBar(): Boolean = true

    override val hasSplitLine: Boolean get() = true

    override fun getAdapter(): CommonDataListAdapter<ReceivablesBean, out RecyclerView.ViewHolder> = ReceivablesAdapter(this)

    /** Sorts the loaded rows by distance from here; rows without coordinates (or without a fix) go last. */
    override fun doOnRefreshSuccess() {
        getLocation(callback = { location ->
            if (location?.errorCode == 12) toast("定位权限请求失败") else if (location?.errorCode == 101) toast("定位失败")
            tempData.forEach {
                it.distance = if (location?.isSuccess.orFalse() && it.lat > 0) MapUtil.GetDistance(location!!.lat, location.lon, it.lat, it.lon) else Double.MAX_VALUE
            }
            tempData.sortBy { it.distance }
            filterList()
        })
    }
}
