/*
 * Shows the subject items of a check report record and passes activity results to the rows. Each
 * holder adds its resultListener to the activity's activityResultListeners when attached and
 * removes it when detached. Only rows on screen receive results, and detached holders are not kept
 * by the activity. Tapping a row hands its SubjectItem to the activity's getPlanItem.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.CheckReportRecordBean

import org.jetbrains.anko.onClick

class CheckReportRecordItemListAdapter(
    val planList: List<CheckReportRecordBean.SubjectItem>,
    val checkReportPlanActivity: CheckReportRecordPlanActivity
) : RecyclerView.Adapter<CheckReportRecordItemListAdapter.ViewHolder>() {

    /**
     * Starts as a fresh ChannelRelationBean, so it is never null.
     */
    var channel: ChannelRelationBean = ChannelRelationBean()
    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder?.bindData()
    }

    override fun getItemCount(): Int {
        return planList.size
    }

    override fun onViewAttachedToWindow(holder: ViewHolder?) {
        super.onViewAttachedToWindow(holder)
        // Adding on attach pairs with removing on detach below. Without the removal, recycled
        // holders would keep receiving results.
        holder?.let { checkReportPlanActivity.activityResultListeners.add(it.resultListener) }
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder?) {
        super.onViewDetachedFromWindow(holder)
        holder?.let { checkReportPlanActivity.activityResultListeners.remove(it.resultListener) }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent?.context)
                .inflate(R.layout.list_item_visit, parent, false)
        )
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        // The holder's listener is registered with the activity while it is attached to the window.
        // Results reach this holder only through callBack, and nothing happens while it is null.
        val resultListener: (Int, Int, Intent?) -> Unit = { requestCode: Int, resultCode: Int, data: Intent? ->
            callBack?.invoke(requestCode, resultCode, data)
        }

        init {
            itemView?.onClick {
                // adapterPosition is read at tap time, so the item matches the row's current
                // binding and not the position it had when the holder was created.
                val item = planList.get(adapterPosition)
                checkReportPlanActivity.getPlanItem(item)
            }
        }

        var callBack: ((requestCode: Int, resultCode: Int, data: Intent?) -> Unit)? = null


        fun bindData() {
            // The item is taken by adapterPosition rather than by the position argument of
            // onBindViewHolder.
            val planItem = planList.get(adapterPosition)
            // For example, subjectType 1 always shows the fixed promoter on-duty check title,
            // while 2 or any other value shows the item's own subjectName.
            if (planItem.subjectType == 1) {
                itemView.findViewById<TextView>(R.id.tv_title).text =
                    "促销在岗核查"
            } else {
                itemView.findViewById<TextView>(R.id.tv_title).text =
                    planItem.subjectName
            }
        }
    }
}
