/*
 * Gives the shared list screen its restock-demand endpoint, its title and a RestockAdapter, so the
 * screen shows StockBean rows.
 */
package com.dordanix.yuerduo.activity.restock

import android.support.v7.widget.RecyclerView
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.StockBean
import com.dordanix.yuerduo.constant.URLConstant

class RestockActivity : CommonListActivity<StockBean>() {
    override fun getUrl(): String = URLConstant.GET_RESTOCK

    override fun getTitle_2(): String = "补货需求"

    override fun getAdapter(): CommonDataListAdapter<StockBean, out RecyclerView.ViewHolder> = RestockAdapter()

}
