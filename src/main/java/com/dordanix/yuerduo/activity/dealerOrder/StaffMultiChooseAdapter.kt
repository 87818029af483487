/*
 * Shows a flat list of staff in which clicking a row toggles its check mark. The staffId strings
 * of checked rows are kept in selectIds. Binding marks a bean as checked when its id is already in
 * selectIds, so ids placed there beforehand appear ticked.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.ItineraryStaffBean

import org.jetbrains.anko.onClick

class StaffMultiChooseAdapter : RecyclerView.Adapter<StaffMultiChooseAdapter.ItemViewHolder>() {
    var dataList: ArrayList<ItineraryStaffBean> = arrayListOf()
    /**
     * Holds the staffId of each checked row as a String; callers can preset it to preselect rows.
     */
    var selectIds: ArrayList<String> = arrayListOf()

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val bean = dataList[position]
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_name).text = bean.staffName
        itemView.tag = bean
        // This only ever sets the flag to true; the flag is cleared only by a click.
        if (selectIds.contains(bean.staffId.toString())) {
            bean.isChecked = true
        }
        if (bean.isChecked) {
            itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice)
        } else {
            itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice_no)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        // Every row uses the node layout, because this list has no parents.
        val view: View = LayoutInflater.from(parent?.context).inflate(R.layout.layout_tree_channel_node, parent, false)
        return ItemViewHolder(view)
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                val bean = itemView.tag as ItineraryStaffBean
                // The clicked bean's position comes from indexOf, so only that row is refreshed.
                val location = dataList.indexOf(bean)
                bean.isChecked = !bean.isChecked
                notifyItemRangeChanged(location, 1)
                if (bean.isChecked) {
                    selectIds.add(bean.staffId.toString())
                } else {
                    if (selectIds.contains(bean.staffId.toString())) {
                        // Removes the first matching id string from selectIds.
                        selectIds.remove(bean.staffId.toString())
                    }
                }
            }
        }
    }
}
