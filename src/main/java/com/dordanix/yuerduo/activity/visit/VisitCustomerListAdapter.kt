package com.dordanix.yuerduo.activity.visit

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.ChannelRelationBean
import org.jetbrains.anko.onClick

/** Customers to visit: name, address, distance, visited mark; a tap opens VisitInfoActivity (request 1). */
class VisitCustomerListAdapter : CommonDataListAdapter<ChannelRelationBean, VisitCustomerListAdapter.ViewHolder>() {
    var topTitle: String? = null
    var from: String? = null
    var roleType: String = ""
    var isPlan = false

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.list_item_visit_customer, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, dataList: MutableList<ChannelRelationBean>, position: Int) {
        val bean = dataList[position]
        val v = holder.itemView
        v.findViewById<TextView>(R.id.tv_title).text = bean.channelCompanyName
        v.findViewById<ImageView>(R.id.iv_visit_finish_mark).visibility = if (bean.visitFinish) View.VISIBLE else View.GONE
        v.findViewById<TextView>(R.id.tv_address).text = bean.companyAddressDetail ?: ""
        v.findViewById<TextView>(R.id.tv_distance).text = when {
            bean.distance < 0 || bean.distance == Double.MAX_VALUE -> "无坐标"
            bean.distance > 1 -> "${bean.distance}千米"
            else -> "${(bean.distance * 1000).toInt()}米"
        }
        v.onClick {
            val intent = Intent(v.context, VisitInfoActivity::class.java)
            intent.putExtra("customer", bean)
            intent.putExtra("title", topTitle)
            intent.putExtra("from", from)
            intent.putExtra("roleType", roleType)
            intent.putExtra("isPlan", isPlan)
            (v.context as? Activity)?.startActivityForResult(intent, 1)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
