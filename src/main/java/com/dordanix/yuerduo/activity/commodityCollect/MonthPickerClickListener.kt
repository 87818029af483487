/*
 * Opens the fragment's pvYM picker for one month row, binding its select callback to that row
 * before showing it.
 */
package com.dordanix.yuerduo.activity.commodityCollect

import android.view.View

//月上报的点击监听
class MonthPickerClickListener(val fragment: SalesCollectFragment, val holder: SalesCollectFragment.MonthLayoutViewHolder) : ((View?) -> Unit) {
    override fun invoke(v: View?) {
        fragment.pvYM.setOnTimeSelectListener(MonthTimeSelectListener(this))
        fragment.pvYM.show()
    }
}
