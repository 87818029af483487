/*
 * Click handler that opens BaseStationTypeListActivity for a result, keyed by
 * TowerAddActivity.CHANNEL_TYPE, with the current selection, type and title.
 */
package com.dordanix.yuerduo.activity.facility

import android.view.View

import org.jetbrains.anko.startActivityForResult

class TypeSelectClick(val binder: TypeBinder) : (View?) -> Unit {

    override fun invoke(it: View?) {
        with(binder.creator.testUi.activity) {
            // A null typeSelectId becomes an empty string; utilityField carries the activity's
            // type.
            startActivityForResult<BaseStationTypeListActivity>(TowerAddActivity.CHANNEL_TYPE,
                    "selectId" to (typeSelectId ?: ""),
                    "utilityField" to type,
                    "title" to "杆塔类型")

        }
    }
}
