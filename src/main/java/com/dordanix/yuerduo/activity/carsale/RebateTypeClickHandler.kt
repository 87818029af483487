/*
 * Handles a tap on the rebate entry. When conformResult asks for a rebate type, it offers the
 * types in an action sheet. Otherwise it goes straight to onSelectRebate.
 */
package com.dordanix.yuerduo.activity.carsale

import android.view.View
import com.dorbeza.lightdialog.alert.AlertView
import org.jetbrains.anko.toast

internal class RebateTypeClickHandler(val activity: MyCarSaleDiscountAddActivity) : (View?) -> Unit {
    override fun invoke(view: View?) {
        // A null type list counts as empty, which shows a toast instead of the sheet.
        val typeList = activity.conformResult.rebateTypeList ?: emptyList()
        // When chooseRebateType is false, the type list is ignored and rebateCategoryId is not
        // touched here.
        if (activity.conformResult.chooseRebateType) {
            if (typeList.isEmpty()) {
                activity.toast("没有可用的返利")
            } else {
                // Sheet rows follow typeList order, and the listener indexes the same typeList by
                // position.
                val rebateCategories = typeList.map { it.categoryName }.toTypedArray()
                AlertView("选择返利类型", null, "取消", null, rebateCategories,
                        activity, AlertView.Style.ActionSheet, RebateTypeItemClickListener(this, typeList))
                        .show()
            }
        } else {
            activity.onSelectRebate()
        }
    }
}
