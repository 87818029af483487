/*
 * Click handler that lists a promotion's optional gift goods in an action sheet.
 * PromotionGiftItemListener handles the pick using this handler's activity, goods list and gift.
 */
package com.dordanix.yuerduo.activity.carsale

import android.view.View
import com.dordanix.yuerduo.bean.GoodsBean
import com.dorbeza.lightdialog.alert.AlertView

internal class PromotionGiftClickHandler(val activity: MyCarSaleDiscountAddActivity, val goodsArray: List<GoodsBean>,
                                      val gift: MyCarSaleDiscountAddActivity.Gift) : (View?) -> Unit {
    override fun invoke(p1: View?) {
        // Each label is name, ×, count and unit, e.g. Tea, 2 and 箱 give Tea×2箱; a null unit adds
        // nothing.
        val ss = goodsArray.map { "${it.goodsName}" + String.format("×%d%s", it.count, it.currenctUnit ?: "") }.toTypedArray()
        // Sheet rows follow goodsArray order, so the listener uses the tapped position to index
        // goodsArray.
        AlertView("可选赠品", null, "取消", null,
                ss, activity, AlertView.Style.ActionSheet, PromotionGiftItemListener(this)
        ).show()
    }
}
