/*
 * Shows each FacilityDefectPartBean as one row with its partName and returns the tapped part to
 * FacilityPartListActivity. Binding stores the bean in the row view's tag, and the click listener
 * set up when each holder is created reads that tag back, so a recycled row always reports the
 * bean it currently shows.
 */
package com.dordanix.yuerduo.activity.facility

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.FacilityDefectPartBean

import org.jetbrains.anko.onClick

class FacilityPartListItemAdapter(val activity: FacilityPartListActivity) : CommonDataListAdapter<FacilityDefectPartBean, FacilityPartListItemAdapter.ItemHolder>() {
    override fun onBindViewHolder(holder: ItemHolder, dataList: MutableList<FacilityDefectPartBean>, position: Int) {
        holder.itemView.apply {
            val item = dataList[position]
            (findViewById(R.id.tv_sign_area) as TextView).text = item.partName
            // The click handler reads this tag, so it has to be set on every bind, not only the
            // first.
            tag = item
        }
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemHolder {
        return ItemHolder(LayoutInflater.from(parent?.context).inflate(R.layout.layout_list_item_area, parent, false))
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                val receiver = itemView
                receiver.apply {
                    val data = getTag() as FacilityDefectPartBean
                    activity.setOk(data)
                }
            }
        }
    }
}
