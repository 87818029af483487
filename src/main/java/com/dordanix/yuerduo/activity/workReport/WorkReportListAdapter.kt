/*
 * Turns a list of WorkReportBean items into RecyclerView rows through the create and bind hooks of
 * CommonDataListAdapter. Binding puts the row's bean in its view tag, and the click listener that
 * each holder sets up once reads that tag back to open WorkReportDetailActivity.
 */
package com.dordanix.yuerduo.activity.workReport

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.WorkReportBean
import kotlinx.android.synthetic.main.layout_info_feedback_list_item.view.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class WorkReportListAdapter(val activity: Activity) : CommonDataListAdapter<WorkReportBean, WorkReportListAdapter.ItemViewHolder>() {

    /**
     * Sent as the "title" extra to the detail screen, and read at click time, so a new value
     * applies to later clicks without rebinding.
     */
    var titleStr = ""

    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<WorkReportBean>, position: Int) {
        with(dataList[position]) {
            holder.itemView.apply {
                // The holder's click handler casts this tag back to WorkReportBean, so a recycled
                // row always opens the bean it is showing now.
                tag = this@with
                tv_title.text = title
                tv_createTime.text = createTime
                tv_type.text = type
            }
        }
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder
            = ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_info_feedback_list_item, parent, false))

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The listener is set once per holder rather than on each bind, so it goes by the tag
            // and not by a captured position.
            itemView.onClick {
                activity.startActivity<WorkReportDetailActivity>("data" to itemView.tag as WorkReportBean, "title" to titleStr)
            }
        }
    }
}
