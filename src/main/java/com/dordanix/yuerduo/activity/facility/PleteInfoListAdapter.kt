/*
 * Binds each PleteFacilityBean into layout_channel_plete_item, showing its station name and a type
 * label chosen from utilityField. Binding stores the bean in the row's view tag. The click
 * listener is set once per holder and reads that tag when tapped, so it always gets the bean
 * currently bound and passes it to the activity's itemOnClick.
 */
package com.dordanix.yuerduo.activity.facility

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.PleteFacilityBean

import org.jetbrains.anko.onClick

class PleteInfoListAdapter(val activity: PleteInfoListActivity) :CommonDataListAdapter<PleteFacilityBean, PleteInfoListAdapter.ItemViewHolder>() {

    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<PleteFacilityBean>, position: Int) {
        val data = dataList.get(position)
        val itemView = holder.itemView
        itemView.tag = data
        // The label stays empty for any code other than the four handled.
        var typeName = ""
        when(data.utilityField){
            "gt"-> typeName = "杆塔"
            "xjd"-> typeName = "巡检点"
            "lz"-> typeName = "路桩"
            "jz"-> typeName = "基站"
        }
        // A null station name is shown as an empty string.
        itemView.findViewById<TextView>(R.id.tv_name).text = data.stationName?:""
        itemView.findViewById<TextView>(R.id.tv_company).text = typeName
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        val holder = ItemViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.layout_channel_plete_item,parent, false))
        return holder
    }

    inner class ItemViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        /**
         * The listener is attached once, when the holder is created. Reading the tag at click time
         * keeps it correct after the holder is rebound to another position.
         */
        init {
            itemView.onClick {
                 val data =   itemView.tag as PleteFacilityBean
                activity.itemOnClick(data)
            }
        }
    }
}
