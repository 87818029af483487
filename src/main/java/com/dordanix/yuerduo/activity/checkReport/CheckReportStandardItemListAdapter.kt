/*
 * Shows a channel's inspection standard plans as rows with a title and a done or not-done mark,
 * and hands a tapped plan to the owning activity's getPlanItem. Each holder's resultListener is in
 * the activity's activityResultListeners only while that row is attached to the window.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.CheckReportPlanBean

import org.jetbrains.anko.onClick

class CheckReportStandardItemListAdapter(val planList: List<CheckReportPlanBean>, val checkReportPlanActivity: CheckReportStandardListActivity) : RecyclerView.Adapter<CheckReportStandardItemListAdapter.ViewHolder>() {

    var showStandard: Boolean = false
    /**
     * Starts as an empty bean so the property is never null. The activity assigns the real channel
     * right after it builds the adapter.
     */
    var channel: ChannelRelationBean = ChannelRelationBean()
    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder?.bindData()
    }

    override fun getItemCount() = planList.size

    override fun onViewAttachedToWindow(holder: ViewHolder?) {
        super.onViewAttachedToWindow(holder)
        // Adding on attach and removing on detach limits the activity's listener collection to
        // holders that are currently on screen.
        holder?.let { checkReportPlanActivity.activityResultListeners.add(it.resultListener) }
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder?) {
        super.onViewDetachedFromWindow(holder)
        holder?.let { checkReportPlanActivity.activityResultListeners.remove(it.resultListener) }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        // Passing parent lets the row's layout params resolve against the RecyclerView, and false
        // leaves the attaching to the RecyclerView.
        return ViewHolder(LayoutInflater.from(parent?.context)
                .inflate(R.layout.list_item_visit, parent, false))
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

        var callBack: ((Int, Int, Intent?) -> Unit)? = null

        // Registered with the activity only while the holder is attached to the window. It
        // forwards results to callBack and does nothing while callBack is null.
        val resultListener: (Int, Int, Intent?) -> Unit = { requestCode: Int, resultCode: Int, data: Intent? ->
            callBack?.invoke(requestCode, resultCode, data)
        }

        init {
            // The listener is set once per holder, so the row is found by adapterPosition at click
            // time. This keeps it correct after the holder is rebound to another plan.
            itemView?.onClick {
                val item = planList[adapterPosition]
                checkReportPlanActivity.getPlanItem(item)
            }
        }

        fun bindData() {
            val visitItem = planList[adapterPosition]
            itemView.findViewById<TextView>(R.id.tv_title).text = visitItem.showName ?: ""
            // onActivityResult in the activity sets finished to true and calls
            // notifyDataSetChanged, which rebinds the row and swaps this icon.
            when (visitItem.finished) {
                true -> itemView.findViewById<ImageView>(R.id.iv_mark).setImageResource(R.drawable.visit_finish) // 已完成
                false -> itemView.findViewById<ImageView>(R.id.iv_mark).setImageResource(R.drawable.visit_mast_unfinish) // 未完成
            }
        }
    }
}
