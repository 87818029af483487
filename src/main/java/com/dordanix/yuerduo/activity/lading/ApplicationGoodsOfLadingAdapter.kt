/*
 * Binds each lading application record into a list row and opens its detail screen on tap. Binding
 * stores the bean in the row view's tag. The click listener is set once per holder and reads that
 * tag back, so a recycled holder opens the record it currently shows. The detail screen is started
 * for a result through the owning activity, with ADD_CODE and the bean under key "bean".
 */
package com.dordanix.yuerduo.activity.lading

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.ApplicationGoodsOfLadingBean
import kotlinx.android.synthetic.main.layout_goods_of_lading_list_item.view.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult

class ApplicationGoodsOfLadingAdapter(val activity: ApplicationGoodsOfLadingActivity) : CommonDataListAdapter<ApplicationGoodsOfLadingBean, ApplicationGoodsOfLadingAdapter.ItemHolder>() {

    override fun onBindViewHolder(holder: ItemHolder, dataList: MutableList<ApplicationGoodsOfLadingBean>, position: Int) {
        val bean = dataList[position]
        // The click listener casts this tag, so it has to be set on every bind.
        holder.itemView.tag = bean
        holder.itemView.tv_title.text = "单号：" + bean.billCode
        holder.itemView.tv_title_small.text = bean.addTimeStr
        // Only state 1 shows the pending label; every other state value shows the confirmed label.
        holder.itemView.tv_date.text = if (bean.state == 1) "待确认" else "已确认"

        // For example, channelNum 3 and goodsNum 20 display as "3 * 20件".
        holder.itemView.tv_num.text = "${bean.channelNum} * ${bean.goodsNum}件"

        // The bill code already appears in the title line, so this view is hidden.
        holder.itemView.tv_billcode.visibility = View.GONE
    }


    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only for layout params.
        val inflate = LayoutInflater.from(parent?.context).inflate(R.layout.layout_goods_of_lading_list_item, parent, false)
        return ItemHolder(inflate)
    }

    /**
     * Declared inner so the click handler can reach the adapter's activity.
     */
    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.onClick {
                val bean = itemView.tag as ApplicationGoodsOfLadingBean
                activity.startActivityForResult<ApplicationGoodsOfLadingDetailActivity>(ApplicationGoodsOfLadingActivity.ADD_CODE, "bean" to bean)
            }
        }
    }
}
