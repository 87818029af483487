package com.dordanix.yuerduo.activity.order

import android.support.v7.widget.RecyclerView
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.ReturnGoodsBean
import com.dordanix.yuerduo.constant.URLConstant

/**
 * Goods-coupon picker of an order: the customer's coupons usable for this order. The tapped one returns as "data" with
 * its goods (at most limitGoodsNum kinds when set), each at its full returnable number (reNum).
 */
class ReturnGoodsActivity : CommonListActivity<ReturnGoodsBean>() {
    override fun getTitle_2() = "选择返货券"
    override fun getUrl(): String = URLConstant.GET_RETURN_GOODS_LIST_V2
    override val hasSplitLine = true
    override fun getAdapter(): CommonDataListAdapter<ReturnGoodsBean, out RecyclerView.ViewHolder> =
            CouponChooseAdapter(this, { Triple(it.name, it.message ?: it.goodsList.orEmpty().joinToString("，") { g -> g.goodsName }, it.endTimeDate) }) {
                val goods = it.goodsList.orEmpty()
                it.goodsList = ArrayList(if (it.limitGoodsNum > 0) goods.take(it.limitGoodsNum) else goods)
                it.goodsList.forEach { g -> if (g.reNum == 0) g.reNum = g.goodsSelectMaxNum }
                it
            }

    override fun initParam() = CouponChooseAdapter.orderParams(this, param)

    override fun doOnRefreshSuccess() {
        val amounts = CouponChooseAdapter.orderAmounts(this)
        tempData.retainAll { CouponChooseAdapter.usable(amounts, it.rang, it.limitAmount, it.startTimeDate, it.endTimeDate, it.available) }
        filterList()
    }
}
