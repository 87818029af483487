/*
 * A click handler for choosing a rebate. When the confirm result asks for a rebate type, it offers
 * the categories in an action sheet, or shows a toast when there are none. Otherwise it goes
 * straight to onSelectRebate.
 */
package com.dordanix.yuerduo.activity.order

import android.view.View

import com.dorbeza.lightdialog.alert.AlertView

import org.jetbrains.anko.toast

class RebateTypeClick(private val activity: MyOrderDiscountAddActivity) : (View?) -> Unit {
    override fun invoke(p1: View?) {
        (activity.conformResult.rebateTypeList ?: emptyList<MyOrderDiscountAddActivity.RebateCategoryName>()).let { typeList ->
            if (activity.conformResult.chooseRebateType) {
                // A null rebateTypeList counts as empty, so it also ends at this toast.
                if (typeList.isEmpty()) {
                    activity.toast("没有可用的返利")
                } else {
                    AlertView("选择返利类型", null, "取消", null, typeList.map { it.categoryName }.toTypedArray(),
                            activity, AlertView.Style.ActionSheet, RebateTypeItemClick(activity, typeList)
                    ).show()
                }
            } else {
                // No category is picked on this path, so rebateCategoryId keeps its earlier value.
                activity.onSelectRebate()
            }
        }
    }
}
