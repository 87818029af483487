/*
 * Binds channel customers to rows for the chooser screen, showing the name, a visit-finished mark
 * and the address. Each holder keeps the bean it was last bound to, and a tap hands that bean to
 * the activity's onOk, which ends the screen with it as the result.
 */
package com.dordanix.yuerduo.activity.transferOrder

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

class TransferCustomerChooseListAdapter(private val activity: TransferCustomerChooseActivity) : CommonDataListAdapter<ChannelRelationBean, TransferCustomerChooseListAdapter.CustomerChooseListItemHolder>() {

    var preCheckedItemHolder: CustomerChooseListItemHolder? = null


    override fun onBindViewHolder(holder: CustomerChooseListItemHolder, dataList: MutableList<ChannelRelationBean>, position: Int) {
        holder.bindData(position)
    }

    override fun getItemCount(): Int = dataList.size

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): CustomerChooseListItemHolder {
        // Inflates from the parent's context, so parent must not be null here.
        val inflate = LayoutInflater.from(parent!!.context).inflate(R.layout.list_item_visit_customer, parent, false)
        return CustomerChooseListItemHolder(inflate)
    }

    inner class CustomerChooseListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Stays null until the first bind, so a tap on an unbound row does nothing.
         */
        var bean: ChannelRelationBean? = null

        init {
            itemView.onClick {
                bean?.let { activity.onOk(it) }
            }
        }

        fun bindData(position: Int) {

            bean = dataList[position]
            bean?.let {
                itemView.findViewById<TextView>(R.id.tv_title).text = it.channelCompanyName
                itemView.findViewById<ImageView>(R.id.iv_visit_finish_mark).visibility = if (it.visitFinish) View.VISIBLE else View.GONE
                // A placeholder replaces the address only when both parts are null or empty.
                // Otherwise the parts are joined with a null part treated as empty text, e.g. a
                // region with a null detail shows just the region.
                if (it.companyAddress.isNullOrEmpty() && it.companyAddressDetail.isNullOrEmpty()) {
                    itemView.findViewById<TextView>(R.id.tv_address).text = "无位置信息"
                } else {
                    itemView.findViewById<TextView>(R.id.tv_address).text = "${it.companyAddress ?: ""}${it.companyAddressDetail ?: ""}"
                }
                // The location block is hidden on every row in this chooser.
                itemView.findViewById<LinearLayout>(R.id.ll_loc).visibility = View.GONE
            }
        }
    }
}
