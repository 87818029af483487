/*
 * Lists channel customers for check reports, one row per ChannelRelationBean, showing the company
 * name, address, an inspected mark and a distance label. Each ViewHolder keeps the bean it last
 * bound. A tap on the row either hands that bean to a hosting CheckReportCustomerChooseActivity
 * when isChoose is set, or opens CheckReportCustomerInfoActivity for result with the bean and
 * topTitle.
 */
package com.dordanix.yuerduo.activity.checkReport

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

class CheckReportListAdapter : CommonDataListAdapter<ChannelRelationBean, CheckReportListAdapter.ViewHolder>() {

    /**
     * Passed unchanged, possibly null, as the "title" extra to the info screen.
     */
    var topTitle: String? = null

    /**
     * When true, row taps return the bean through setOk on the hosting choose activity instead of
     * opening the info screen.
     */
    var isChoose = false

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.list_item_check_report_customer, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, dataList: MutableList<ChannelRelationBean>, position: Int) {
        // The holder reads the adapter's own dataList by position and does not use the list passed
        // in here.
        holder.bindData(position)
    }


    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        init {
            if (itemView != null) {
                itemView.onClick {
                    if (isChoose) {
                        (itemView.context as? CheckReportCustomerChooseActivity)?.setOk(bean!!)
                    } else {
                        val bean = bean
                        if (bean != null) {
                            // The activity is started with request code 1, so the hosting activity
                            // gets the outcome in onActivityResult. If the context is not an
                            // Activity, the safe cast makes the tap do nothing.
                            val intent = Intent(itemView.context, CheckReportCustomerInfoActivity::class.java)
                            intent.putExtra("customer", bean)
                            intent.putExtra("title", topTitle)
                            (itemView.context as? Activity)?.startActivityForResult(intent, 1)
                        }

                    }
                }
            }

        }

        var bean: ChannelRelationBean? = null

        fun bindData(position: Int) {
            bean = dataList[position]

            bean?.apply {
                itemView.findViewById<TextView>(R.id.tv_title).text = channelCompanyName
                // Only inspected == 1 shows the finished mark; any other value hides it.
                itemView.findViewById<ImageView>(R.id.iv_visit_finish_mark).visibility = if (inspected == 1) View.VISIBLE else View.GONE

                itemView.findViewById<TextView>(R.id.tv_address).text = companyAddressDetail ?: ""
                // A negative distance or Double.MAX_VALUE means there is no usable location, so
                // the no-coordinates text is shown instead of a number.
                if (distance < 0 || distance == Double.MAX_VALUE) {
                    itemView.findViewById<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_distance).text = "无坐标"
                } else {
                    itemView.findViewById<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
                    // Values above 1 are shown as unformatted kilometres. Values up to 1 become
                    // whole metres, truncated, so 0.3456 gives 345米.
                    if (distance > 1) {
                        itemView.findViewById<TextView>(R.id.tv_distance).text = "${distance}千米"
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_distance).text = "${(distance * 1000).toInt()}米"
                    }
                }


            }


        }


    }
}
