/*
 * Shows a receivables list whose first row is a grand total and whose remaining rows each show one
 * ReceivablesBean, so data rows are offset by one position. The total row sums amounts from
 * activity.tempData, and that list also decides whether an empty dataList still shows the total
 * row. Tapping a data row opens ReceivablesDetailActivity with the row's channel name, channel id
 * and account id as string extras.
 */
package com.dordanix.yuerduo.activity.receivables

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.ReceivablesBean
import com.dordanix.yuerduo.extention.getResColor

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class ReceivablesAdapter(val activity: ReceivablesActivity) : CommonDataListAdapter<ReceivablesBean, RecyclerView.ViewHolder>() {

    var onItemClick: ((ReceivablesBean) -> Unit)? = null

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val viewItem: View
        val holder: RecyclerView.ViewHolder

        // View type 1 is the total row, which getItemViewType gives only to position 0; every
        // other type inflates a normal data row.
        if (viewType == 1) {
            viewItem = LayoutInflater.from(parent?.getContext()).inflate(R.layout.layout_list_item_receivables_total, parent, false)
            holder = ReceivablesAdapterTotalHolder(viewItem)
        } else {
            viewItem = LayoutInflater.from(parent?.getContext()).inflate(R.layout.layout_list_item_receivables, parent, false)
            holder = ReceivablesAdapterHolder(viewItem)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, dataList: MutableList<ReceivablesBean>, position: Int) {
        if (holder is ReceivablesAdapterTotalHolder) {
            holder.bindData()
        } else {
            // Position 0 holds the total row, so adapter position n shows dataList[n - 1]; for
            // example, position 3 shows the bean at index 2.
            val bean = dataList.get(position - 1)
            val itemView = (holder as ReceivablesAdapterHolder).itemView
            // The bean is stored in the view tag so that the holder's click listener, set once in
            // init, reads whichever bean is bound to the row at click time.
            itemView.tag = bean
            itemView.findViewById<TextView>(R.id.tv_title).setText(bean.channelname)
            itemView.findViewById<TextView>(R.id.tv_title_small).setText(bean.address)
            // The amount gets a yuan sign and two decimals, so 12.5 becomes "￥12.50".
            itemView.findViewById<TextView>(R.id.tv_count).setText("￥" + "%.2f".format(bean.amount))
            val context = holder.itemView.context
            // Positive amounts are shown in deep orange, and zero or negative amounts in
            // blue-green.
            itemView.findViewById<TextView>(R.id.tv_count)?.setTextColor(
                    if (bean.amount > 0)
                        context.getResColor(R.color.orange_deep)
                    else
                        context.getResColor(R.color.blue_green))
            // A negative distance or Double.MAX_VALUE means the row has no location, so the "no
            // coordinates" text is shown.
            if (bean.distance < 0 || bean.distance == Double.MAX_VALUE) {
                itemView.findViewById<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_distance).setText("无坐标")
            } else if (bean.distance > 1) {
                itemView.findViewById<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_distance).setText(bean.distance.toString() + "千米")
            } else {
                itemView.findViewById<LinearLayout>(R.id.ll_loc).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_distance).setText("${(bean.distance * 1000).toInt()}米")
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 1 else 0
    }


    //列表为空时，只有存在汇总数据才显示一行合计；否则返回数据条数加上合计行
    override fun getItemCount(): Int {
        // A non-empty list always adds one total row, so 4 beans give 5 items.
        return dataList.let {
            when (dataList.size) {
                0 -> if (activity.tempData.size == 0) 0 else 1
                else -> dataList.size + 1
            }
        }
    }

    inner class ReceivablesAdapterHolder(viewItem: View) : RecyclerView.ViewHolder(viewItem) {

        init {
            itemView.onClick {
                val bean = itemView.tag as ReceivablesBean
                // The ids are passed as strings because ReceivablesDetailActivity reads them back
                // with getStringExtra.
                activity.startActivity<ReceivablesDetailActivity>(
                        "title" to bean.channelname,
                        "channelid" to bean.channelid.toString(),
                        "accountId" to bean.accountId.toString())
            }
        }
    }

    inner class ReceivablesAdapterTotalHolder(viewItem: View) : RecyclerView.ViewHolder(viewItem) {
        init {
            itemView.onClick {

            }
        }

        /**
         * The total is summed again on every bind, from activity.tempData rather than from the
         * adapter's dataList.
         */
        fun bindData() {
            var total = 0.0
            activity.tempData.forEach {
                total += it.amount
            }
            itemView.findViewById<TextView>(R.id.tv_total_count).setText("￥" + "%.2f".format(total))
        }
    }

}
