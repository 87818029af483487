/*
 * Binds exchange-goods bills to list rows for DeliveryChangeGoodsListActivity. onCreateItemHolder
 * inflates the row layout, and onBindViewHolder writes the bill's fields into it and stores the
 * bean in the row's tag. A click listener, set once per holder, reads that tag back to open
 * DeliveryChangeGoodsDetailActivity with the bean under the "bean" extra. The detail screen is
 * started for a result with DeliveryChangeGoodsListActivity.TYPE_ADD as the request code, so the
 * list activity receives the RESULT_OK that the detail screen sets.
 */
package com.dordanix.yuerduo.activity.order

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.ChangeGoodsBean
import com.dordanix.yuerduo.extention.getResColor

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult

class DeliveryChangeGoodsListAdapter(val activity: DeliveryChangeGoodsListActivity) : CommonDataListAdapter<ChangeGoodsBean, DeliveryChangeGoodsListAdapter.ItemHolder>() {

    override fun onBindViewHolder(holder: ItemHolder, dataList: MutableList<ChangeGoodsBean>, position: Int) {
        val bean = dataList[position]

        val context = holder.itemView.context
        // The tag must be reset on every bind, because a recycled holder keeps its click listener,
        // and that listener reads the current tag rather than a captured bean.
        holder.itemView.tag = bean
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = bean.channelName
        holder.itemView.findViewById<TextView>(R.id.tv_title_small).text = bean.billCode
        holder.itemView.findViewById<TextView>(R.id.tv_date).text = bean.addtimeStr
        holder.itemView.findViewById<TextView>(R.id.tv_storage).text = bean.storageName
        // All four states use the same orange_deep color and differ only in text; a billState
        // outside 1 to 4 keeps the text and color from whatever bill this recycled row showed
        // before.
        when (bean.billState) {
            1 -> {//换货中
                holder.itemView.findViewById<TextView>(R.id.tv_state).text = "换货中"
                holder.itemView?.findViewById<TextView>(R.id.tv_state)?.setTextColor(context.getResColor(R.color.orange_deep))
            }
            2 -> {//已换货
                holder.itemView.findViewById<TextView>(R.id.tv_state).text = "已换货"
                holder.itemView?.findViewById<TextView>(R.id.tv_state)?.setTextColor(context.getResColor(R.color.orange_deep))
            }
            3 -> {//已冲红
                holder.itemView.findViewById<TextView>(R.id.tv_state).text = "已冲红"
                holder.itemView?.findViewById<TextView>(R.id.tv_state)?.setTextColor(context.getResColor(R.color.orange_deep))
            }
            4 -> {//冲红单
                holder.itemView.findViewById<TextView>(R.id.tv_state).text = "冲红单"
                holder.itemView?.findViewById<TextView>(R.id.tv_state)?.setTextColor(context.getResColor(R.color.orange_deep))
            }
        }
        holder.itemView.findViewById<TextView>(R.id.tv_goods_allnum).text = bean.totalNum.toString()
        // The raw totalAmount follows the ￥ sign unformatted; for example, 12.5 shows as
        // "金额：￥12.5".
        holder.itemView.findViewById<TextView>(R.id.tv_list_amount).text = "金额：￥${bean.totalAmount}"
        holder.itemView.findViewById<TextView>(R.id.tv_goodsDescription).text = bean.goodsDescription
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemHolder {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself while still
        // using the parent's layout params.
        val inflate = LayoutInflater.from(parent?.context).inflate(R.layout.layout_change_goods_list_item, parent, false)
        return ItemHolder(inflate)
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Attached once when the holder is created, not on each bind; the cast fails if the
            // tag is not a ChangeGoodsBean.
            itemView.onClick {
                activity.startActivityForResult<DeliveryChangeGoodsDetailActivity>(DeliveryChangeGoodsListActivity.TYPE_ADD,
                        "bean" to itemView.tag as ChangeGoodsBean)
            }
        }
    }
}
