/*
 * On click, starts BaseStationPropertyListActivity for a result under request code CHANNEL_ATTR.
 */
package com.dordanix.yuerduo.activity.facility

import android.view.View

import org.jetbrains.anko.startActivityForResult

class TestActivityUIAttrClickListener(private val binder: TestActivityUIAttrBinder) : (View?) -> Unit {
    override fun invoke(view: View?) {
        // A null attrSelectId is sent as an empty string; the activity's type goes out as
        // utilityField, with a fixed title.
        binder.form.ui.activity.startActivityForResult<BaseStationPropertyListActivity>(InspectionPointAddActivity.CHANNEL_ATTR,
                "selectId" to (binder.form.ui.activity.attrSelectId ?: ""),
                "utilityField" to binder.form.ui.activity.type,
                "title" to "巡检点属性")
    }
}
