/*
 * After each successful list refresh, gets the device location, gives every customer a distance
 * from it and re-sorts the list nearest first. The shared list activity supplies the URL, title,
 * search bar and adapter. The sorted copy replaces both the adapter's list and tempData before the
 * view is redrawn.
 */
package com.dordanix.yuerduo.activity.customerDeposit

import android.support.v7.widget.RecyclerView
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.CustomerDepositBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getLocation
import com.dordanix.yuerduo.extention.orFalse
import com.dordanix.yuerduo.util.MapUtil
import org.jetbrains.anko.toast

class CustomerDepositListActivity : CommonListActivity<CustomerDepositBean>() {
    /**
     * Search keeps a customer when its channel name contains the typed text, matched
     * case-sensitively.
     */
    override var filterFunc: (CustomerDepositBean, String) -> Boolean = { it, s ->
        it.channelname.contains(s)
    }
    override fun getUrl(): String = URLConstant.GET_CUSTOMER_DEPOSIT_LIST

    override fun getTitle_2(): String {
        return "客户预存款"
    }

    override fun getHasSearchBar(): Boolean = true

    override fun getAdapter(): CommonDataListAdapter<CustomerDepositBean, out RecyclerView.ViewHolder> {
        return CustomerDepositListAdapter(this)
    }

    override val hasSplitLine: Boolean get() {
        return true
    }


    override fun doOnRefreshSuccess() {
        getLocation(callback = { location ->
            location?.let {
                // Error codes 12 and 101 only show a toast. Distances are still written below,
                // falling back to Double.MAX_VALUE because the fix did not succeed.
                if (it.errorCode == 12) {
                    toast("定位权限请求失败")
                } else if (it.errorCode == 101) {
                    toast("定位失败")
                }

                // Sort customers by distance from the current location
                val list = adapterLocal.dataList.let {
                    it.forEach { customerBean ->
                        if (location.isSuccess.orFalse()
                                && customerBean.lat > 0) {
                            customerBean.distance = MapUtil.GetDistance(location.lat, location.lon,
                                    customerBean.lat, customerBean.lon)
                        } else {
                            // Customers without a positive latitude, or every customer when
                            // location failed, get Double.MAX_VALUE. They sort last, and the
                            // adapter shows them as having no coordinates.
                            customerBean.distance = Double.MAX_VALUE
                        }
                    }
                    // sortedBy returns a new list, so clearing dataList next does not empty the
                    // result.
                    it.sortedBy { it.distance }
                }

                adapterLocal.dataList.clear()
                adapterLocal.dataList.addAll(list)
                tempData.clear()
                tempData.addAll(list)

                adapterLocal.notifyDataSetChanged()

            }
        })
    }
}
