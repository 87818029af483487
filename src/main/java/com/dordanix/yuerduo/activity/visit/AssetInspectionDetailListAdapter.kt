/*
 * Binds ChannelAssetManageBean rows into the shared feedback list item layout for the detail
 * screen. Every row is labelled "已巡检" (inspected) and shows the asset number and a brand, type and
 * model line. Each bean is stored in its row view's tag, so the click listener, set once per
 * holder, can read the current bean and hand it to the activity's itemOnClick.
 */
package com.dordanix.yuerduo.activity.visit

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.ChannelAssetManageBean
import org.jetbrains.anko.onClick

class AssetInspectionDetailListAdapter(val activity: AssetInspectionDetailListActivity) : CommonDataListAdapter<ChannelAssetManageBean, AssetInspectionDetailListAdapter.ItemViewHolder>() {

    var titleStr = ""

    override fun onBindViewHolder(holder: AssetInspectionDetailListAdapter.ItemViewHolder, dataList: MutableList<ChannelAssetManageBean>, position: Int) {
        val bean = dataList[position]
        val itemView = holder.itemView
        // Re-tagging on every bind keeps clicks correct when a recycled holder is rebound to
        // another position.
        itemView.tag = bean
        itemView.findViewById<TextView>(R.id.tv_title).text = bean.assetNumber
        // Brand, type and model are joined with no separator, so "A", "B", "C" gives "ABC"; this
        // screen reads assetModel where the editable list reads modelNumber.
        itemView.findViewById<TextView>(R.id.tv_createTime).text = "${bean.assetBrandName}${bean.assetTypeName}${bean.assetModel}"
        itemView.findViewById<TextView>(R.id.tv_type).text = "已巡检"
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int):  AssetInspectionDetailListAdapter.ItemViewHolder{
        val view = LayoutInflater.from(activity)
                .inflate(R.layout.layout_info_feedback_list_item, parent, false)
        return ItemViewHolder(view)
    }


    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                val data = itemView.tag as ChannelAssetManageBean
                activity.itemOnClick(data)
            }
        }
    }
}
