/*
 * Click handler that opens BaseStationDeployListActivity for a result, keyed by
 * TowerAddActivity.CHANNEL_SYSTEM, with the current selection, type and title.
 */
package com.dordanix.yuerduo.activity.facility

import android.view.View

import org.jetbrains.anko.startActivityForResult

class ModelSelectClick(val binder: ModelBinder) : (View?) -> Unit {

    override fun invoke(p1: View?) {
        with(binder.creator.testUi.activity) {
            // A null modelSelectId becomes an empty string; utilityField carries the activity's
            // type.
            startActivityForResult<BaseStationDeployListActivity>(TowerAddActivity.CHANNEL_SYSTEM,
                    "selectId" to (modelSelectId ?: ""),
                    "utilityField" to type,
                    "title" to "杆塔性质")

        }
    }
}
