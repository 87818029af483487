/*
 * Shows each FacilityNameBean as one row with its name and hands the tapped item to
 * FacilityPatrolListActivity.setOk. Each bind puts the bean into the row view's tag. The click
 * listener attached when a holder is created reads that tag at tap time, so a reused row reports
 * the item it was bound to most recently.
 */
package com.dordanix.yuerduo.activity.facility

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.FacilityNameBean

import org.jetbrains.anko.onClick

class FacilityPatrolListAdapter(val activity: FacilityPatrolListActivity)
    : CommonDataListAdapter<FacilityNameBean, FacilityPatrolListAdapter.ItemHolder>() {
    override fun onBindViewHolder(holder: ItemHolder, dataList: MutableList<FacilityNameBean>, position: Int) {
        holder.itemView.apply {
            val item = dataList[position]
            (findViewById(R.id.tv_sign_area) as TextView).text = item.name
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
                    // Relies on onBindViewHolder having already stored a FacilityNameBean in this
                    // row's tag.
                    val data = getTag() as FacilityNameBean
                    activity.setOk(data)
                }
            }
        }
    }
}
