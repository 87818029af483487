/*
 * Binds each promoter row, putting the staff name in the title and a checked label in the state
 * field. Taps on a row are routed back to the hosting select activity's setOk, together with the
 * staff bean that was last bound to that row.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.CheckReportPlanBean
import com.dordanix.yuerduo.bean.ItineraryStaffBean

import org.jetbrains.anko.onClick

class CheckReportPromotersSelectAdapter :
    CommonDataListAdapter<ItineraryStaffBean, CheckReportPromotersSelectAdapter.ViewHolder>() {
    override fun onBindViewHolder(
        holder: CheckReportPromotersSelectAdapter.ViewHolder,
        dataList: MutableList<ItineraryStaffBean>,
        position: Int
    ) {
        // The row is read by position from the adapter's own dataList rather than from the list
        // passed in.
        holder.bindData(position)
    }

    override fun onCreateItemHolder(
        parent: ViewGroup?,
        viewType: Int
    ): CheckReportPromotersSelectAdapter.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent?.context)
                .inflate(R.layout.list_item_check_report_promoter, parent, false)
        )
    }

    /**
     * isRecord, topTitle and planBean are set from outside. The select activity assigns planBean
     * in its onCreate.
     */
    var isRecord: Boolean = false
    var topTitle: String? = null
    var planBean: CheckReportPlanBean? = null


    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        init {
            // The listener is attached once per holder and reads bean at tap time, so it always
            // sends whichever staff was bound last. It relies on bindData having run before any
            // tap.
            itemView?.onClick {
                val activity =
                    (itemView?.context as? CheckReportPromotersSelectActivity)
                activity?.apply {
                    setOk(bean!!)
                }
            }
        }

        var bean: ItineraryStaffBean? = null

        fun bindData(position: Int) {
            bean = dataList[position]
            bean?.apply {
                itemView.findViewById<TextView>(R.id.tv_title).text = staffName
                if (isRecord) {
                    itemView.findViewById<TextView>(R.id.tv_checkState).text =
                        if (isCheck == "1") "已检查" else ""
                } else {
                    itemView.findViewById<TextView>(R.id.tv_checkState).text =
                        if (isCheck == "1") "已检查" else ""

                }
            }
        }
    }


}
