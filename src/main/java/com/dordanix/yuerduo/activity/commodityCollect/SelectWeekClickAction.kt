/*
 * Acts as a click handler for one week row: it points the fragment's shared picker at a new
 * listener bound to that row, then shows it.
 */
package com.dordanix.yuerduo.activity.commodityCollect

import android.view.View

class SelectWeekClickAction(
        val fragment: SalesCollectFragment,
        val weekLayoutViewHolder: SalesCollectFragment.WeekLayoutViewHolder
) : (View?) -> Unit {
    override fun invoke(v: View?) {
        //条件选择器
        fragment.pvOptions.setOnoptionsSelectListener(SelectWeekOptionsListener(this))
        fragment.pvOptions.show()
    }
}
