/*
 * Stores the chosen rebate category's id as a string on the activity, then continues with
 * onSelectRebate.
 */
package com.dordanix.yuerduo.activity.order

import com.dorbeza.lightdialog.common.listener.OnItemClickListener

class RebateTypeItemClick(private val activity: MyOrderDiscountAddActivity,
                          private val typeList: List<MyOrderDiscountAddActivity.RebateCategoryName>)
    : OnItemClickListener {
    override fun onItemClick(p0: Any?, p1: Int) {
        // Negative positions are ignored, leaving both the category and the flow untouched.
        if (p1 >= 0) {
            activity.rebateCategoryId = typeList[p1].id.toString()
            activity.onSelectRebate()
        }
    }
}
