/*
 * Binds each FacilityLineBean to a reused row that shows its highway name, and reports a tapped
 * row's bean back to the owning activity through setOk. Binding stores the bean in the row's tag,
 * which the click listener set up when the holder is created reads back.
 */
package com.dordanix.yuerduo.activity.facility

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.FacilityLineBean
import org.jetbrains.anko.onClick

class FacilityLinesListItemAdapter(val activity: FacilityLinesListActivity) : CommonDataListAdapter<FacilityLineBean, FacilityLinesListItemAdapter.ItemHolder>() {
    override fun onBindViewHolder(holder: ItemHolder, dataList: MutableList<FacilityLineBean>, position: Int) {
        val itemview = holder.itemView
        val bean = dataList[position]
        // With a start name the text becomes, for example, "G1(A—B)"; otherwise only the highway
        // name shows.
        if (bean.startName != null){
            (itemview.findViewById<TextView>(R.id.tv_sign_area)).text = bean.highwayName +"("+bean.startName+"—"+bean.endName+")"
        }else{
            (itemview.findViewById<TextView>(R.id.tv_sign_area)).text = bean.highwayName
        }
        // Holders are recycled, so the tag must be reset on every bind.
        itemview.tag = bean
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemHolder {
        // The false flag leaves attaching the row to RecyclerView.
        var view = LayoutInflater.from(parent?.context).inflate(R.layout.layout_list_item_area, parent, false)
        return ItemHolder(view)
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Registered once per holder, the listener reads the tag at click time, so it always
            // gets the most recently bound bean.
            itemView.onClick {
                val data = itemView.tag as FacilityLineBean
                activity.setOk(data)
            }
        }
    }
}
