/*
 * Shows a history list of defect reports in a RecyclerView, reusing the shared list handling of
 * CommonDataListAdapter. Each row is inflated from one layout and filled by its ViewHolder from
 * the adapter's dataList at the bound position. Tapping a row opens DefectInfoActivity with that
 * row's bean, waiting for a result.
 */
package com.dordanix.yuerduo.activity.facility

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.DefectReportBean

import kotlinx.android.synthetic.main.list_item_facility_defect_report.view.*
import org.jetbrains.anko.onClick

class DefectReportHistoryListAdapter : CommonDataListAdapter<DefectReportBean,DefectReportHistoryListAdapter.ViewHolder>() {
    var isPlan = false
    var roleType: String = ""
    var from : String? = null
    var topTitle:String? = null
    /**
     * The list passed in is not read; bindData indexes the inner class's enclosing adapter
     * dataList by position.
     */
    override fun onBindViewHolder(holder: ViewHolder, dataList: MutableList<DefectReportBean>, position: Int) {
        holder.bindData(position)
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent?.context)
                .inflate(R.layout.list_item_facility_defect_report, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

        /**
         * The click listener is attached once in init, so it reads this field to send whichever
         * report was bound last; before the first bind it is null and taps do nothing.
         */
        var bean : DefectReportBean? = null

        init {
            itemView?.onClick {
                bean?.let {
                    val intent = Intent(itemView.context, DefectInfoActivity::class.java);
                    intent.putExtra("bean" , it)
                    (itemView.context as? Activity)?.startActivityForResult(intent,1);
                }
            }
        }

        fun bindData(position: Int) {
            bean = dataList[position]
            bean?.let {
                itemView.tv_title.setText(it.targetName)
                itemView.tv_facility_code.setText(it.reportCode)
                itemView.iv_visit_finish_mark.visibility = if (it.visitFinish) View.VISIBLE else View.GONE
                // ll_loc is hidden for every row.
                itemView.ll_loc.visibility = View.GONE
                // dataType 1 shows the line-defect label; any other value shows the
                // facility-defect label.
                itemView.tv_facility_kind.setText(if (it.dataType == 1) "线路缺陷" else "设施缺陷")
                itemView.tv_facility_name.setText(it.targetName)
                itemView.tv_facility_loaction.setText(it.defectLocation)
            }
        }
    }
}
