/*
 * Renders defect reports as read-only cards and opens DefectRepairInfoActivity for the one tapped.
 * Each ViewHolder keeps the report it last bound in bean. bindData copies that report from the
 * adapter's dataList and fills the card. The click listener, set up once per holder, passes the
 * same bean as the "bean" extra and starts the detail screen for a result with request code 1 from
 * the hosting activity.
 */
package com.dordanix.yuerduo.activity.facility

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.DefectReportBean

import org.jetbrains.anko.onClick

class FacilityRepairHistoryListAdapter() : CommonDataListAdapter<DefectReportBean, FacilityRepairHistoryListAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, dataList: MutableList<DefectReportBean>, position: Int) {
        holder.bindData(position)
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.list_item_facility_defect_report, parent, false))
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        /**
         * Stays null until the first bindData, so a tap before binding does nothing.
         */
        var bean: DefectReportBean? = null

        init {
            if (itemView != null) {
                itemView.onClick {
                    bean?.let { item ->
                        val intent = Intent(itemView.context, DefectRepairInfoActivity::class.java)
                                .putExtra("bean", item)
                        (itemView.context as? Activity)?.startActivityForResult(intent, 1)
                    }
                }
            }
        }

        fun bindData(position: Int) {
            bean = dataList[position]
            bean?.apply {
                (itemView.findViewById(R.id.tv_title) as TextView)
                        .text = "$targetName" + "  " + reportCode
                (itemView.findViewById(R.id.iv_visit_finish_mark) as ImageView)
                        .visibility = if (visitFinish) View.VISIBLE else View.GONE
                (itemView.findViewById(R.id.ll_loc) as LinearLayout)
                        .visibility = View.GONE
                (itemView.findViewById(R.id.tv_facility_kind) as TextView)
                        .text = if (dataType == 1) "线路缺陷" else "设施缺陷"
                (itemView.findViewById(R.id.tv_facility_grade) as TextView)
                        .text = defectLevelName
                (itemView.findViewById(R.id.tv_facility_type) as TextView)
                        .text = defectTypeName
                (itemView.findViewById(R.id.tv_facility_desc) as TextView)
                        .text = defectDesc
                (itemView.findViewById(R.id.tv_facility_loaction) as TextView)
                        .text = defectLocation
            }
        }
    }

    var from: String? = null
    var roleType = ""
    var isPlan = false
    var topTitle: String? = null
}
