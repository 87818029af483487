// Search results of the base-station type picker: matching leaves, one checkable.
package com.dordanix.yuerduo.activity.facility

import com.dordanix.yuerduo.bean.BaseStationTypeBean

class BaseStationTypeListAdapter : CheckListAdapter<BaseStationTypeBean>() {
    override fun idOf(bean: BaseStationTypeBean) = bean.id
    override fun nameOf(bean: BaseStationTypeBean): String? = bean.name
}
