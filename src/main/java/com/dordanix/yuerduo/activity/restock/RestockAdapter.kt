/*
 * Shows each StockBean as a layout_list_item_restock row with the goods name, the spec info and
 * the stock count. The base CommonDataListAdapter calls onCreateItemHolder and onBindViewHolder
 * and passes in the data list. The holder keeps no view references, so each bind looks up its
 * TextViews by id again.
 */
package com.dordanix.yuerduo.activity.restock

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.StockBean

class RestockAdapter : CommonDataListAdapter<StockBean,RestockAdapter.StockItemHolder>() {

    /**
     * position indexes the dataList that the base adapter passes in, and stock is shown through
     * toString.
     */
    override fun onBindViewHolder(holder: StockItemHolder, dataList: MutableList<StockBean>, position: Int) {
            val itemView = holder.itemView
            val stockBean = dataList[position]
            itemView.findViewById<TextView>(R.id.tv_title).text = stockBean.goodsname
            itemView.findViewById<TextView>(R.id.tv_title_small).text = stockBean.specInfo
            itemView.findViewById<TextView>(R.id.tv_count).text = stockBean.stock.toString()
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): StockItemHolder {
        // With attachToRoot set to false, the row picks up the parent's layout params, but
        // RecyclerView still attaches the row itself.
        val inflate = LayoutInflater.from(parent?.context).inflate(R.layout.layout_list_item_restock, parent, false)
        return StockItemHolder(inflate)
    }
    class StockItemHolder(itemView : View) : RecyclerView.ViewHolder(itemView)
}
