/*
 * Binds lading bill records into list rows and opens the detail screen when a row is tapped.
 * onCreateItemHolder inflates the row layout. onBindViewHolder fills it and stores the record in
 * the row's tag. Each holder registers its click listener once, and the listener reads that tag
 * back, so it always acts on whichever record the reused row is currently showing.
 */
package com.dordanix.yuerduo.activity.lading

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.GoodsOfLadingBean

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class GoodsOfLadingAdapter(val activity: GoodsOfLadingActivity) :
        CommonDataListAdapter<GoodsOfLadingBean, GoodsOfLadingAdapter.ItemHolder>() {


  override fun onBindViewHolder(holder: ItemHolder, dataList: MutableList<GoodsOfLadingBean>, position: Int) {
    val bean = dataList[position]
    // The click listener in ItemHolder casts this tag back to the record, so it has to be set on
    // every bind, before any tap can happen.
    holder.itemView.tag = bean

    holder.itemView.findViewById<TextView>(R.id.tv_title).text = bean.storageName
    holder.itemView.findViewById<TextView>(R.id.tv_title_small).text = bean.ladingBillCode
    holder.itemView.findViewById<TextView>(R.id.tv_date).text = bean.addTimeStr
    // The count is followed by a fixed unit suffix, e.g. 12 becomes "12件".
    holder.itemView.findViewById<TextView>(R.id.tv_num).text = bean.totalNum.toString() + "件"
  }

  override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemHolder {
    val inflate = LayoutInflater
            .from(parent?.context)
            .inflate(R.layout.layout_goods_of_lading_list_item, parent, false)
    return ItemHolder(inflate)
  }

  /**
   * The holder is inner so the click handler can reach the adapter's activity to start the next
   * screen.
   */
  inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    init {
      itemView.onClick {
        val bean = itemView.tag as GoodsOfLadingBean
        // The "billId" key must match the one GoodsOfLadingDetailActivity reads from its intent.
        activity.startActivity<GoodsOfLadingDetailActivity>("billId" to bean.id)
      }
    }

  }

}
