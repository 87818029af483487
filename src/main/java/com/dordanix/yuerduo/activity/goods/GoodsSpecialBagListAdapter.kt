/*
 * Shows a read-only list of GoodsSpecialBean entries in the same bag item layout used for gifts.
 * Each row gives the name, a quantity line and a tag that appears only for specialStorage entries.
 * Views get TypefaceHelper styling at creation. Because dataList is a plain property, the owner
 * must notify the adapter after assigning a new list.
 */
package com.dordanix.yuerduo.activity.goods

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.GoodsSpecialBean
import com.norbsoft.typefacehelper.TypefaceHelper

/**
 * 活动商品 相应 的赠品
 */
class GoodsSpecialBagListAdapter : RecyclerView.Adapter<GoodsSpecialBagListAdapter.ItemViewHolder>() {
    var dataList: List<GoodsSpecialBean> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        val inflate = LayoutInflater.from(parent?.context)
                .inflate(R.layout.layout_list_item_goods_choose_bag, parent, false)
        TypefaceHelper.typeface(inflate)
        return ItemViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val bagBean = dataList[position]
        holder.itemView.findViewById<TextView>(R.id.tv_goodsName_bag).text = bagBean.goodsName
        // The quantity reads as a multiplication sign, the number, then the unit, so goodsNum 2
        // with currenctUnit "bag" gives "×2bag".
        holder.itemView.findViewById<TextView>(R.id.tv_numOfGift_bag).text = "×" + bagBean.goodsNum.toString() + bagBean.currenctUnit
        // Visibility is set in both cases so a recycled row cannot keep the previous entry's tag.
        holder.itemView.findViewById<TextView>(R.id.tv_laohuo).visibility = if (bagBean.specialStorage) View.VISIBLE else View.GONE

    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
