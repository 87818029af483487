/*
 * Binds the editable inspection list into the shared feedback list item layout, showing the asset
 * number, a brand-type-model line and a state label. Each bind stores the bean in the row's tag.
 * The holder's click listener, attached once, reads the bean back and calls the activity's
 * itemOnClick, which opens the add screen for a result.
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

class AssetInspectionListAdapter(val activity: AssetInspectionListActivity) : CommonDataListAdapter<ChannelAssetManageBean, AssetInspectionListAdapter.ItemViewHolder>() {

    var titleStr = ""

    override fun onBindViewHolder(holder: AssetInspectionListAdapter.ItemViewHolder, dataList: MutableList<ChannelAssetManageBean>, position: Int) {
        val bean = dataList[position]
        val itemView = holder.itemView
        itemView.tag = bean
        itemView.findViewById<TextView>(R.id.tv_title).text = bean.assetNumber
        itemView.findViewById<TextView>(R.id.tv_createTime).text = "${bean.assetBrandName}${bean.assetTypeName}${bean.modelNumber}"
        // inspectState 0 shows "未巡检" (not inspected) and any other value shows "已巡检"; the
        // activity's submit check uses the same 0 test.
        var finishStr = "已巡检"
        if(bean.inspectState == 0){
            finishStr = "未巡检"
        }
        itemView.findViewById<TextView>(R.id.tv_type).text = finishStr
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int):  AssetInspectionListAdapter.ItemViewHolder{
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
