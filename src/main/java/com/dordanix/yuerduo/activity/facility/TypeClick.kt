/*
 * Opens BaseStationTypeListActivity for a CHANNEL_TYPE result and passes typeSelectId (empty
 * string if null) as selectId, the activity's type as utilityField, and a fixed title.
 */
package com.dordanix.yuerduo.activity.facility

import android.view.View
import org.jetbrains.anko.startActivityForResult

class TypeClick(private val owner: TypeBinder) : Function1<View?, Unit> {
    override fun invoke(v: View?) {
        owner.owner.owner.activity.startActivityForResult<BaseStationTypeListActivity>(BaseStationAddActivity.CHANNEL_TYPE, "selectId" to (owner.owner.owner.activity.typeSelectId ?: ""), "utilityField" to owner.owner.owner.activity.type, "title" to "基站类型")
    }
}
