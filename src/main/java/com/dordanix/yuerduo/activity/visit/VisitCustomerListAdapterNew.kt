/*
 * Fills a RecyclerView with ChannelRelationBean rows and opens a detail screen when a row is
 * tapped. Rows come from the inherited dataList by position; each holder keeps its current bean,
 * which its click listener later reads. The click listener reads topTitle, from and roleType only
 * when a row is tapped, so values set on the adapter after binding still reach the next launch.
 * The from field also decides at bind time which text fills the address line.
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

class VisitCustomerListAdapterNew : CommonDataListAdapter<ChannelRelationBean, VisitCustomerListAdapterNew.ViewHolder>() {

    var topTitle: String? = null
    var from: String? = null
    var roleType: String = ""
    var startTime: String = ""

    /**
     * The dataList parameter is ignored: the holder reads the adapter's own dataList at the same
     * position.
     */
    override fun onBindViewHolder(holder: ViewHolder, dataList: MutableList<ChannelRelationBean>, position: Int) {
        holder.bindData(position)
    }


    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.list_item_visit_customer_new, parent, false)
        return ViewHolder(view)
    }


    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

        /**
         * Set on each bind and read by the click listener; before the first bind it is null, so a
         * tap does nothing.
         */
        var bean: ChannelRelationBean? = null

        init {
            itemView?.onClick {
                bean?.let {
                    itemView.context.run {
                        val intent = Intent(itemView.context, VisitInfoActivity::class.java)
                        // The cast needs the bean to be Serializable. The result returns to the
                        // hosting Activity with request code 1, and nothing starts if the context
                        // is not an Activity.
                        intent.putExtra("customer", it as Serializable)
                        intent.putExtra("title", topTitle)
                        intent.putExtra("from", from)
                        intent.putExtra("roleType", roleType)
                        (itemView.context as? Activity)?.startActivityForResult( intent, 1)
                    }
                }
            }
        }

        fun bindData(position: Int) {
            bean = dataList[position]
            bean?.let {
                itemView.findViewById<TextView>(R.id.tv_title).text = it.channelCompanyName

                itemView.findViewById<ImageView>(R.id.iv_visit_finish_mark).visibility =
                        if (it.visitFinish) View.VISIBLE else View.GONE

                // When from is "jzjl" the line shows a label plus attributionsName; otherwise it
                // shows the address, with null becoming empty text.
                if ("jzjl" == from) {
                    itemView.findViewById<TextView>(R.id.tv_address).text = "设施类型：${it.attributionsName}"
                } else {
                    itemView.findViewById<TextView>(R.id.tv_address).text = "${it.companyAddressDetail ?: ""}"
                }

                // A negative distance or Double.MAX_VALUE counts as having no coordinates. The
                // location row is made visible in both branches.
                if (it.distance < 0 || it.distance == Double.MAX_VALUE) {
                    itemView.findViewById<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_distance).text = "无坐标"
                } else {
                    itemView.findViewById<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE

                    // Distance is in kilometres: 2.5 shows as km, while 0.35 becomes 350 metres.
                    // Exactly 1 also goes to metres (1000), and the toInt step truncates, so
                    // 0.9999 gives 999.
                    if (it.distance > 1) {
                        itemView.findViewById<TextView>(R.id.tv_distance).text = "${it.distance}千米"
                    } else {
                        val distance = (it.distance * 1000).toInt()
                        itemView.findViewById<TextView>(R.id.tv_distance).text = "${distance}米"
                    }
                }

                val visitFrequencyInfo = it.visitFrequencyInfo

                // Missing frequency info clears all three texts, so a recycled holder does not
                // keep the previous row's values.
                visitFrequencyInfo?.let {
                    itemView.findViewById<TextView>(R.id.tv_visitNum).text = "${it.visitNum}次/${it.visitTypeStr}"
                    itemView.findViewById<TextView>(R.id.tv_intervalType).text =
                            "${it.intervalNum}${it.getTimeTypeStr(it.intervalType)}/${it.stayNum}${it.getTimeTypeStr(it.stayType)}"
                    // This count comes from the outer bean's visitNum, not from the frequency
                    // info.
                    itemView.findViewById<TextView>(R.id.tv_visitType).text = "${bean?.visitNum}次"
                } ?: run {
                    itemView.findViewById<TextView>(R.id.tv_visitNum).text = ""
                    itemView.findViewById<TextView>(R.id.tv_intervalType).text = ""
                    itemView.findViewById<TextView>(R.id.tv_visitType).text = ""
                }


            }
        }
    }
}
