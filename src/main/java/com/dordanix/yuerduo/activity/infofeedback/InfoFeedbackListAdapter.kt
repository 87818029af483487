/*
 * Lists info feedback entries and opens the detail screen for the one tapped. onCreateItemHolder
 * inflates each row, and onBindViewHolder fills the title, time and type and stores the bean in
 * the row's tag. The holder's click listener reads that tag together with titleStr to start
 * InfofeedbackDetailActivity.
 */
package com.dordanix.yuerduo.activity.infofeedback

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.InfoFeedbackBean
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

/**
 * 信息反馈 列表Adapter
 */
class InfoFeedbackListAdapter(val activity: Activity) : CommonDataListAdapter<InfoFeedbackBean, InfoFeedbackListAdapter.ItemViewHolder>() {

    /**
     * Read when a row is tapped, not when it is bound, so a new value applies to every later tap.
     * It becomes the "title" extra, which the detail screen shows with 详情 appended.
     */
    var titleStr: String = ""

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The listener is attached once per holder and finds its bean through the tag, so a
            // recycled row opens whatever bean was bound to it last.
            itemView.onClick {
                activity.startActivity<InfofeedbackDetailActivity>("data" to itemView.tag as InfoFeedbackBean, "title" to titleStr)
            }
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<InfoFeedbackBean>, position: Int) {
        dataList[position].also { bean ->
            holder.itemView.tag = bean
            holder.itemView.findViewById<TextView>(R.id.tv_title).text = bean.title
            holder.itemView.findViewById<TextView>(R.id.tv_createTime).text = bean.createTime
            holder.itemView.findViewById<TextView>(R.id.tv_type).text = bean.type
        }
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_info_feedback_list_item, parent, false))
    }
}
