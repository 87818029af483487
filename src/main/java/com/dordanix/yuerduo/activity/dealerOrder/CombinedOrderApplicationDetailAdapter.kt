/*
 * Fills each goods row with its name, spec, an optional batch line and a quantity text built from
 * its packing and base units. It inflates rows from a fixed layout and applies TypefaceHelper to
 * each new row. It counts items from the inherited dataList. The holder attaches a click handler
 * that does nothing.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.GoodsBean
import com.norbsoft.typefacehelper.TypefaceHelper

import org.jetbrains.anko.onClick

class CombinedOrderApplicationDetailAdapter
    : CommonDataListAdapter<GoodsBean, CombinedOrderApplicationDetailAdapter.StockViewHolder>() {

    override fun onBindViewHolder(holder: StockViewHolder, dataList: MutableList<GoodsBean>, position: Int) {
        val view = holder.itemView
        val item = dataList.get(position)
        // Stores the bound GoodsBean on the row view.
        view.tag = item
        view.findViewById<TextView>(R.id.tv_title).text = item.goodsName
        view.findViewById<TextView>(R.id.tv_title_small).text = item.goodsSpecInfo
        //批次
        if ( item.goodsManufacureTime.isNullOrEmpty()){
            view.findViewById<TextView>(R.id.tv_goodsManufacureTime).visibility = View.GONE
        }else{
            view.findViewById<TextView>(R.id.tv_goodsManufacureTime).visibility = View.VISIBLE
        }
        // The text is set even when the line is hidden.
        view.findViewById<TextView>(R.id.tv_goodsManufacureTime).text = "批次：" + item.goodsManufacureTime

        // Zero counts are left out. For example, 0 and 0 give "无", 0 and 5 give "5" plus the base
        // unit, and 2 and 3 give "2", the packing unit, "3" and the base unit, all joined without
        // spaces.
        view.findViewById<TextView>(R.id.tv_count).text = when {
            item.packingUnitGoodsNum == 0 && item.baseUnitGoodsNum == 0 -> {
                "无"
            }
            item.packingUnitGoodsNum == 0 && item.baseUnitGoodsNum != 0 -> {
                "${item.baseUnitGoodsNum}" + item.baseUnit
            }
            item.packingUnitGoodsNum != 0 && item.baseUnitGoodsNum == 0 -> {
                "${item.packingUnitGoodsNum}" + "${item.packingUnit}"
            }
            else -> "${item.packingUnitGoodsNum}" + "${item.packingUnit}" + "${item.baseUnitGoodsNum}" + item.baseUnit
        }
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): StockViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.layout_list_item_combined_order_good, parent, false)
        TypefaceHelper.typeface(view)
        return StockViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class StockViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Registers an empty click handler, so a tap on a row does nothing.
            itemView.onClick {
            }
        }
    }
}
