package com.dordanix.yuerduo.activity.checkReport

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

/** The plans of one inspection with their finished marks; a tap opens the plan's form through the activity. */
class CheckReportPlanItemListAdapter(val planList: List<CheckReportPlanBean>, val checkReportPlanActivity: CheckReportPlanActivity) : RecyclerView.Adapter<CheckReportPlanItemListAdapter.ViewHolder>() {

    var showStandard: Boolean = false
    var channel: ChannelRelationBean = ChannelRelationBean()

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder?.bindData()
    }

    override fun getItemCount() = planList.size

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.list_item_visit, parent, false))
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView?.onClick { checkReportPlanActivity.getPlanItem(planList[adapterPosition]) }
        }

        fun bindData() {
            val plan = planList[adapterPosition]
            itemView.findViewById<TextView>(R.id.tv_title).text = plan.showName ?: ""
            itemView.findViewById<ImageView>(R.id.iv_mark).setImageResource(if (plan.finished) R.drawable.visit_finish else R.drawable.visit_mast_unfinish)
        }
    }
}
