package com.dordanix.yuerduo.activity.order

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.OrderBean
import kotlinx.android.synthetic.main.layout_item_order_manager_checkable.view.*
import org.jetbrains.anko.sdk15.listeners.onClick
import java.text.SimpleDateFormat
import java.util.Locale

/** Pending orders with checkboxes for batch approval; the selection lives in activity.selectedList. */
class OrderManagerMultiSelectAdapter(val activity: OrderManagerMultiSelectActivity) : CommonDataListAdapter<OrderBean, OrderManagerMultiSelectAdapter.ItemViewHolder>() {
    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<OrderBean>, position: Int) {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val bean = dataList[position]
        holder.itemView.tag = bean
        holder.itemView.tv_title.text = bean.channelName
        holder.itemView.tv_state.text = bean.stateName
        holder.itemView.tv_title_small.text = bean.orderSn
        holder.itemView.tv_date.text = bean.addTime?.toLong()?.let { sdf.format(it) } ?: ""
        if (bean.operationItemList.orEmpty().isNotEmpty()) {
            holder.itemView.state_view.visibility = View.VISIBLE
        } else {
            holder.itemView.state_view.visibility = View.INVISIBLE
        }
        holder.itemView.checkbox.isChecked = activity.selectedList.indexOf(bean)!=-1
        holder.itemView.checkbox.isClickable = false
    }


    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        val itemView = LayoutInflater.from(activity).inflate(R.layout.layout_item_order_manager_checkable, parent, false)
        return ItemViewHolder(itemView)
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                val bean = itemView.tag as OrderBean
                val indexOf = activity.selectedList.indexOf(bean)
                if (indexOf == -1) {
                    activity.selectedList.add(bean)
                } else {
                    activity.selectedList.removeAt(indexOf)
                }
                activity.onOrderChange()
                notifyDataSetChanged()

            }
        }

    }
}
