/*
 * A click handler for a rebate gift that lists its selectable goods in an action sheet. The pick
 * goes to RebateGoodsGiftItemClick together with the full rebate gift list, so those rows can be
 * redrawn.
 */
package com.dordanix.yuerduo.activity.order

import android.view.View

import com.dordanix.yuerduo.bean.GoodsBean
import com.dorbeza.lightdialog.alert.AlertView

class RebateGoodsGiftClick(private val activity: MyOrderDiscountAddActivity,
                           private val goodsArray: List<GoodsBean>, private val gift: MyOrderDiscountAddActivity.Gift,
                           private val giftList: List<MyOrderDiscountAddActivity.Gift>
) : (View?) -> Unit {
    override fun invoke(v: View?) {
        // Labels read name×count plus unit, with a null unit shown as empty.
        val ss = goodsArray.map { it.goodsName + String.format("×%d%s", it.count, it.currenctUnit ?: "") }.toTypedArray()
        val listener = RebateGoodsGiftItemClick(activity, goodsArray, gift, giftList)
        AlertView("可选赠品", null, "取消", null, ss, activity, AlertView.Style.ActionSheet, listener).show()
    }
}
