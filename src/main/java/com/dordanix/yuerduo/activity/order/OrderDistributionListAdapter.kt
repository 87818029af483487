/*
 * Binds each delivery person's name into a row and lets the user pick one. The bean is stored in
 * the row's tag during binding. Tapping a row returns that bean in the "distribution" extra with
 * RESULT_OK and finishes the hosting activity, so the screen that started it can read the chosen
 * person.
 */
package com.dordanix.yuerduo.activity.order

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.DistributionBean

import org.jetbrains.anko.onClick

import java.io.Serializable

class OrderDistributionListAdapter(val activity: Activity) : CommonDataListAdapter<DistributionBean, OrderDistributionListAdapter.ItemViewHolder>() {


    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<DistributionBean>, position: Int) {

        val distributionBean = dataList[position]
        val itemView = holder.itemView
        // The click handler reads the bean back from this tag, so it must be set on every bind.
        itemView.tag = distributionBean
        itemView.findViewById<TextView>(R.id.tv_name).text = distributionBean.name
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_order_distribution_item, parent, false)
        return ItemViewHolder(view)
    }

    inner class ItemViewHolder : RecyclerView.ViewHolder {
        constructor(itemView: View) : super(itemView) {
            itemView.onClick {
                val distributionBean = itemView.tag as DistributionBean
                val intent = Intent()
                // Putting the bean in as Serializable means the caller reads it back with the
                // Serializable extra getter under the "distribution" key.
                intent.putExtra("distribution", distributionBean as Serializable)
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
        }
    }

}
