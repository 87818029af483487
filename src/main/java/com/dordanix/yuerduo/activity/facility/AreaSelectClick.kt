/*
 * Click handler that opens InspectionAreaListActivity for a result, keyed by
 * TowerAddActivity.TYPE_SALES_AREA, passing the activity's current salesAreaId.
 */
package com.dordanix.yuerduo.activity.facility

import android.view.View

import org.jetbrains.anko.startActivityForResult

class AreaSelectClick(val binder: AreaBinder) : (View?) -> Unit {

    override fun invoke(p1: View?) {
        with(binder.creator.testUi.activity) {
            // A null salesAreaId is sent as an empty selectId.
            startActivityForResult<InspectionAreaListActivity>(TowerAddActivity.TYPE_SALES_AREA,
                    "selectId" to (salesAreaId ?: ""))

        }
    }
}
