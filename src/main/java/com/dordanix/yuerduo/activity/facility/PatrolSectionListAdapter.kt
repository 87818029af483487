/*
 * Binds patrol section beans to list rows and opens PatrolSectionInfoActivity when a row is
 * tapped. Each ViewHolder keeps the bean it last bound. Its click handler reads that bean at tap
 * time, so a recycled row always opens its current item. The launch uses the row's Activity with
 * request code 1 and passes the bean as "customer" and topTitle as "title". Binding fills the
 * name, finish mark, distance, start and end points and visit frequency. It clears or overwrites
 * every field each time, so recycled rows never show stale values.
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
import com.dordanix.yuerduo.bean.PatrolSectionBean

import java.io.Serializable

import org.jetbrains.anko.find
import org.jetbrains.anko.onClick

class PatrolSectionListAdapter : CommonDataListAdapter<PatrolSectionBean, PatrolSectionListAdapter.ViewHolder>() {

    /**
     * Set by the list activity and forwarded unchanged as the "title" extra.
     */
    var topTitle: String? = null
    var from: String? = null
    var isPlan = false
    var roleType = ""

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.list_item_patrol_section, parent, false))
    }

    /**
     * The dataList argument is ignored; bindData reads the adapter's own dataList by position.
     */
    override fun onBindViewHolder(holder: PatrolSectionListAdapter.ViewHolder, dataList: MutableList<PatrolSectionBean>, position: Int) {
        holder.bindData(position)
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

        /**
         * Stays null until the first bind, so a tap before that does nothing.
         */
        var bean: PatrolSectionBean? = null

        init {
            itemView?.onClick {
                bean?.run {
                    val intent = Intent(itemView.context, PatrolSectionInfoActivity::class.java)
                    // The cast throws at tap time if the bean type is not Serializable.
                    intent.putExtra("customer", this as Serializable)
                    intent.putExtra("title", topTitle)
                    (itemView.context as? Activity)?.startActivityForResult(intent, 1)
                }
            }
        }


        fun bindData(position: Int) {
            bean = dataList[position]
            bean?.run {
                itemView.find<TextView>(R.id.tv_title).text = cruiseName
                itemView.find<ImageView>(R.id.iv_visit_finish_mark).visibility = if (visitFinish) View.VISIBLE else View.GONE

                // Distance is in kilometres. 2.5 shows as "2.5千米", while 0.3456 becomes 345.6
                // metres and is truncated by toInt to "345米". A negative value or Double.MAX_VALUE
                // means no coordinates.
                if (!(distance < 0) && distance != Double.MAX_VALUE) {
                    itemView.find<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
                    if (distance > 1) {
                        itemView.find<TextView>(R.id.tv_distance).text = "${distance}千米"
                    } else {
                        itemView.find<TextView>(R.id.tv_distance).text = "${(distance * 1000).toInt()}米"
                    }
                } else {
                    // The location row stays visible in this branch too and shows a placeholder
                    // instead of a distance.
                    itemView.find<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
                    itemView.find<TextView>(R.id.tv_distance).text = "无坐标"
                }

                // Name and bollard number are joined with no separator, and a null part is
                // rendered as "null" by the string template.
                itemView.find<TextView>(R.id.tv_facility_type).text = "$startName$startBollardNum"
                itemView.find<TextView>(R.id.tv_address).text = "$endName$endBollardNum"

                if (visitFrequencyInfo != null) {
                    itemView.find<TextView>(R.id.tv_visitNum).text = "${visitFrequencyInfo?.visitNum}次/${visitFrequencyInfo?.getVisitTypeStr()}"
                    itemView.find<TextView>(R.id.tv_intervalType).text = "${visitFrequencyInfo?.intervalNum}${visitFrequencyInfo?.getTimeTypeStr(visitFrequencyInfo!!.intervalType)}"
                    // This field uses the bean's own visitNum, not the one in visitFrequencyInfo.
                    itemView.find<TextView>(R.id.tv_visitType).text = "${visitNum}次"
                } else {
                    itemView.find<TextView>(R.id.tv_visitNum).text = ""
                    itemView.find<TextView>(R.id.tv_intervalType).text = ""
                    itemView.find<TextView>(R.id.tv_visitType).text = ""
                }

            }

        }
    }
}
