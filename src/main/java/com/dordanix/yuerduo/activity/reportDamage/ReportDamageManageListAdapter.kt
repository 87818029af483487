/*
 * Shows report-damage orders in the same row layout and with the same fields as the non-manage
 * list, but a click opens the detail screen at once, with no server call. The bean is handed from
 * binding to the click listener through the item view's tag. The detail activity gets "myself" set
 * to false and no "isSaleMan" extra.
 */
package com.dordanix.yuerduo.activity.reportDamage

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.ReportDamageOrderBean
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult

class ReportDamageManageListAdapter(val activity: Activity) : CommonDataListAdapter<ReportDamageOrderBean, ReportDamageManageListAdapter.ItemViewHolder>() {
    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ReportDamageManageListAdapter.ItemViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_list_item_order, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<ReportDamageOrderBean>, position: Int) {
        val bean = dataList[position]
        // The listener from the holder's init reads this tag, so each click uses the bean bound
        // most recently to that view.
        holder.itemView.tag = bean
        holder.itemView.findViewById<TextView>(R.id.tv_title_small).text = bean.billCode
        holder.itemView.findViewById<TextView>(R.id.tv_date).text = bean.addtimeStr
        holder.itemView.findViewById<TextView>(R.id.tv_state).text = bean.getStateStr(bean.status)
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = bean.customerName.toString() + ""
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                val bean = itemView.tag as ReportDamageOrderBean
                // ReportDamageManageListActivity.ACTION_FINISH is the request code, so its result
                // goes back to the hosting activity's onActivityResult.
                activity.startActivityForResult<ReportDamageOrderDetailActivity>(ReportDamageManageListActivity.ACTION_FINISH, "data" to bean,"myself" to false)
            }
        }
    }
}
