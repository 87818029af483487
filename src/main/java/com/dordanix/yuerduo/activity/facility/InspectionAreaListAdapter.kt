// Search results of the inspection-area picker: matching leaves, one checkable.
package com.dordanix.yuerduo.activity.facility

import com.dordanix.yuerduo.bean.InspectionAreaBean

class InspectionAreaListAdapter : CheckListAdapter<InspectionAreaBean>() {
    override fun idOf(bean: InspectionAreaBean) = bean.id
    override fun nameOf(bean: InspectionAreaBean): String? = bean.name
}
