/*
 * Binds each TaskResultBean to a row showing its name and passes a tapped row back to
 * SalesDeptActivity. Binding stores the bean in the row view's tag. The click listener, set once
 * when a holder is created, reads that tag at click time, so a recycled holder reports the item
 * last bound to it.
 */
package com.dordanix.yuerduo.activity.task

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.TaskResultBean

import org.jetbrains.anko.onClick

class SalesDeptAdapter(val activity: SalesDeptActivity) : CommonDataListAdapter<TaskResultBean, SalesDeptAdapter.SignItemHolder>() {
    override fun onBindViewHolder(holder: SignItemHolder, dataList: MutableList<TaskResultBean>, position: Int) {
        val view = holder.itemView
        val bean = dataList[position]
        view.findViewById<TextView>(R.id.tv_name).text = bean.name
        view.tag = bean
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): SignItemHolder {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.layout_sales_area, parent, false)
        return SignItemHolder(view)
    }

    inner class SignItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                val data: TaskResultBean = itemView.tag as TaskResultBean
                activity.setOk(data)
            }
        }

    }
}
