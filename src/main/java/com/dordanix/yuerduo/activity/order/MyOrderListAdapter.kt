/*
 * Binds a RecyclerView list of orders that mixes order rows with summary rows marked by the bean's
 * total flag. getItemViewType returns 1 for summary beans and 0 for the rest, onCreateItemHolder
 * inflates the matching layout, and onBindViewHolder fills it from the bean. Each bound row stores
 * its bean in the item view's tag, and the holder's click listener reads that tag to open the
 * detail screen for non-summary rows.
 */
package com.dordanix.yuerduo.activity.order

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.OrderBean
import com.dordanix.yuerduo.util.WeekUtils
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import java.util.Date

/**
 * 我的订单列表适配器
 */
class MyOrderListAdapter(val activity: Activity) : CommonDataListAdapter<OrderBean, MyOrderListAdapter.ItemViewHolder>() {


    override fun onBindViewHolder(holder: ItemViewHolder, dataList: MutableList<OrderBean>, position: Int) {
        val bean = dataList[position]
        if (holder.itemViewType == 0) {
            // count adds up the units across the order goods, gift and rebate lists, while sum is
            // only the order's orderAmount and is not built from those lists.
            var count = 0
            var sum = 0.toDouble()
            sum += bean.orderAmount
            if (bean.orderGoodsList != null) {
                for (itemOrder in bean.orderGoodsList) {
                    // A bag counts its goodsNum times each inner gift's goodsNum; for example a
                    // bag with goodsNum 2 holding gifts of 3 and 1 adds 2*3 + 2*1 = 8, while a
                    // plain item with goodsNum 4 adds 4.
                    if (itemOrder.bag) {
                        for (itemGift in itemOrder.giftGoodsList) {
                            count += itemOrder.goodsNum * itemGift.goodsNum
                        }
                    } else {
                        count += itemOrder.goodsNum
                    }
                }
            }
            // Gifts and rebate goods are counted by the same rule, and a null list adds nothing.
            if (bean.giftList != null) {
                for (itemOrder in bean.giftList) {
                    if (itemOrder.bag) {
                        for (itemGift in itemOrder.giftGoodsList) {
                            count += itemOrder.goodsNum * itemGift.goodsNum
                        }
                    } else {
                        count += itemOrder.goodsNum
                    }
                }
            }
            if (bean.rebateGoodsList != null) {
                for (itemOrder in bean.rebateGoodsList) {
                    if (itemOrder.bag) {
                        for (itemGift in itemOrder.giftGoodsList) {
                            count += itemOrder.goodsNum * itemGift.goodsNum
                        }
                    } else {
                        count += itemOrder.goodsNum
                    }
                }
            }

            // The tag must be set here because the holder's click listener reads the bean from it.
            holder.itemView.tag = bean
            (holder.itemView.findViewById<View>(R.id.tv_title_small) as TextView).text = bean.orderSn
            // A time containing "-" is shown as is. Any other value is read as epoch milliseconds.
            // A null addTime is shown as empty.
            if (bean.addTime == null || bean.addTime.contains("-")) {
                (holder.itemView.findViewById<View>(R.id.tv_date) as TextView).text = bean.addTime
            } else {
                val date = Date()
                // A value with no "-" that is not a plain number makes toLong throw
                // NumberFormatException.
                date.time = bean.addTime!!.toLong()
                val dataStr = WeekUtils.getTimeStamp(date, "yyyy-MM-dd HH:mm:ss")
                (holder.itemView.findViewById<View>(R.id.tv_date) as TextView).text = dataStr
            }
            (holder.itemView.findViewById<View>(R.id.tv_state) as TextView).text = bean.stateName
            (holder.itemView.findViewById<View>(R.id.tv_title) as TextView).text = bean.channelName
            (holder.itemView.findViewById<View>(R.id.tv_count) as TextView).text = "共" + count.toString() + "件商品"
            (holder.itemView.findViewById<View>(R.id.tv_money) as TextView).text = "合计：" + "￥%.2f".format(sum)
            val secPaymentWay = bean.secPaymentWay
            // The payment row is shown only for a non-empty secPaymentWay and hidden otherwise, so
            // a recycled view never keeps an earlier order's payment row.
            if (!secPaymentWay.isNullOrEmpty()) {
                holder.itemView.findViewById<View>(R.id.lin_payment_name).visibility = View.VISIBLE
                (holder.itemView.findViewById<View>(R.id.tv_payment_name) as TextView).text = bean.secPaymentWay
            } else {
                holder.itemView.findViewById<View>(R.id.lin_payment_name).visibility = View.GONE
            }

        } else {
            holder.itemView.tag = bean
            // The summary row shows the list size minus one, which equals the order count when the
            // list holds exactly one summary row; noSaleGoodsNum is appended after " + " only when
            // it is positive.
            if (dataList.size > 0) {
                (holder.itemView.findViewById<View>(R.id.tv_ordernum) as TextView).text = (dataList.size - 1).toString()
            }
            (holder.itemView.findViewById<View>(R.id.tv_shangpin) as TextView).text = "${bean.normalGoodsNum}${if (bean.noSaleGoodsNum > 0) " + " + bean.noSaleGoodsNum else ""}"
            (holder.itemView.findViewById<View>(R.id.tv_zongjianshu) as TextView).text = "￥%.2f".format(bean.totalAmount)
        }
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemViewHolder {
        val inflater = LayoutInflater.from(activity)
        val view = if (viewType == 0) inflater.inflate(R.layout.layout_item_my_order, parent, false)
        else inflater.inflate(R.layout.layout_item_my_order_total, parent, false)

        return ItemViewHolder(view)
    }


    /**
     * The type comes from the bean's total flag rather than the position, so a summary row can sit
     * anywhere in the list; onCreateItemHolder picks the layout from these two values.
     */
    override fun getItemViewType(position: Int): Int {

        val itemBean = dataList[position]
        if (itemBean.total) {
            return 1
        } else {
            return 0
        }
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {

            itemView.onClick {
                // The cast has no null check; onBindViewHolder sets the tag on both row types
                // before a click can happen, and clicks on summary rows are ignored.
                val bean = itemView.tag as OrderBean
                if (!bean.total) {
                    //点击订单进入详情页
                    activity.startActivityForResult<MyOrderDetailActivity>(MyOrderListActivity.ACTION_FINISH, "data" to bean)
                }
            }
        }
    }
}
