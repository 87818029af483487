/*
 * Starts InspectionAreaListActivity for a result under TYPE_SALES_AREA when clicked.
 */
package com.dordanix.yuerduo.activity.facility

import android.view.View
import org.jetbrains.anko.startActivityForResult

class AreaClickAction(private val binder: AreaFieldBinder) : (View?) -> Unit {
    /**
     * The id is read at click time, and a null salesAreaId is sent as an empty string.
     */
    override fun invoke(view: View?) {
        with(binder.activity) {
            startActivityForResult<InspectionAreaListActivity>(
                    BollardAddActivity.TYPE_SALES_AREA,
                    "selectId" to (salesAreaId ?: "")
            )
        }
    }
}
