package com.dordanix.yuerduo.activity.channel

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.ChannelNoticeReadBean

/** One reader of a notice a row: name, department, and 已读 with the time or 未读. */
class ChannelNoticeReadAdapter : CommonDataListAdapter<ChannelNoticeReadBean, ChannelNoticeReadAdapter.ReadHolder>() {

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int) =
            ReadHolder(LayoutInflater.from(parent?.context).inflate(R.layout.layout_notice_read_item, parent, false))

    override fun onBindViewHolder(holder: ReadHolder, dataList: MutableList<ChannelNoticeReadBean>, position: Int) {
        val bean = dataList[position]
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_staff_name).text = bean.staffName
        itemView.findViewById<TextView>(R.id.tv_dept_name).text = bean.deptName
        val state = itemView.findViewById<TextView>(R.id.tv_read_state)
        state.text = if (bean.isRead) "已读 " + (bean.readTimeStr ?: "") else "未读"
        state.setTextColor(if (bean.isRead) Color.GRAY else Color.RED)
    }

    class ReadHolder(view: View) : RecyclerView.ViewHolder(view)
}
