/*
 * Lists info feedback entries for the manage view, showing the creator as well, and opens the
 * manage detail screen on a tap. Rows are inflated from the manage item layout and filled in
 * onBindViewHolder. The bean is kept in the row's tag, and each holder's click listener reads it
 * back together with titleStr.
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
 * 信息反馈管理 列表Adapter
 */
class InfoFeedbackManageListAdapter(val activity: Activity) : CommonDataListAdapter<InfoFeedbackBean, InfoFeedbackManageListAdapter.ItemViewHolder>() {

    /**
     * Read at tap time and sent as the "title" extra, so changing it after binding still affects
     * later taps.
     */
    var titleStr: String = ""

    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<InfoFeedbackBean>, position: Int) {
        dataList[position].also { bean ->
            holder.itemView.tag = bean
            holder.itemView.findViewById<TextView>(R.id.tv_title).text = bean.title
            holder.itemView.findViewById<TextView>(R.id.tv_createTime).text = bean.createTime
            // Only this adapter fills a creator field; the layout inflated below must contain
            // tv_creator, or findViewById returns null.
            holder.itemView.findViewById<TextView>(R.id.tv_creator).text = bean.creator
            holder.itemView.findViewById<TextView>(R.id.tv_type).text = bean.type
        }
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_info_feedback_manage_list_item, parent, false))
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The tag is cast without a check, so a click relies on onBindViewHolder having
            // already run for this holder.
            itemView.onClick {
                activity.startActivity<InfofeedbackManageDetailActivity>("data" to itemView.tag as InfoFeedbackBean, "title" to titleStr)
            }
        }
    }
}
