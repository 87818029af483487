package com.dordanix.yuerduo.activity.order

import android.app.Activity
import android.content.Intent
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.DeliveryOrderBean
import com.dordanix.yuerduo.constant.URLConstant

/**
 * 我的配送: the delivery orders the signed-in driver has claimed (DELIVERY_CLAIM_LIST with mine=1), paged; a row opens
 * its detail, and a sign or claim there (RESULT_OK) reloads the list.
 */
class DeliveryOrderListActivity : CommonListActivity<DeliveryOrderBean>() {
    companion object {
        const val TYPE_ADD = 10001
        const val TYPE_CLAIM = 10002
    }

    override fun getTitle_2() = "我的配送"
    override fun getUrl() = URLConstant.DELIVERY_CLAIM_LIST
    override fun getAdapter(): CommonDataListAdapter<DeliveryOrderBean, *> = DeliveryOrderListAdapter(this)
    override fun getPaging() = true
    override val hasSplitLine = true

    override fun initParam() {
        param["mine"] = "1"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && (requestCode == TYPE_ADD || requestCode == TYPE_CLAIM)) recyclerView.forceRefresh()
    }
}
