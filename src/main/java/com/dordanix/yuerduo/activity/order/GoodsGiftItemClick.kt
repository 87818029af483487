/*
 * Records which gift goods was picked for a promotion strategy, then redraws the promotion goods
 * rows.
 */
package com.dordanix.yuerduo.activity.order

import android.view.View
import android.widget.LinearLayout

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.GoodsBean
import com.dorbeza.lightdialog.common.listener.OnItemClickListener

class GoodsGiftItemClick(private val activity: MyOrderDiscountAddActivity,
                         private val goodsArray: List<GoodsBean>, private val gift: MyOrderDiscountAddActivity.Gift
) : OnItemClickListener {
    override fun onItemClick(o: Any?, position: Int) {
        // A position of -1 is ignored, so the map and the view stay unchanged.
        if (position != -1) {
            // A gift without strategyId is keyed as -1. The chosen goods' seId replaces any
            // earlier pick for that strategy.
            activity.strategyGoodsMap[gift.strategyId ?: -1L] = goodsArray[position].seId
            (activity.findViewById<View>(R.id.ll_goods_cuxiao) as LinearLayout).removeAllViews()
            // The rows are cleared first, so setGoodsView2 draws into an empty layout.
            activity.setGoodsView2()
        }
    }
}
