/*
 * Starts BaseStationTypeListActivity for a result under CHANNEL_TYPE when clicked.
 */
package com.dordanix.yuerduo.activity.facility

import android.view.View
import org.jetbrains.anko.startActivityForResult

class TypeClickAction(private val binder: TypeFieldBinder) : (View?) -> Unit {
    /**
     * Sends typeSelectId, with null sent as an empty string, plus type as utilityField and a fixed
     * title, all read at click time.
     */
    override fun invoke(view: View?) {
        with(binder.activity) {
            startActivityForResult<BaseStationTypeListActivity>(
                    BollardAddActivity.CHANNEL_TYPE,
                    "selectId" to (typeSelectId ?: ""),
                    "utilityField" to type,
                    "title" to "路桩类型"
            )
        }
    }
}
