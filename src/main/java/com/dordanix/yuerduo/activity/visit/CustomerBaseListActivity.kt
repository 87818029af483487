package com.dordanix.yuerduo.activity.visit

import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.LocationBean
import com.dordanix.yuerduo.extention.getLocation
import com.dordanix.yuerduo.extention.orFalse
import com.dordanix.yuerduo.util.MapUtil
import org.jetbrains.anko.toast

/**
 * A list of customers (channels). After each refresh it locates the user, keeps the fix in loc, fills every row's
 * distance (km; Double.MAX_VALUE without coordinates or fix) and shows the rows nearest first.
 */
abstract class CustomerBaseListActivity : CommonListActivity<ChannelRelationBean>() {
    var loc: LocationBean? = null

    override fun doOnRefreshSuccess() {
        getLocation { location ->
            if (location == null) return@getLocation
            loc = location
            if (location.errorCode == 12) toast("定位权限请求失败") else if (location.errorCode == 101) toast("定位失败")
            for (it in tempData) {
                it.distance = if (location.isSuccess.orFalse() && it.lat > 0) MapUtil.GetDistance(location.lat, location.lon, it.lat, it.lon) else Double.MAX_VALUE
            }
            tempData.sortBy { it.distance }
            filterList()
        }
    }
}
