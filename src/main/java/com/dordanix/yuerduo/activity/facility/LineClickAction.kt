/*
 * Starts FacilityLinesListActivity for a result under TYPE_LINE when clicked.
 */
package com.dordanix.yuerduo.activity.facility

import android.view.View
import org.jetbrains.anko.startActivityForResult

class LineClickAction(private val binder: LineFieldBinder) : (View?) -> Unit {
    /**
     * lineSelectId is read at click time, and null is sent as an empty string.
     */
    override fun invoke(view: View?) {
        with(binder.activity) {
            startActivityForResult<FacilityLinesListActivity>(
                    BollardAddActivity.TYPE_LINE,
                    "selectId" to (lineSelectId ?: "")
            )
        }
    }
}
