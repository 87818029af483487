/*
 * Shows the cash-on-delivery customer list using the shared list activity, with a search bar, and
 * re-sorts it by distance after each successful refresh. Once data arrives, doOnRefreshSuccess
 * asks for a location, writes a distance into every bean, and refills both the adapter list and
 * tempData in sorted order.
 */
package com.dordanix.yuerduo.activity.collectondelivery

import android.support.v7.widget.RecyclerView
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.CollectOnDeliveryBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getLocation
import com.dordanix.yuerduo.extention.orFalse
import com.dordanix.yuerduo.util.MapUtil
import org.jetbrains.anko.toast

/**
 * 代收货款客户列表页面
 */
class CollectionStoreListActivity : CommonListActivity<CollectOnDeliveryBean>() {

    override fun getTitle_2() = "客户列表"

    override fun getUrl() = URLConstant.GET_COLLECTION_STORE_LIST

    override fun getAdapter(): CommonDataListAdapter<CollectOnDeliveryBean, out RecyclerView.ViewHolder> {
        return CollectionStoreListAdapter()
    }

    override fun getHasSearchBar(): Boolean = true

    override val hasSplitLine: Boolean
        get() = true

    /**
     * A row matches when channelCompanyName contains the typed text, case-sensitive because
     * contains is called without ignoreCase.
     */
    override val filterFunc: (ChannelRelationBean, String) -> Boolean
        get() = label@{ bean: ChannelRelationBean, str: String ->
            return@label bean.channelCompanyName.contains(str)
        }

    override fun doOnRefreshSuccess() {
        //获取位置
        getLocation { locBean ->
            if (locBean != null) {
                // Error codes 12 and 101 only show a toast; distances below are still rewritten,
                // becoming Double.MAX_VALUE when the fix did not succeed.
                if (locBean.errorCode == 12) {
                    this.toast("定位权限请求失败")
                } else if (locBean.errorCode == 101) {
                    this.toast("定位失败")
                }
                // onEach mutates the beans in place; sortedBy then orders ascending, so distances
                // 3.2, MAX, 0.8 become 0.8, 3.2, MAX.
                val newList = adapterLocal.dataList.onEach {
                    // A bean with lat 0 or below is treated as having no coordinates.
                    if (locBean.isSuccess.orFalse() && it.lat > 0) {
                        val distance = MapUtil.GetDistance(
                            locBean.lat,
                            locBean.lon,
                            it.lat,
                            it.lon
                        )
                        it.distance = distance
                    } else {
                        //若没有位置，默认距离为超长
                        it.distance = Double.MAX_VALUE
                    }
                }
                    .sortedBy { it.distance }

                // sortedBy returned a new list, so clearing dataList leaves newList intact for the
                // refill.
                adapterLocal.dataList.clear()
                adapterLocal.dataList.addAll(newList)

                tempData.clear()
                tempData.addAll(newList)

                adapterLocal.notifyDataSetChanged()
            }
        }
    }

}
