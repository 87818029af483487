/*
 * Records the gift goods picked in the promotion sheet for its strategy, then redraws the
 * promotion goods area.
 */
package com.dordanix.yuerduo.activity.carsale

import android.widget.LinearLayout
import com.dordanix.yuerduo.R
import com.dorbeza.lightdialog.common.listener.OnItemClickListener

internal class PromotionGiftItemListener(val owner: PromotionGiftClickHandler) : OnItemClickListener {
    override fun onItemClick(o: Any?, position: Int) {
        // Position -1 leaves both the map and the views untouched.
        if (position != -1) {
            // Keyed by strategyId, or -1 when it is null, so there is one choice per strategy; a
            // later pick replaces the earlier one.
            owner.activity.strategyGoodsMap[owner.gift.strategyId ?: -1L] = owner.goodsArray[position].seId
            owner.activity.findViewById<LinearLayout>(R.id.ll_goods_cuxiao).removeAllViews()
            owner.activity.setGoodsView2()
        }
    }
}
