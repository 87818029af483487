/*
 * Binds each facility name into a single-text row. On a tap, it passes the row's bean to the
 * owning activity, which returns it as the selection. The bean is stored in the row's tag during
 * binding and read back by the click handler, so a row must be bound before a tap on it can
 * resolve a bean.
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

class FacilityNamesListItemAdapter(private val activity:FacilityNamesListActivity): CommonDataListAdapter<FacilityNameBean, FacilityNamesListItemAdapter.ItemHolder>() {
    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                val data = itemView.tag as FacilityNameBean
                activity.setOk(data)
            }
        }}

    /**
     * The list comes from the base adapter on each bind instead of being held here.
     */
    override fun onBindViewHolder(holder: ItemHolder, dataList: MutableList<FacilityNameBean>, index: Int) {
        val itemView = holder.itemView

        val data = dataList[index]

        itemView.findViewById<TextView>(R.id.tv_sign_area).text = data.name
        itemView.tag = data
    }

    override fun onCreateItemHolder(viewGroup: ViewGroup?, p1: Int): ItemHolder {
        val view = LayoutInflater.from(viewGroup?.context).inflate(R.layout.layout_list_item_area, viewGroup, false)
        return ItemHolder(view)
    }
}
