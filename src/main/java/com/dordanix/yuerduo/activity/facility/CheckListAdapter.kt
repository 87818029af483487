// Search results of a picker tree: matching leaves, one checkable. Subclasses name the bean's id and name.
package com.dordanix.yuerduo.activity.facility

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.BaseTreeBean
import org.jetbrains.anko.onClick

abstract class CheckListAdapter<T : BaseTreeBean> : RecyclerView.Adapter<CheckListAdapter<T>.ItemViewHolder>() {
    var dataList = ArrayList<T>()
    var selectId = ""

    abstract fun idOf(bean: T): Int
    abstract fun nameOf(bean: T): String?

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val bean = dataList[position]
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_name).text = nameOf(bean)
        itemView.setTag(bean)
        if (selectId == idOf(bean).toString())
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
                val tagObj = itemView.tag as T
                val index = dataList.indexOf(tagObj)
                tagObj.isChecked = !tagObj.isChecked
                notifyItemRangeChanged(index, 1)

                if (tagObj.isChecked)
                    selectId = idOf(tagObj).toString()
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
