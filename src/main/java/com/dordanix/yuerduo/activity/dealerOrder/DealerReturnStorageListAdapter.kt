/*
 * Shows return-storage records as list rows and opens a detail screen when a row is tapped.
 * onBindViewHolder stores each bean in its row view's tag. The click listener, attached once per
 * holder in ItemViewHolder, reads that tag at tap time. Because holders are recycled, the tag
 * tells the listener which record the row shows now. Every row inflates the same layout whatever
 * its view type.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.ReturnStorageBean

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult

class DealerReturnStorageListAdapter(val activity: Activity) : CommonDataListAdapter<ReturnStorageBean, DealerReturnStorageListAdapter.ItemViewHolder>() {
    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<ReturnStorageBean>, position: Int) {

        val returnStorageBean = dataList[position]
        val type = holder.itemViewType
        // Only view type 0 gets its text fields filled in. Any other type gets just the tag, so
        // tapping it still opens that record's details.
        if (type == 0) {
            holder.apply {
                // Binding sets the tag again on each pass, so a recycled row opens the record it
                // shows now, not the one it showed before.
                itemView.tag = returnStorageBean
                (itemView.findViewById<TextView>(R.id.tv_title_small)).setText(returnStorageBean.billCode)

                // A null date, or one without "-", clears tv_date.
                if (returnStorageBean.addtimeStr != null && returnStorageBean.addtimeStr.contains("-")) {
                    (itemView.findViewById<TextView>(R.id.tv_date)).setText(returnStorageBean.addtimeStr)
                } else {
                    (itemView.findViewById<TextView>(R.id.tv_date)).setText("")
                }

                (itemView.findViewById<TextView>(R.id.tv_state)).setText(returnStorageBean.stateName(returnStorageBean.billState, returnStorageBean.redFlushingType))
                (itemView.findViewById<TextView>(R.id.tv_title)).setText(returnStorageBean.returnPersonName)
                (itemView.findViewById<TextView>(R.id.tv_count)).setText("共" + returnStorageBean.totalNum + "件商品")
                (itemView.findViewById<TextView>(R.id.tv_money)).setText("合计：" + String.format("￥%.2f", returnStorageBean.totalAmount))
            }
        } else {
            holder.itemView.apply {
                tag = returnStorageBean

            }
        }

    }

    /**
     * viewType is not used here, so every holder starts from layout_item_my_order.
     */
    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        val itemView = LayoutInflater.from(activity).inflate(R.layout.layout_item_my_order, parent, false)
        return ItemViewHolder(itemView)
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        init {
            itemView.onClick {
                val itemBean = itemView.tag as ReturnStorageBean
                // ACTION_FINISH serves as the request code, and the tapped bean goes to the detail
                // activity as the extra "data".
                activity.startActivityForResult<DealerReturnStorageDetailActivity>(DealerReturnStorageListActivity.ACTION_FINISH, "data" to itemBean)
            }
        }
    }

}
