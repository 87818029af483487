package com.dordanix.yuerduo.activity.transferOrder

import android.app.Activity
import android.content.Intent
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.TransferOrderBean
import com.dordanix.yuerduo.constant.URLConstant

/**
 * 调货单审核: the store's pending transfer orders (check=1 lists every creator's), each opening the detail to agree or reject.
 */
class TransferCheckListActivity : CommonListActivity<TransferOrderBean>() {
    override fun getAdapter(): CommonDataListAdapter<TransferOrderBean, *> = TransferCheckListAdapter(this)

    override fun getUrl(): String = URLConstant.SHIPPING_ORDER_QUERY

    override fun getTitle_2(): String = "调货单审核"

    override fun getPaging() = true

    override val hasSplitLine = true

    override fun initParam() {
        param["check"] = "1"
        param["status"] = "1"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ACTION_FINISH && resultCode == Activity.RESULT_OK) recyclerView.forceRefresh()
    }

    companion object {
        val ACTION_FINISH = 10022
    }
}
