/*
 * Binds each StorageOutboundInvoiceBean as an order row and opens its detail screen on tap.
 * CommonDataListAdapter passes the data list into onBindViewHolder, which stores the bean in the
 * row's tag; the holder's click listener reads that tag back and starts
 * DealerSendOrderDetailActivity for a result.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.StorageOutboundInvoiceBean

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult

class DealerSendOrderListAdapter(val activity: Activity) : CommonDataListAdapter<StorageOutboundInvoiceBean, DealerSendOrderListAdapter.ItemViewHolder>() {
    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<StorageOutboundInvoiceBean>, position: Int) {

        val get = dataList[position]
        // Only view type 0 fills in the invoice fields; any other type just sets the tag, so
        // tapping it still opens the detail screen.
        if (holder.itemViewType==0){
            val itemView = holder.itemView
            itemView.tag = get
            itemView.findViewById<TextView>(R.id.tv_title_small).text=get.ladingBillCode
            // The date is shown only when addTimeStr is non-empty and contains a dash; otherwise
            // the field is cleared so a recycled row keeps no old date.
            if (!get.addTimeStr.isNullOrEmpty() && get.addTimeStr.contains("-")){
                itemView.findViewById<TextView>(R.id.tv_date).text="${get.addTimeStr}"
            }else{
                itemView.findViewById<TextView>(R.id.tv_date).text=""
            }
            itemView.findViewById<TextView>(R.id.tv_state).text=get.stateName(get.state)
            itemView.findViewById<TextView>(R.id.tv_title).text=get.deliveryPerson
            itemView.findViewById<TextView>(R.id.tv_count).text="共${get.totalNum}件商品"
            // The total amount is formatted to two decimals, so 8 becomes ￥8.00.
            itemView.findViewById<TextView>(R.id.tv_money).text="合计：${String.format("￥%.2f",get.totalAmount)}"
        }else{
            val itemView = holder.itemView
            itemView.tag = get
        }

    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_item_my_order,parent,false))
    }


    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.onClick {
                val dataBean = itemView.tag as StorageOutboundInvoiceBean
                // Sends the bean under the key "data"; the result comes back to the Activity given
                // to the constructor, with DealerSendOrderListActivity.ACTION_FINISH as request
                // code.
                activity.startActivityForResult<DealerSendOrderDetailActivity>(DealerSendOrderListActivity.ACTION_FINISH,"data" to dataBean)
            }
        }
    }
}
