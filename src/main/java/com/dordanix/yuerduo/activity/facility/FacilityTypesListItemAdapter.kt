/*
 * Draws each FacilityDefectTypeBean as a row of the shared area list-item layout, showing its type
 * name. A tapped row's bean goes to FacilityTypesListActivity.setOk, which returns it to the
 * caller.
 */
package com.dordanix.yuerduo.activity.facility

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.FacilityDefectTypeBean

import org.jetbrains.anko.onClick

class FacilityTypesListItemAdapter(val activity: FacilityTypesListActivity)
    : CommonDataListAdapter<FacilityDefectTypeBean, FacilityTypesListItemAdapter.ItemHolder>() {

    override fun onBindViewHolder(holder: ItemHolder, dataList: MutableList<FacilityDefectTypeBean>, position: Int) {
        val itemView = holder.itemView
        val bean = dataList[position]
        itemView.findViewById<TextView>(R.id.tv_sign_area).text = bean.typeName
        // Keeping the bound bean in the tag lets the listener, installed once per holder, act on
        // the row currently shown after recycling.
        itemView.tag = bean
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.layout_list_item_area, parent, false)
        return ItemHolder(view)
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                val data = itemView.tag as FacilityDefectTypeBean
                activity.setOk(data)
            }
        }
    }
}
