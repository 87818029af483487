/*
 * Shows one task bean as a scrolling sheet: position 0 is a summary row with the plan and
 * completed amounts, and each later position is one entry of that bean's detail list. Only
 * dataList[0] is read, so any further beans in the list are ignored. getItemViewType marks the
 * summary as type 0, onCreateItemHolder picks the layout from that type, and onBindViewHolder
 * fills either the summary or the detail entry at position minus one.
 */
package com.dordanix.yuerduo.activity.task

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.TaskBean

import org.jetbrains.anko.onClick

class TaskListAdapter(val activity: Activity) : CommonDataListAdapter<TaskBean, TaskListAdapter.TaskListItemHolder>() {

    /**
     * 期间单位，用于汇总文字
     */
    var periodType = "月"


    /**
     * Counts one summary row plus the first bean's detail entries, e.g. three details give four
     * rows. An empty list or a null detail gives zero rows, so even the summary is not shown.
     */
    override fun getItemCount(): Int =
            if (dataList.isNullOrEmpty()) 0
            else
                when {
                    dataList[0].detail != null -> dataList[0].detail.size + 1
                    else -> 0
                }

    override fun onBindViewHolder(holder: TaskListItemHolder, dataList: MutableList<TaskBean>, position: Int) {
        Log.e("position", position.toString())
        when {
            holder.itemViewType == 0 && position == 0 -> {
                var bean = dataList[position]
                holder.itemView.apply {
                    findViewById<TextView>(R.id.tv_index_num).text = "本${periodType}指标：${String.format("%.0f", bean.planAmount)}元"
                    findViewById<TextView>(R.id.tv_completed_num).text = "本${periodType}完成：${String.format("%.0f", bean.completeAmount)}元"
                    // The column title strip is shown only when at least one detail row follows
                    // the summary.
                    findViewById<LinearLayout>(R.id.layout_task_title_tag).visibility =
                            if (itemCount > 1) View.VISIBLE else View.GONE
                }
            }
            else -> {
                // Positions are shifted by one because row 0 is the summary, so position 1 reads
                // detail[0].
                val itemBean = dataList[0].detail[position - 1]
                Log.e("itemBean", "position : $position - ${itemBean.name}")
                holder.itemView.apply {
                    findViewById<TextView>(R.id.tv_product_name).text = itemBean.name
                    findViewById<EditText>(R.id.et_plan_num).apply {
                        setText(itemBean.planNum.toString())
                    }
                    findViewById<EditText>(R.id.et_complete_num).apply {
                        setText(itemBean.completeNum.toString())
                    }
                }
            }
        }

    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): TaskListItemHolder {
        val inflate = LayoutInflater.from(activity)
        val inflate1 = when {
            viewType == 0 -> inflate.inflate(R.layout.activity_task_total_adapter, parent, false)
            else -> inflate.inflate(R.layout.activity_task_adapter, parent, false)
        }

        return TaskListItemHolder(inflate1)
    }

    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> 0
        else -> 1
    }

    inner class TaskListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick { view ->


            }
        }


    }

}
