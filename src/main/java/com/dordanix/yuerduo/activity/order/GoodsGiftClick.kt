/*
 * A click handler that lists one promotion's selectable gift goods in an action sheet. The pick is
 * handed to GoodsGiftItemClick.
 */
package com.dordanix.yuerduo.activity.order

import android.view.View

import com.dordanix.yuerduo.bean.GoodsBean
import com.dorbeza.lightdialog.alert.AlertView

class GoodsGiftClick(private val activity: MyOrderDiscountAddActivity,
                     private val goodsArray: List<GoodsBean>,
                     private val gift: MyOrderDiscountAddActivity.Gift
) : (View?) -> Unit {
    override fun invoke(v: View?) {
        // Each label is name×count plus unit; a null unit becomes empty, so "A", 2, "box" gives
        // "A×2box".
        val ss = goodsArray.map { it.goodsName + String.format("×%d%s", it.count, it.currenctUnit ?: "") }.toTypedArray()
        val listener = GoodsGiftItemClick(activity, goodsArray, gift)
        AlertView("可选赠品", null, "取消", null, ss, activity, AlertView.Style.ActionSheet, listener).show()
    }
}
