/*
 * Opens BaseStationDeployListActivity for a CHANNEL_SYSTEM result and passes modelSelectId (empty
 * string if null) as selectId, the activity's type as utilityField, and a fixed title.
 */
package com.dordanix.yuerduo.activity.facility

import android.view.View
import org.jetbrains.anko.startActivityForResult

class ModelClick(private val owner: ModelBinder) : Function1<View?, Unit> {
    override fun invoke(v: View?) {
        owner.owner.owner.activity.startActivityForResult<BaseStationDeployListActivity>(BaseStationAddActivity.CHANNEL_SYSTEM, "selectId" to (owner.owner.owner.activity.modelSelectId ?: ""), "utilityField" to owner.owner.owner.activity.type, "title" to "基站配置")
    }
}
