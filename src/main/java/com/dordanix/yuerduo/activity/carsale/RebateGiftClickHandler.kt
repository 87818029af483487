/*
 * Opens an action sheet listing the alternative goods for one rebate gift. RebateGiftItemListener
 * receives the pick and uses the activity, goods, gift and giftList held here to update the rebate
 * selection.
 */
package com.dordanix.yuerduo.activity.carsale

import android.view.View
import com.dordanix.yuerduo.bean.GoodsBean
import com.dorbeza.lightdialog.alert.AlertView

/**
 * Rebate-gift counterpart of PromotionGiftClickHandler; giftList is passed on so the listener can
 * redraw every rebate gift.
 */
internal class RebateGiftClickHandler(val activity: MyCarSaleDiscountAddActivity, val goodsArray: List<GoodsBean>,
                                      val gift: MyCarSaleDiscountAddActivity.Gift,
                                      val giftList: List<MyCarSaleDiscountAddActivity.Gift>) : (View?) -> Unit {
    override fun invoke(p1: View?) {
        // Labels read name×count followed by the unit, e.g. Tea, 2 and 箱 give Tea×2箱; a null unit
        // adds nothing.
        val ss = goodsArray.map { "${it.goodsName}" + String.format("×%d%s", it.count, it.currenctUnit ?: "") }.toTypedArray()
        // Sheet rows follow goodsArray order, so the listener's position indexes goodsArray
        // directly.
        AlertView("可选赠品", null, "取消", null,
                ss, activity, AlertView.Style.ActionSheet, RebateGiftItemListener(this)
        ).show()
    }
}
