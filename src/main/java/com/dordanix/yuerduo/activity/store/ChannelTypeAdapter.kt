// Search results of the channel type tree: matching leaf types, one of which can be ticked.
package com.dordanix.yuerduo.activity.store

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.QuDaoType
import org.jetbrains.anko.onClick

class ChannelTypeAdapter : RecyclerView.Adapter<ChannelTypeAdapter.ItemViewHolder>() {
    private var dataList: List<QuDaoType> = emptyList()
    private var selectId = ""

    fun setDataList(list: List<QuDaoType>) {
        dataList = list
    }

    fun setSelectId(id: String) {
        selectId = id
    }

    fun getSelectId(): String = selectId

    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
            ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_tree_channel_node, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val bean = dataList[position]
        holder.itemView.tag = bean
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = bean.name
        holder.itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(
                if (selectId == bean.id.toString()) R.drawable.icon_choice else R.drawable.icon_choice_no)
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                val bean = itemView.tag as QuDaoType
                selectId = if (selectId == bean.id.toString()) "" else bean.id.toString()
                bean.isChecked = selectId.isNotEmpty()
                notifyDataSetChanged()
            }
        }
    }
}
