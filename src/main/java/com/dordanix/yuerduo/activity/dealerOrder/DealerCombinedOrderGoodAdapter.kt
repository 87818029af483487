/*
 * Renders each GoodsBean as one row of a RecyclerView, showing its name, spec, an optional batch
 * line and a combined quantity text. The base CommonDataListAdapter hands the current list into
 * onBindViewHolder, and getItemCount reads that same dataList, so both must see the same contents.
 * Row views are inflated once per holder and given the helper's typeface before binding. Binding
 * then fills every text field from the bean at that position.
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

class DealerCombinedOrderGoodAdapter : CommonDataListAdapter<GoodsBean, DealerCombinedOrderGoodAdapter.StockViewHolder>() {

    override fun onBindViewHolder(holder: StockViewHolder, dataList: MutableList<GoodsBean>, position: Int) {
        val itemView = holder.itemView
        val stock = dataList[position]
        // Stores the bound bean on the row view, so code holding only the view can get its item
        // back.
        itemView.tag = stock
        itemView.findViewById<TextView>(R.id.tv_title).text = stock.goodsName
        itemView.findViewById<TextView>(R.id.tv_title_small).text = stock.goodsSpecInfo
        // A null or empty time hides the batch line, but the text below is still set either way,
        // so for a null time the hidden view holds the word "null".
        if (stock.goodsManufacureTime == null || stock.goodsManufacureTime!!.isEmpty()) {
            itemView.findViewById<TextView>(R.id.tv_goodsManufacureTime).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.tv_goodsManufacureTime).visibility = View.VISIBLE
        }
        itemView.findViewById<TextView>(R.id.tv_goodsManufacureTime).text = "批次：${stock.goodsManufacureTime}"
        val numString: String
        when {
            // Zero counts are left out of the text: packing 2 and base 0 gives "2" plus the
            // packing unit, while packing 2 and base 5 gives both count-and-unit pairs joined with
            // no separator.
            stock.packingUnitGoodsNum == 0 && stock.baseUnitGoodsNum == 0 -> numString = "无"
            stock.packingUnitGoodsNum == 0 && stock.baseUnitGoodsNum != 0 -> numString = "${stock.baseUnitGoodsNum}${stock.baseUnit}"
            stock.packingUnitGoodsNum != 0 && stock.baseUnitGoodsNum == 0 -> numString = "${stock.packingUnitGoodsNum}${stock.packingUnit}"
            else -> numString = "${stock.packingUnitGoodsNum}${stock.packingUnit}${stock.baseUnitGoodsNum}${stock.baseUnit}"
        }
        itemView.findViewById<TextView>(R.id.tv_count).text = numString
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): StockViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params resolve.
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.layout_list_item_combined_order_good, parent, false);
        TypefaceHelper.typeface(view)
        return StockViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class StockViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {

            }
        }
    }
}
