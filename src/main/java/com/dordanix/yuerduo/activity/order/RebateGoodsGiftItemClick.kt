/*
 * Records which gift goods was picked for a rebate strategy in rebateStrategyGoodsMap, then
 * rebuilds the rebate gift rows from the gift list it was given.
 */
package com.dordanix.yuerduo.activity.order

import android.view.View
import android.widget.LinearLayout

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.GoodsBean
import com.dorbeza.lightdialog.common.listener.OnItemClickListener

class RebateGoodsGiftItemClick(private val activity: MyOrderDiscountAddActivity,
                               private val goodsArray: List<GoodsBean>, private val gift: MyOrderDiscountAddActivity.Gift,
                               private val giftList: List<MyOrderDiscountAddActivity.Gift>
) : OnItemClickListener {
    override fun onItemClick(o: Any?, position: Int) {
        // A position of -1 is ignored, so neither the map nor the view changes.
        if (position != -1) {
            // A gift without strategyId is keyed as -1. A new pick replaces the earlier seId for
            // that strategy.
            activity.rebateStrategyGoodsMap[gift.strategyId ?: -1L] = goodsArray[position].seId
            (activity.findViewById<View>(R.id.ll_goods_rebate_zengpin) as LinearLayout).removeAllViews()
            // The layout is emptied before setGoodsView4 redraws it with the whole gift list.
            activity.setGoodsView4(giftList)
        }
    }
}
