/*
 * Binds cloud file beans into rows of a message list item layout and opens the detail screen on a
 * tap. onBindViewHolder fills the title and the publisher and time line, hides the layout's
 * content and state views, and stores the bean as the row's tag. The holder's click listener, set
 * once when the holder is created, reads that tag, so a recycled row opens whichever bean it last
 * showed.
 */
package com.dordanix.yuerduo.activity.cloudDisk

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.CloudFileBean
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

/**
 * 描述信息:云文件 Adapter
 */
class CloudDiskListAdapter : CommonDataListAdapter<CloudFileBean, CloudDiskListAdapter.MessageItemHolder>() {

    override fun onBindViewHolder(holder: MessageItemHolder, dataList: MutableList<CloudFileBean>, position: Int) {
        val messageBean = dataList[position]
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_title).text = messageBean.noticetitle
        itemView.findViewById<TextView>(R.id.tv_title_small).text = "发布人：" + messageBean.creator + "  时间：" + messageBean.createTimeStr
        itemView.findViewById<TextView>(R.id.tv_content).visibility = View.GONE
        itemView.findViewById<ImageView>(R.id.state_iv).visibility = View.GONE
        // The tag is the only link from a row back to its bean for the click handler.
        itemView.setTag(messageBean)
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): MessageItemHolder {
        // The row is inflated against the parent for layout params but not attached, because
        // RecyclerView attaches it itself.
        return MessageItemHolder(LayoutInflater.from(parent?.context).inflate(R.layout.layout_message_list_item_new, parent, false))
    }


    /**
     * 描述信息:云文件 ViewHolder
     * @param view ：itemView
     */
    inner class MessageItemHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            itemView.onClick {
                // The bean goes to the detail screen under the "data" key.
                itemView.context.startActivity<CloudDiskDetailActivity>("data" to itemView.tag as CloudFileBean)
            }
        }
    }
}
