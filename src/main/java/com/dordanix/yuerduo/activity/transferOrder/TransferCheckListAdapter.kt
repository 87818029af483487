/*
 * Lists transfer orders, one row per bean, showing its bill code, time, status text and the
 * outgoing and incoming customer names. Tapping a row opens the order detail screen for the bean
 * bound to that row.
 */
package com.dordanix.yuerduo.activity.transferOrder

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.TransferOrderBean

import java.text.SimpleDateFormat
import java.util.Locale

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult

class TransferCheckListAdapter(val activity: Activity) : CommonDataListAdapter<TransferOrderBean, TransferCheckListAdapter.ItemViewHolder>() {

    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<TransferOrderBean>, position: Int) {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",  Locale.CHINA)
        val bean = dataList[position]

        holder.itemView.apply {
            // The click listener is set once per holder in init, so the currently bound bean is
            // kept in the view tag for it to read back.
            tag = bean
            findViewById<TextView>(R.id.tv_title_small).text = bean.billCode
            findViewById<TextView>(R.id.tv_date).text = bean.addtimeStr
            findViewById<TextView>(R.id.tv_state).text = bean.getStateStr( bean.status)
            findViewById<TextView>(R.id.tv_title_out).text = "" + bean.outCustomerName
            findViewById<TextView>(R.id.tv_title_in).text = "" + bean.inCustomerName
        }
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.activity_transfer_list, parent, false))
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                // Opens the detail with the ACTION_FINISH request code, passing the bean under
                // data and false under myself, so the result comes back to the hosting activity's
                // onActivityResult with that code.
                val bean = itemView.tag as TransferOrderBean
                //跳转到订单详情
                activity.startActivityForResult<TransferOrderDetailActivity>(TransferCheckListActivity.ACTION_FINISH, Pair("data", bean), Pair("myself", false))
            }
        }
    }
}
