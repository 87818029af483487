/*
 * Shows defect reports as RecyclerView rows, reading from the dataList held by
 * CommonDataListAdapter. onCreateItemHolder inflates one row layout per holder. onBindViewHolder
 * passes the position to the holder's bindData, which caches that row's DefectReportBean and fills
 * in the row's fields. Tapping a row sends the cached bean to FacilityDefectInfoActivity for a
 * result, so the hosting Activity receives the outcome with request code 1.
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

class FacilityRepairListAdapter : CommonDataListAdapter<DefectReportBean,FacilityRepairListAdapter.ViewHolder>() {
    var topTitle: String? = null
    var from: String? = null
    var isPlan = false
    var roleType = ""

    override fun onBindViewHolder(holder: ViewHolder, dataList: MutableList<DefectReportBean>, position: Int) {
        holder.bindData(position)
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.list_item_facility_defect_report, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View?): RecyclerView.ViewHolder(itemView) {
        /**
         * Set on every bind, so the click listener, created only once in init, acts on the row
         * this recycled holder currently shows. It is null before the first bind, and a tap then
         * does nothing.
         */
        var bean: DefectReportBean? = null

        init {
            itemView?.onClick {
                val b = bean
                if (b!=null) {
                    val intent = Intent(itemView.context, FacilityDefectInfoActivity::class.java)
                    intent.putExtra("bean", b)
                    (itemView.context as? Activity)?.startActivityForResult(intent, 1)
                }
            }
        }

        fun bindData(position: Int) {
            bean = dataList[position]
            val item = bean
            if (item!=null) {
                itemView.findViewById<TextView>(R.id.tv_title).text = item.targetName
                itemView.findViewById<TextView>(R.id.tv_facility_code).text = item.reportCode
                itemView.findViewById<ImageView>(R.id.iv_visit_finish_mark).visibility = if (item.visitFinish) View.VISIBLE else View.GONE

                // A negative distance and Double.MAX_VALUE both mean the report has no
                // coordinates, so the no-coordinate label is shown instead of a number.
                if (item.distance<0 || item.distance==Double.MAX_VALUE){//无坐标
                    itemView.findViewById<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_distance).text = "无坐标"
                }else{
                    itemView.findViewById<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
                    // Distance is in kilometres. Above 1 it is printed as is, e.g. 2.5 gives
                    // 2.5千米. Otherwise it is converted to metres and truncated, e.g. 0.4567 gives
                    // 456米 and exactly 1.0 gives 1000米.
                    if (item.distance > 1) {
                        itemView.findViewById<TextView>(R.id.tv_distance).text = "${item.distance}千米"
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_distance).text = "${(item.distance * 1000).toInt()}米"
                    }
                }
                itemView.findViewById<TextView>(R.id.tv_facility_kind).text = if (item.dataType == 1) "线路缺陷" else "设施缺陷"
                itemView.findViewById<TextView>(R.id.tv_facility_name).text = item.targetName
                itemView.findViewById<TextView>(R.id.tv_facility_loaction).text = item.defectLocation
                itemView.findViewById<TextView>(R.id.tv_visitNum).text = item.maintainInfo?.issueTimeStr
            }
        }
    }

}
