/*
 * Binds PleteChannelBean rows to show the contact and company names, using empty text when a name
 * is null. It builds on CommonDataListAdapter, which passes its data list into onBindViewHolder.
 * Each row stores its bean in the view tag at bind time, and the holder's click listener reads
 * that tag and hands the bean to the activity's itemOnClick.
 */
package com.dordanix.yuerduo.activity.store

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.PleteChannelBean

import org.jetbrains.anko.onClick

class PleteChannelListAdapter(val activity: PleteChannelListNewActivity) : CommonDataListAdapter<PleteChannelBean, PleteChannelListAdapter.ItemViewHolder>() {
    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<PleteChannelBean>, position: Int) {
        val data = dataList[position]

        // The tag must be set before any click, because the click handler casts it to
        // PleteChannelBean.
        holder.itemView.tag = data

        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_name).text = data.contactsName ?: ""
        view.findViewById<TextView>(R.id.tv_company).text = data.companyName ?: ""
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.layout_channel_plete_item, parent, false)
        return ItemViewHolder(view)
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                val data = itemView.tag as PleteChannelBean
                activity.itemOnClick(data)
            }
        }
    }
}
