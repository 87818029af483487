/*
 * Binds ChannelRelationBean customers to rows showing name, address, distance and a visit-finished
 * mark. A click opens GoodsListActivity for that customer. The click uses the bean saved by the
 * latest bindData, together with the adapter-wide type and code. The owning activity must
 * therefore set type and code before rows are clicked, and code becomes the request code for
 * startActivityForResult.
 */
package com.dordanix.yuerduo.activity.sales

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

class CustomerListAdapter : CommonDataListAdapter<ChannelRelationBean, CustomerListAdapter.ViewHolder>() {
    override fun onBindViewHolder(holder: CustomerListAdapter.ViewHolder, dataList: MutableList<ChannelRelationBean>, position: Int) {
        holder.bindData(position)
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): CustomerListAdapter.ViewHolder {
        val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.list_item_visit_customer, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * Forwarded unchanged as the "type" extra; it stays null if the activity never sets it.
     */
    var type: String? = null
    /**
     * Request code for the goods screen. It defaults to 1, and SaleReportCustomerListActivity sets
     * it to its CODE_GOODS.
     */
    var code = 1


    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set on every bind, so the listener installed once in init always acts on the row's
         * current customer after recycling.
         */
        var bean: ChannelRelationBean? = null

        init {
            // If no bean is bound yet, the click does nothing. If the context is not an Activity,
            // no screen starts.
            itemView?.onClick {
                bean?.let { clickedBean ->
                    val intent = Intent(itemView.context, GoodsListActivity::class.java)
                    intent.putExtra("customer", clickedBean as Serializable)
                    intent.putExtra("type", type)
                    (itemView.context as? Activity)?.startActivityForResult(intent, code)
                }
            }
        }

        fun bindData(position: Int) {
            // The local copy lets the null check smart-cast the mutable bean property.
            bean = dataList[position]
            val channelRelationBean = bean
            if (null != channelRelationBean) {
                itemView.findViewById<TextView>(R.id.tv_title).text = channelRelationBean.channelCompanyName
                val addrStr = channelRelationBean.companyAddressDetail
                itemView.findViewById<TextView>(R.id.tv_address).text = addrStr ?: ""

                // A negative distance or Double.MAX_VALUE counts as having no coordinates. A value
                // above 1 is shown as kilometres, and anything else as whole metres: 2.5 shows
                // 2.5千米, 1.0 shows 1000米 and 0.5 shows 500米.
                if (0 <= channelRelationBean.distance && channelRelationBean.distance != Double.MAX_VALUE) {
                    itemView.findViewById<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
                    if (channelRelationBean.distance > 1) {
                        itemView.findViewById<TextView>(R.id.tv_distance).text = "" + channelRelationBean.distance + "千米"
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_distance).text = "" + (channelRelationBean.distance * 1000).toInt() + "米"
                    }
                } else {
                    // A row with no coordinates still shows the location block, with 无坐标 in place
                    // of a distance.
                    itemView.findViewById<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_distance).text = "无坐标"
                }
                // Both branches set the visibility, so a recycled row never keeps the mark from
                // its previous customer.
                if (channelRelationBean.visitFinish) {
                    itemView.findViewById<ImageView>(R.id.iv_visit_finish_mark).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_visit_finish_mark).visibility = View.GONE
                }
            }
        }
    }
}
