// The inspection-area tree: parents expand and collapse, one leaf checkable.
package com.dordanix.yuerduo.activity.facility

import com.dordanix.yuerduo.bean.InspectionAreaBean

class InspectionAreaTreeAdapter(activity: InspectionAreaListActivity) : CheckTreeAdapter<InspectionAreaBean>(activity) {
    override fun idOf(bean: InspectionAreaBean) = bean.id
    override fun nameOf(bean: InspectionAreaBean): String? = bean.name
    override fun childrenOf(bean: InspectionAreaBean): List<InspectionAreaBean>? = bean.shopSalesAreaList
    override fun shownChildrenOf(bean: InspectionAreaBean): List<InspectionAreaBean> = bean.getAllShowedChildren(true)
}
