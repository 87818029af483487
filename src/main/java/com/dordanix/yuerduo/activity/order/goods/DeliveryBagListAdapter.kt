/*
 * Shows a list of GoodsBean items in a RecyclerView, one row per entry in dataList, with no click
 * handling. Each row shows the goods name, the quantity with its unit, and a marker when
 * specialStorage is true. Callers replace or edit dataList directly, and the adapter never calls a
 * notify method itself.
 */
package com.dordanix.yuerduo.activity.order.goods

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.GoodsBean
import com.norbsoft.typefacehelper.TypefaceHelper

class DeliveryBagListAdapter : RecyclerView.Adapter<DeliveryBagListAdapter.ItemViewHolder>() {

    var dataList: MutableList<GoodsBean> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): DeliveryBagListAdapter.ItemViewHolder {
        val inflate = LayoutInflater.from(parent?.context).inflate(R.layout.layout_list_item_goods_choose_bag, parent, false)
        TypefaceHelper.typeface(inflate)
        return ItemViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: DeliveryBagListAdapter.ItemViewHolder, position: Int) {
        val itemView = holder.itemView
        val goodsBean = dataList[position]
        itemView.findViewById<TextView>(R.id.tv_goodsName_bag).text = goodsBean.goodsName
        // The count and unit are joined with no space, so goodsNum 3 with currenctUnit "box" shows
        // "×3box".
        itemView.findViewById<TextView>(R.id.tv_numOfGift_bag).text = "×" + goodsBean.goodsNum.toString() + goodsBean.currenctUnit

        // Both branches set visibility because rows are recycled, so a row that last showed a
        // special-storage item must be hidden again for an ordinary one.
        val laohuo = if (goodsBean.specialStorage) {
            View.VISIBLE
        } else {
            View.GONE
        }
        itemView.findViewById<TextView>(R.id.tv_laohuo).visibility = laohuo
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
