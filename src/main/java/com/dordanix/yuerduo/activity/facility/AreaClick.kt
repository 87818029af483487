/*
 * Opens InspectionAreaListActivity for a TYPE_SALES_AREA result and passes the current salesAreaId
 * as selectId, or an empty string when it is null.
 */
package com.dordanix.yuerduo.activity.facility

import android.view.View
import org.jetbrains.anko.startActivityForResult

class AreaClick(private val owner: AreaBinder) : Function1<View?, Unit> {
    override fun invoke(p1: View?) {
        owner.owner.owner.activity.startActivityForResult<InspectionAreaListActivity>(BaseStationAddActivity.TYPE_SALES_AREA, "selectId" to (owner.owner.owner.activity.salesAreaId ?: ""))
    }
}
