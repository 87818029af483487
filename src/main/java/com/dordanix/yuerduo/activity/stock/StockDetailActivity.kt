/*
 * Lists the stock movement records for one goods batch, 20 per page, from the stock detail URL. It
 * reads the goodsId and goodsManufacureTime extras put in by the stock list's row click and uses
 * them as request params; the goodsName extra becomes the title.
 */
package com.dordanix.yuerduo.activity.stock

import android.support.v7.widget.RecyclerView

import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.StockDetailBean
import com.dordanix.yuerduo.constant.URLConstant

class StockDetailActivity : CommonListActivity<StockDetailBean>() {
    override fun getUrl(): String = URLConstant.GET_STOCK_DETAIL

    override fun getAdapter(): CommonDataListAdapter<StockDetailBean, out RecyclerView.ViewHolder> = StockDetailAdapter()

    override fun getTitle_2(): String {
        return intent.getStringExtra("goodsName")
    }

    override fun getPaging(): Boolean = true

    override fun getPageSize(): Int {
        return 20
    }

    override fun initParam() {
        // A missing goodsId extra is sent as the string "-1".
        param.put("goodsId", intent.getLongExtra("goodsId", -1).toString())
        param.put("goodsManufacureTime", intent.getStringExtra("goodsManufacureTime").toString())
    }
}
