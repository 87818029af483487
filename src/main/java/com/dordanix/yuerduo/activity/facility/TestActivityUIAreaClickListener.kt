/*
 * On click, reaches the activity through the binder's form and starts InspectionAreaActivity for a
 * result with request code TYPE_SALES_AREA.
 */
package com.dordanix.yuerduo.activity.facility

import android.view.View

import org.jetbrains.anko.startActivityForResult

class TestActivityUIAreaClickListener(private val binder: TestActivityUIAreaBinder) : (View?) -> Unit {
    override fun invoke(p1: View?) {
        binder.form.ui.activity.startActivityForResult<InspectionAreaActivity>(InspectionPointAddActivity.TYPE_SALES_AREA)
    }
}
