/*
 * Binds each ChannelRelationBean to a list_item_facility_inspection row showing its name, a
 * finished mark, address, distance, type and visit frequency, and turns a tap into the screen's
 * result. The owning activity must set activity before any row is tapped. A tap puts the bound
 * bean in an intent under "customer", sets RESULT_OK on that activity and finishes it.
 */
package com.dordanix.yuerduo.activity.visit

import android.content.Context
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

/**
 * Description:客户列表
 */

class FacilityInspectionSelectListAdapter : CommonDataListAdapter<ChannelRelationBean, FacilityInspectionSelectListAdapter.ViewHolder>() {


    /**
     * It is cast to android.app.Activity on every tap, so it must hold an Activity, not just any
     * Context.
     */
    var activity: Context? = null

    var topTitle: String? = null

    var roleType: String = ""

    override fun onBindViewHolder(holder: ViewHolder, dataList: MutableList<ChannelRelationBean>, position: Int) {
        holder.bindData(position)
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val from = LayoutInflater.from(parent?.context)

        return ViewHolder(from.inflate(R.layout.list_item_facility_inspection, parent, false))
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        /**
         * This is the bean from the last bindData call; it stays null until the first bind, and
         * taps before then do nothing.
         */
        var bean: ChannelRelationBean? = null

        init {
            // The listener is set once per holder but reads bean at tap time, so a recycled holder
            // returns the row it currently shows.
            itemView?.onClick {
                bean?.let {
                    val intentAdd = android.content.Intent()
                    // The bean must be Serializable; otherwise this cast throws before any result
                    // is set.
                    intentAdd.putExtra("customer", it as java.io.Serializable)
                    (activity as android.app.Activity).setResult(android.app.Activity.RESULT_OK, intentAdd)
                    (activity as android.app.Activity).finish()
                }
            }
        }


        fun bindData(position: Int) {
            // dataList comes from CommonDataListAdapter; position must be inside it.
            bean = dataList[position]
            bean?.let {
                val textView = itemView.findViewById<TextView>(R.id.tv_title)
                textView.text = it.channelCompanyName

                val ivVisitFinishMark = itemView.findViewById<ImageView>(R.id.iv_visit_finish_mark)
                ivVisitFinishMark.visibility = if (it.visitFinish) View.VISIBLE else View.GONE

                val tvAddress = itemView.findViewById(R.id.tv_address) as TextView
                tvAddress.text = it.companyAddressDetail ?: ""

                // A negative distance or Double.MAX_VALUE means no coordinates and shows "无坐标".
                // Both branches make ll_loc visible, so only the text changes.
                if (it.distance < 0 || it.distance == Double.MAX_VALUE) {
                    itemView.findViewById<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_distance).setText("无坐标")
                } else {
                    itemView.findViewById<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
                    // Values above 1 are shown as kilometres, for example 2.5 becomes "2.5千米".
                    // Exactly 1.0 fails this test and shows "1000米".
                    if (it.distance > 1) {
                        itemView.findViewById<TextView>(R.id.tv_distance).setText(it.distance.toString() + "千米")
                    } else {
                        // The conversion truncates toward zero, for example 0.3456 becomes 345.6
                        // and then "345米".
                        itemView.findViewById<TextView>(R.id.tv_distance).setText((it.distance * 1000).toInt().toString() + "米")
                    }
                }

                if (it.attributionsName != null) {
                    itemView.findViewById<TextView>(R.id.tv_facility_type).setText(it.attributionsName)
                } else {
                    // The text is cleared explicitly because holders are reused and would
                    // otherwise keep another row's type.
                    itemView.findViewById<TextView>(R.id.tv_facility_type).setText("")
                }

                if(it.visitFrequencyInfo != null) {
                    // This renders as the frequency's visitNum, "次/", then visitTypeStr; for
                    // example, a visitNum of 3 gives "3次/" followed by that string.
                    itemView.findViewById<TextView>(R.id.tv_visitNum).setText("${it.visitFrequencyInfo.visitNum}次/${it.visitFrequencyInfo.visitTypeStr}")
                    // This is the interval count with the unit from getTimeTypeStr(intervalType),
                    // then "/", then the stay count with its unit from getTimeTypeStr(stayType).
                    itemView.findViewById<TextView>(R.id.tv_intervalType).setText("${it.visitFrequencyInfo.intervalNum.toString()}${it.visitFrequencyInfo.getTimeTypeStr(it.visitFrequencyInfo.intervalType)}/${it.visitFrequencyInfo.stayNum.toString()}${it.visitFrequencyInfo.getTimeTypeStr(it.visitFrequencyInfo.stayType)}")
                    // This uses the bean's own visitNum, not the one inside visitFrequencyInfo.
                    itemView.findViewById<TextView>(R.id.tv_visitType).setText("${it.visitNum}次")
                } else {
                    // All three fields are blanked so that a recycled row does not keep stale
                    // frequency text.
                    itemView.findViewById<TextView>(R.id.tv_visitNum).setText("")
                    itemView.findViewById<TextView>(R.id.tv_intervalType).setText("")
                    itemView.findViewById<TextView>(R.id.tv_visitType).setText("")
                }
            }

        }
    }
}
