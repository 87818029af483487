// Search results of the inspection-area picker: matching leaves, one checkable.
package com.dordanix.yuerduo.activity.facility

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.InspectionAreaBean
import org.jetbrains.anko.onClick

class InspectionAreaListAdapter : RecyclerView.Adapter<InspectionAreaListAdapter.ItemViewHolder>() {
    var dataList = ArrayList<InspectionAreaBean>()
    var selectId = ""

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val bean = dataList[position]
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_name).text = bean.name
        itemView.setTag(bean)
        if (selectId == bean.id.toString())
            bean.isChecked = true

        if (bean.isChecked) {
            itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice)
        } else {
            itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice_no)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        val itemView = LayoutInflater.from(parent?.context)
                .inflate(R.layout.layout_tree_channel_node, parent, false)
        return ItemViewHolder(itemView)
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                val tagObj = itemView.tag as InspectionAreaBean
                val index = dataList.indexOf(tagObj)
                tagObj.isChecked = !tagObj.isChecked
                notifyItemRangeChanged(index, 1)

                if (tagObj.isChecked)
                    selectId = tagObj.id.toString()
                else
                    selectId = ""
                if (tagObj.isChecked)
                    dataList.forEach {
                        if (it.isChecked && it != tagObj) {
                            it.isChecked = false
                            notifyItemRangeChanged(0, dataList.size)
                        }
                    }
                }

        }
    }
}
