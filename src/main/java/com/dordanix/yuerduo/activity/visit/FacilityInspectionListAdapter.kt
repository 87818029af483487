/*
 * Binds ChannelRelationBean rows into list_item_facility_inspection rows, showing name, address,
 * distance, facility type and visit frequency. Each holder remembers the bean it last bound. A
 * click opens FacilityInspectionInfoActivity with that bean and the adapter's from, topTitle,
 * roleType and isPlan values. The hosting activity sets these values, and they are read when the
 * click happens.
 */
package com.dordanix.yuerduo.activity.visit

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
import com.dordanix.yuerduo.bean.ChannelRelationBean
import org.jetbrains.anko.onClick
import java.io.Serializable

class FacilityInspectionListAdapter : CommonDataListAdapter<ChannelRelationBean, FacilityInspectionListAdapter.ViewHolder>() {
    /**
     * Set by the list activity from its "type" extra and forwarded to the detail screen as "from".
     */
    var from : String? = null;
    var topTitle : String? = null;
    /**
     * Never set in the code shown, so clicks send false unless a caller changes it.
     */
    var isPlan : Boolean = false;
    var roleType = "";

    /**
     * The dataList passed in is not used; bindData reads the adapter's own list at the same
     * position.
     */
    override fun onBindViewHolder(holder : ViewHolder, dataList : MutableList<ChannelRelationBean>, position : Int) {
        holder.bindData(position)
    }

    override fun onCreateItemHolder(parent : ViewGroup?, viewType : Int) : ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.list_item_facility_inspection, parent, false)
        return ViewHolder(view)
    }

    /**
     * Inner, so click handlers read the adapter's current from, topTitle, roleType and isPlan
     * values.
     */
    inner class ViewHolder(itemView : View?) : RecyclerView.ViewHolder(itemView) {
        var bean : ChannelRelationBean? = null;

        init {
            itemView?.onClick {
                // bean is read when the click happens, so a recycled holder opens the row it
                // currently shows, and a holder that was never bound does nothing.
                bean?.let {
                    val intent = Intent(itemView.context, FacilityInspectionInfoActivity::class.java)
                    intent.putExtra("customer", it as Serializable)
                    intent.putExtra("title", topTitle)
                    intent.putExtra("from", from)
                    intent.putExtra("roleType", roleType)
                    intent.putExtra("isPlan", isPlan)
                    (itemView.context as? Activity)?.startActivityForResult(intent, 1)
                }
            }
        }

        /**
         * Every view is set on both branches so a recycled row never keeps the previous row's
         * text.
         */
        fun bindData(position : Int) {
            bean = dataList[position]
            bean?.let {
                itemView.findViewById<TextView>(R.id.tv_title).text = it.channelCompanyName
                itemView.findViewById<ImageView>(R.id.iv_visit_finish_mark).visibility = if (it.visitFinish) View.VISIBLE else View.GONE
                itemView.findViewById<TextView>(R.id.tv_address).text = it.companyAddressDetail ?: ""
                // Negative or Double.MAX_VALUE distances mean no usable coordinates. Otherwise the
                // value is in km: 2.5 shows "2.5千米", and 0.35 shows "350米".
                if (it.distance < 0 || it.distance == Double.MAX_VALUE) {
                    itemView.findViewById<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_distance).text = "无坐标"
                } else {
                    itemView.findViewById<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
                    // Exactly 1 falls to the metre branch and shows "1000米". toInt truncates, so
                    // 0.9996 shows "999米".
                    if (it.distance > 1) {
                        itemView.findViewById<TextView>(R.id.tv_distance).text = "${it.distance}千米"
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_distance).text = "${(it.distance * 1000).toInt()}米"
                    }
                }

                val facilityType : String? = it.attributionsName
                if(facilityType != null) {
                    itemView.findViewById<TextView>(R.id.tv_facility_type).text = facilityType
                } else {
                    itemView.findViewById<TextView>(R.id.tv_facility_type).text = ""
                }

                if(it.visitFrequencyInfo != null) {
                    
                    // Shows the frequency's visitNum with its visit type text, then the interval
                    // count and unit over the stay count and unit.
                    itemView.findViewById<TextView>(R.id.tv_visitNum).text = "${it.visitFrequencyInfo.visitNum}次/${it.visitFrequencyInfo.getVisitTypeStr()}"
                    itemView.findViewById<TextView>(R.id.tv_intervalType).text = "${it.visitFrequencyInfo.intervalNum}${it.visitFrequencyInfo.getTimeTypeStr(it.visitFrequencyInfo.intervalType)}/${it.visitFrequencyInfo.stayNum}${it.visitFrequencyInfo.getTimeTypeStr(it.visitFrequencyInfo.stayType)}"
                    // This count is the row's own visitNum, not the frequency's.
                    itemView.findViewById<TextView>(R.id.tv_visitType).text = "${it.visitNum}次"

                } else {
                    itemView.findViewById<TextView>(R.id.tv_visitNum).text = ""
                    itemView.findViewById<TextView>(R.id.tv_intervalType).text = ""
                    itemView.findViewById<TextView>(R.id.tv_visitType).text = ""
                }
            }
        }
    }
}
