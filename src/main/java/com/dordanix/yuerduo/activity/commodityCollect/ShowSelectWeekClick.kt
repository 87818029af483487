/*
 * Binds the shared picker's listener to this slot's holder before showing it, so the next pick
 * fills this slot.
 */
package com.dordanix.yuerduo.activity.commodityCollect

import android.view.View

class ShowSelectWeekClick (
        val activity: SalesCollectActivity,
        val weekLayoutViewHolder: SalesCollectActivity.WeekLayoutViewHolder
        ) : ((View?) -> Unit) {
    override  fun invoke(view: View?) {
        activity.pvOptions.setOnoptionsSelectListener(OnWeekOptionsSelect(this))
        activity.pvOptions.show()
    }
}
