/*
 * Click handler that opens FacilityLinesListActivity for a result, keyed by
 * TowerAddActivity.TYPE_LINE, passing the current lineSelectId.
 */
package com.dordanix.yuerduo.activity.facility

import android.view.View

import org.jetbrains.anko.startActivityForResult

class LineSelectClick(val binder: LineBinder) : (View?) -> Unit {

    override fun invoke(p1: View?) {
        with(binder.creator.testUi.activity) {
            // A null lineSelectId is sent as an empty selectId.
            startActivityForResult<FacilityLinesListActivity>(TowerAddActivity.TYPE_LINE,
                    "selectId" to (lineSelectId ?: ""))

        }
    }
}
