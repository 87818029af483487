/*
 * Binds `PleteChannelBean` records into rows showing the contact name and company name, using an
 * empty string when either is null. Binding stores each bean in the row's tag. The holder's click
 * listener reads that tag and passes it to the owning activity's `itemOnClick`.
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

class PleteChannelListNewAdapter (val activity: PleteChannelListNewActivity
) : CommonDataListAdapter<PleteChannelBean, PleteChannelListNewAdapter.ItemViewHolder>() {

    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<PleteChannelBean>, position: Int) {
        val data = dataList[position]
        // The tag is reassigned on every bind, so a recycled row reports the item it currently
        // shows.
        holder.itemView.tag = data
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = data.contactsName ?: ""
        holder.itemView.findViewById<TextView>(R.id.tv_company).text = data.companyName ?: ""
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.layout_channel_plete_item, parent, false))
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
