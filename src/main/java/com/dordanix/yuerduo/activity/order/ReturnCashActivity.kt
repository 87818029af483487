package com.dordanix.yuerduo.activity.order

import android.support.v7.widget.RecyclerView
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.ReturnCashBean
import com.dordanix.yuerduo.constant.URLConstant

/** Cash-coupon picker of an order: the customer's coupons usable for this order; the tapped one returns as "data". */
class ReturnCashActivity : CommonListActivity<ReturnCashBean>() {
    override fun getTitle_2() = "选择返现券"
    override fun getUrl(): String = URLConstant.GET_RETURN_CASH_LIST_V2
    override val hasSplitLine = true
    override fun getAdapter(): CommonDataListAdapter<ReturnCashBean, out RecyclerView.ViewHolder> =
            CouponChooseAdapter(this, { Triple(it.name, it.message ?: String.format("余额：￥%.2f", it.balance), it.endTimeDate) })

    override fun initParam() = CouponChooseAdapter.orderParams(this, param)

    override fun doOnRefreshSuccess() {
        val amounts = CouponChooseAdapter.orderAmounts(this)
        tempData.retainAll { CouponChooseAdapter.usable(amounts, it.rang, it.limitAmount, it.startTimeDate, it.endTimeDate, it.available) }
        filterList()
    }
}
