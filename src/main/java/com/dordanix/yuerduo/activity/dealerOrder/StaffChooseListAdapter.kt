/*
 * Lists staff members for StaffChooseActivity, using the visit-customer row layout with every view
 * except the name hidden. Each holder keeps the bean it last bound. A tap hands that bean to
 * activity.onOk, which returns it and closes the picker.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.ItineraryStaffBean
import org.jetbrains.anko.onClick

class StaffChooseListAdapter(val activity: StaffChooseActivity) : CommonDataListAdapter<ItineraryStaffBean, StaffChooseListAdapter.CustomerChooseListItemHolder>() {

    var preCheckedItemHolder: CustomerChooseListItemHolder? = null

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: StaffChooseListAdapter.CustomerChooseListItemHolder, dataList: MutableList<ItineraryStaffBean>, position: Int) {
        // bindData takes the item from the adapter's own dataList property by position, not from
        // the list passed in here.
        holder.bindData(position)
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): StaffChooseListAdapter.CustomerChooseListItemHolder {
        // parent!! throws if RecyclerView passes a null parent.
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.list_item_visit_customer, parent, false)
        return CustomerChooseListItemHolder(view)
    }

    inner class CustomerChooseListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Stays null until the first bind, so a tap before then does nothing.
         */
        var bean: ItineraryStaffBean? = null

        init {
            itemView.onClick {
                bean?.let { activity.onOk(it) }
            }
        }

        fun bindData(position: Int) {
            // Set again on every bind because holders are recycled, so a tap always reports the
            // staff member now shown in the row.
            bean = dataList[position]
            bean?.let {
                itemView.findViewById<TextView>(R.id.tv_title).text = it.staffName;
                // Hides the visit mark, address and location parts of the shared layout, so only
                // the staff name remains.
                itemView.findViewById<ImageView>(R.id.iv_visit_finish_mark).visibility=View.GONE;
                itemView.findViewById<TextView>(R.id.tv_address).visibility=View.GONE;
                itemView.findViewById<LinearLayout>(R.id.ll_loc).visibility=View.GONE;
            }
        }
    }
}
