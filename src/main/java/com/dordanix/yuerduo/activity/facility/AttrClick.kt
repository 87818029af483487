/*
 * Opens BaseStationPropertyListActivity for a CHANNEL_ATTR result and passes attrSelectId (empty
 * string if null) as selectId, the activity's type as utilityField, and a fixed title.
 */
package com.dordanix.yuerduo.activity.facility

import android.view.View
import org.jetbrains.anko.startActivityForResult

class AttrClick(private val owner: AttrBinder) : Function1<View?, Unit> {
    override fun invoke(p1: View?) {
        owner.owner.owner.activity.startActivityForResult<BaseStationPropertyListActivity>(BaseStationAddActivity.CHANNEL_ATTR, "selectId" to (owner.owner.owner.activity.attrSelectId ?: ""), "utilityField" to owner.owner.owner.activity.type, "title" to "网络属性")
    }
}
