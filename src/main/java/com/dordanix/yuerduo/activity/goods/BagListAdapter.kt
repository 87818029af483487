/*
 * Shows a read-only list of GoodsBean rows from dataList, each giving the goods name, a quantity
 * line and a tag that appears only for specialStorage items. Rows are inflated from the shared bag
 * item layout and passed through TypefaceHelper once at creation. Assigning dataList does not
 * refresh the list, so the owner must notify the adapter after replacing it.
 */
package com.dordanix.yuerduo.activity.goods

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.GoodsBean
import com.norbsoft.typefacehelper.TypefaceHelper

/**
 * 商品选择界面 限时促销显示
 */
class BagListAdapter : RecyclerView.Adapter<BagListAdapter.ItemViewHolder>() {
    var dataList: List<GoodsBean> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        val inflate = LayoutInflater.from(parent?.context)
                .inflate(R.layout.layout_list_item_goods_choose_bag, parent, false)
        TypefaceHelper.typeface(inflate)
        return ItemViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val bagBean = dataList[position]
        holder.itemView.findViewById<TextView>(R.id.tv_goodsName_bag).text = bagBean.goodsName
        // The quantity reads as a multiplication sign, then the number, then the unit: goodsNum 3
        // with currenctUnit "box" gives "×3box".
        holder.itemView.findViewById<TextView>(R.id.tv_numOfGift_bag).text = "×" + bagBean.goodsNum.toString() + bagBean.currenctUnit
        // Both branches set visibility, so a recycled row never keeps the tag left over from an
        // earlier bean.
        holder.itemView.findViewById<TextView>(R.id.tv_laohuo).visibility = if (bagBean.specialStorage) View.VISIBLE else View.GONE

    }

    override fun getItemCount(): Int {
        return dataList.size
    }


    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
