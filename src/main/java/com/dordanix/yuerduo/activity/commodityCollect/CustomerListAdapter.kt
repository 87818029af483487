/*
 * Binds customer rows for the collection picker and opens the goods list when a row is tapped.
 * Each holder keeps the bean it last bound, so the click listener set once in init acts on the
 * current row. The adapter-level type and code are read at click time, so they must be set before
 * the user taps.
 */
package com.dordanix.yuerduo.activity.commodityCollect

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

import java.io.Serializable

import org.jetbrains.anko.onClick

class CustomerListAdapter : CommonDataListAdapter<ChannelRelationBean, CustomerListAdapter.ViewHolder>() {
    var type: String? = null
    /**
     * Request code passed to startActivityForResult when opening the goods list; it stays 1 unless
     * reassigned.
     */
    var code = 1



    override fun onBindViewHolder(holder: ViewHolder, dataList: MutableList<ChannelRelationBean>, position: Int) {
        holder.bindData(position)
    }


    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): CustomerListAdapter.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.list_item_visit_customer, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        var bean: ChannelRelationBean? = null


        init {
            if (itemView != null) {
                // The listener is attached once per holder, not on every bind; a tap before any
                // bind finds bean null and does nothing, and a context that is not an Activity
                // starts nothing.
                itemView.onClick {
                    bean?.let { channelRelationBean ->
                        val intent = Intent(itemView.context, GoodsListActivity::class.java)
                        intent.putExtra("customer", channelRelationBean as Serializable)
                        intent.putExtra("type", type)
                        (itemView.context as? Activity)?.startActivityForResult(intent, code)
                    }
                }
            }
        }

        fun bindData(position: Int) {
            bean = dataList[position]
            bean?.let { item ->
                itemView.findViewById<TextView>(R.id.tv_title).text = item.channelCompanyName
                itemView.findViewById<TextView>(R.id.tv_address).text = item.companyAddressDetail ?: ""
                // Negative or Double.MAX_VALUE distances count as missing coordinates; the
                // location row is made visible in both branches.
                if (item.distance < 0 || item.distance == Double.MAX_VALUE) {
                    itemView.findViewById<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_distance).text = "无坐标"
                } else {
                    itemView.findViewById<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
                    // Values above 1 are shown as-is in kilometres, e.g. 2.5 gives "2.5千米"; 1 or
                    // less becomes truncated whole metres, e.g. 0.3456 gives 345, and exactly 1
                    // gives 1000.
                    if (item.distance > 1) {
                        itemView.findViewById<TextView>(R.id.tv_distance).text = "${item.distance}千米"
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_distance).text = "${(item.distance * 1000).toInt()}米"
                    }
                }
                if (item.visitFinish) {
                    itemView.findViewById<ImageView>(R.id.iv_visit_finish_mark).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_visit_finish_mark).visibility = View.GONE
                }
            }
        }
    }
}
