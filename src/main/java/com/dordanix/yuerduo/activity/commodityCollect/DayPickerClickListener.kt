/*
 * Opens the fragment's shared day picker for one row, first pointing its select callback at that
 * row.
 */
package com.dordanix.yuerduo.activity.commodityCollect

import android.view.View

//天上报的点击监听
class DayPickerClickListener(val fragment: SalesCollectFragment, val holder: SalesCollectFragment.DayLayoutViewHolder) : ((View?) -> Unit) {
    override fun invoke(v: View?) {
        fragment.pvYMD.setOnTimeSelectListener(DayTimeSelectListener(this))
        fragment.pvYMD.show()
    }
}
