/*
 * Applies a rebate type picked from the sheet, then continues to onSelectRebate.
 */
package com.dordanix.yuerduo.activity.carsale

import com.dorbeza.lightdialog.common.listener.OnItemClickListener

internal class RebateTypeItemClickListener(private val owner: RebateTypeClickHandler,
                                           private val typeList: List<MyCarSaleDiscountAddActivity.RebateCategoryName>) : OnItemClickListener {
    override fun onItemClick(o: Any?, position: Int) {
        // Negative positions do nothing, so onSelectRebate runs only after an actual pick.
        if (position >= 0) {
            // The id is stored as text, e.g. id 12 becomes "12".
            owner.activity.rebateCategoryId = typeList[position].id.toString()
            owner.activity.onSelectRebate()
        }
    }
}
