/*
 * Adapter for the stock report history list, built on CommonDataListAdapter. Each row shows the
 * item name and its quantity as pack units plus base units. The inner ViewHolder reads each bean
 * from the outer adapter's dataList at bind time, so rows show whatever list the activity last
 * assigned.
 */
package com.dordanix.yuerduo.activity.dataCollection

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.StockReportHistoryBean.StockGoodsBean

class LastStockReportHistoryListAdapter : CommonDataListAdapter<StockGoodsBean, LastStockReportHistoryListAdapter.ViewHolder>() {
    var type: String? = null
    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.layout_sales_goods_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, dataList: MutableList<StockGoodsBean>, position: Int) {
        holder.bindData(position)
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        var bean: StockGoodsBean? = null
        fun bindData(position: Int) {
            // Reads the outer adapter's dataList, which is why ViewHolder is an inner class.
            bean = dataList[position]
            if (bean != null) {
                bean?.run {
                    itemView.findViewById<TextView>(R.id.tv_goodsName).text = itemName
                    itemView.findViewById<TextView>(R.id.tv_unitInfo).visibility = View.VISIBLE
                    // Example: packUnitNum 3 and baseUnitNum 5 display as "3 + 5". The view is
                    // made visible on every bind.
                    itemView.findViewById<TextView>(R.id.tv_unitInfo).text = packUnitNum.toString() + " + " + baseUnitNum.toString()
                }
            }
        }
    }
}
