/*
 * Applies a pick from the rebate gift sheet: it stores the chosen goods' seId for the gift's
 * strategy and rebuilds the rebate gift views.
 */
package com.dordanix.yuerduo.activity.carsale

import android.widget.LinearLayout
import com.dordanix.yuerduo.R
import com.dorbeza.lightdialog.common.listener.OnItemClickListener

internal class RebateGiftItemListener(val owner: RebateGiftClickHandler) : OnItemClickListener {
    override fun onItemClick(o: Any?, position: Int) {
        if (position != -1) {
            // Keyed by strategyId, or -1 when it is null, so each strategy keeps one choice; a new
            // pick replaces the old one.
            owner.activity.rebateStrategyGoodsMap[owner.gift.strategyId ?: -1L] = owner.goodsArray[position].seId
            owner.activity.findViewById<LinearLayout>(R.id.ll_goods_rebate_zengpin).removeAllViews()
            // The whole giftList is redrawn, not only the gift that was changed.
            owner.activity.setGoodsView4(owner.giftList)
        }
    }
}
