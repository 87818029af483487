// The base-station property tree: parents expand and collapse, one leaf checkable.
package com.dordanix.yuerduo.activity.facility

import com.dordanix.yuerduo.bean.BaseStationPropertyBean

class BaseStationPropertyTreeAdapter(activity: BaseStationPropertyListActivity) : CheckTreeAdapter<BaseStationPropertyBean>(activity) {
    override fun idOf(bean: BaseStationPropertyBean) = bean.id
    override fun nameOf(bean: BaseStationPropertyBean): String? = bean.name
    override fun childrenOf(bean: BaseStationPropertyBean): List<BaseStationPropertyBean>? = bean.channelFinancialList
    override fun shownChildrenOf(bean: BaseStationPropertyBean): List<BaseStationPropertyBean> = bean.getAllShowedChildren(true)
}
