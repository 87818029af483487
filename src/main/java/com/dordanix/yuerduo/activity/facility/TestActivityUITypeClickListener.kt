/*
 * On click, starts BaseStationTypeListActivity for a result under request code CHANNEL_TYPE.
 */
package com.dordanix.yuerduo.activity.facility

import android.view.View

import org.jetbrains.anko.startActivityForResult

class TestActivityUITypeClickListener(private val binder: TestActivityUITypeBinder) : (View?) -> Unit {
    override fun invoke(p1: View?) {
        // A null typeSelectId is sent as an empty string; the activity's type goes out as
        // utilityField, with a fixed title.
        binder.form.ui.activity.startActivityForResult<BaseStationTypeListActivity>(InspectionPointAddActivity.CHANNEL_TYPE,
                "selectId" to (binder.form.ui.activity.typeSelectId ?: ""),
                "utilityField" to binder.form.ui.activity.type, "title" to "巡检点类型"
        )
    }
}
