/*
 * Shows work reports as list rows and opens a detail screen for the tapped one. The base adapter
 * passes its data list to onBindViewHolder, which fills four text fields and stores the report in
 * the row view's tag. The holder's click handler reads that tag back, so a row must be bound
 * before a tap on it can work. The titleStr set on the adapter goes along as the detail screen's
 * title.
 */
package com.dordanix.yuerduo.activity.workReport

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.WorkReportBean
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class WorkReportManageListAdapter(val activity: Activity):CommonDataListAdapter<WorkReportBean, WorkReportManageListAdapter.ItemViewHolder>(){
    /**
     * This is read when a row is tapped, not when it is bound, so a new value applies to every
     * row's next tap, including rows already on screen.
     */
    var titleStr:String = ""
    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<WorkReportBean>, position: Int) {
        val infoListBean = dataList[position]
        var view = holder.itemView
        // The click listener is set once per holder and has no position. This tag is how a
        // recycled row finds the report it shows now.
        view.tag = infoListBean

        (view.findViewById(R.id.tv_title) as TextView).text = infoListBean.title
        (view.findViewById(R.id.tv_createTime) as TextView).text = infoListBean.createTime
        (view.findViewById(R.id.tv_creator) as TextView).text = infoListBean.creator
        (view.findViewById(R.id.tv_type) as TextView).text = infoListBean.type

    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_info_feedback_manage_list_item, parent, false))
    }

    inner class ItemViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView){
        init {
            itemView.onClick {
                val data = itemView.tag as WorkReportBean

                activity.startActivity<WorkReportManageDetailActivity>("data" to data,"title" to titleStr)

            }
        }

    }

}
