/*
 * Binds each TaskResultBean to a customer row that shows only its name, hiding the address, state
 * and checkbox views. Each bound row stores its bean in the view tag, and the holder's click
 * listener reads that tag to learn which customer was tapped. When multiSelect is false, the tap
 * goes to the activity's onClick, which returns the bean and closes the screen.
 */
package com.dordanix.yuerduo.activity.task

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.TaskResultBean

import org.jetbrains.anko.onClick

class CustomerDistrListAdapter(val activity: CustomerDistrListActivity) : CommonDataListAdapter<TaskResultBean, CustomerDistrListAdapter.ItemHolder>() {

    var multiSelect: Boolean = false
    override fun onBindViewHolder(holder: ItemHolder, dataList: MutableList<TaskResultBean>, position: Int) {
        val view = holder.itemView
        val bean = dataList[position]
        // The tag is set again on every bind because recycled views move between positions, and
        // the click listener depends on it matching the current row.
        view.tag = bean
        view.findViewById<TextView>(R.id.tv_customer_name).text = bean.name
        view.findViewById<TextView>(R.id.tv_customer_address).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_customer_state).visibility = View.GONE
        view.findViewById<ImageView>(R.id.checkbox).visibility = View.GONE
    }

    public override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.layout_distribution_customer_list_item, parent, false)
        return ItemHolder(view)
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.onClick {
                if (multiSelect) {
                    val dataBean = itemView.tag as TaskResultBean
                    val location = dataList.indexOf(dataBean)
                    // Refreshes the row one past the bean's index in dataList. For example, index
                    // 2 refreshes adapter position 3, and a bean that is not found gives indexOf
                    // -1, which refreshes position 0.
                    notifyItemChanged(location + 1)
                } else {
                    activity.onClick(itemView.tag as TaskResultBean)
                }
            }
        }
    }
}
