/*
 * Shows goods in a RecyclerView as a pick list where rows can be checked and unchecked.
 * onBindViewHolder turns each GoodsBean's flags into the row's price text, colour, badges and
 * checkbox image, then stores the bean in itemView.tag. The click listeners are attached once in
 * the holder's init and read that tag, so they act on whichever item is bound at the time of the
 * click. A tap on the row flips checked on the bean itself, which is shared with dataList, and
 * then redraws every row. Badge taps pass the bean to DeliveryGoodsChooseActivity, so rows must be
 * inflated with that activity as their context.
 */
package com.dordanix.yuerduo.activity.order.goods

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.GoodsBean
import com.norbsoft.typefacehelper.TypefaceHelper

import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class DeliveryGoodsChooseListAdapter : RecyclerView.Adapter<DeliveryGoodsChooseListAdapter.GoodChooseListItemHolder>() {

    var dataList: MutableList<GoodsBean> = ArrayList()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodChooseListItemHolder? {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_list_item_goods_choose, parent, false)

        TypefaceHelper.typeface(itemView)
        return GoodChooseListItemHolder(itemView)
    }


    override fun onBindViewHolder(holder: GoodChooseListItemHolder, position: Int) {
        val rootView = holder.itemView

        val info = dataList[position]
        rootView.findViewById<TextView>(R.id.tv_goodsName).text = info.goodsSubtitle
        rootView.findViewById<TextView>(R.id.tv_currenctUnit).text = info.unit
        if (info.checked) {
            rootView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice)
        } else {
            rootView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice_no)
        }

        // 判断是否有包袋
        if (info.bag) {
            rootView.findViewById<TextView>(R.id.tv_bag).visibility = View.VISIBLE
        } else {
            rootView.findViewById<TextView>(R.id.tv_bag).visibility = View.GONE
        }


        // 判断是否有特殊价格
        if (info.specialPrice) {
            // The price is formatted to two decimals, so a goodsSpecialPrice of 12.5 shows
            // "单价：￥12.50". A later lack check can overwrite this text.
            rootView.findViewById<TextView>(R.id.tv_goodsPrice).text = String.format("单价：￥%.2f", info.goodsSpecialPrice)
            // 如果是老货，显示老货的标志为VISIBLE，特殊价格改为不可见。
            if (info.specialStorage) {
                rootView.findViewById<TextView>(R.id.tv_specialPrice).visibility = View.GONE
            } else {
                rootView.findViewById<TextView>(R.id.tv_specialPrice).visibility = View.VISIBLE
            }

        } else {
            rootView.findViewById<TextView>(R.id.tv_goodsPrice).text = String.format("单价：￥%.2f", info.goodsStorePrice)
            rootView.findViewById<TextView>(R.id.tv_specialPrice).visibility = View.GONE
        }

        // This runs after the price text is set, so for out-of-stock goods it replaces any price
        // with "缺货". INVISIBLE keeps the checkbox's space in the layout, so row alignment does not
        // shift.
        if (info.lack) {
            rootView.findViewById<TextView>(R.id.tv_goodsPrice).textColor = ContextCompat.getColor(rootView.findViewById<TextView>(R.id.tv_goodsPrice).context, R.color.reward_text_out_date)
            rootView.findViewById<ImageView>(R.id.checkbox).visibility = View.INVISIBLE
            rootView.findViewById<TextView>(R.id.tv_goodsPrice).text = "缺货"
        } else {
            rootView.findViewById<TextView>(R.id.tv_goodsPrice).textColor = ContextCompat.getColor(rootView.findViewById<TextView>(R.id.tv_goodsPrice).context, R.color.order_color)
            rootView.findViewById<ImageView>(R.id.checkbox).visibility = View.VISIBLE
        }


        if (info.havePromotionPolicy) {
            rootView.findViewById<TextView>(R.id.tv_cuxiao).visibility = View.VISIBLE
        } else {
            rootView.findViewById<TextView>(R.id.tv_cuxiao).visibility = View.GONE
        }

        if (info.specialStorage) {
            rootView.findViewById<TextView>(R.id.tv_laohuo).visibility = View.VISIBLE
        } else {
            rootView.findViewById<TextView>(R.id.tv_laohuo).visibility = View.GONE
        }

        // For out-of-stock goods, the price view is forced visible even if hidePrice is set, so
        // "缺货" always shows. hidePrice only takes effect for goods that are in stock.
        if (info.lack) {
            rootView.findViewById<ImageView>(R.id.checkbox).visibility = View.INVISIBLE
            rootView.findViewById<TextView>(R.id.tv_goodsPrice).visibility = View.VISIBLE
        } else {
            if (info.hidePrice) {
                rootView.findViewById<TextView>(R.id.tv_goodsPrice).visibility = View.GONE
            } else {
                rootView.findViewById<TextView>(R.id.tv_goodsPrice).visibility = View.VISIBLE
            }
        }

        // The tag is set on every bind, and all four click listeners read it to find the current
        // item.
        holder.itemView.tag = info
    }


    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class GoodChooseListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {

                val data = itemView.tag as GoodsBean
                // Out-of-stock goods cannot be toggled. Their checkbox is also hidden when the row
                // is bound.
                if (data.lack) {
                    return@onClick
                }
                val indexOf = dataList.indexOf(data)
                // 点击空白处切换勾选状态
                data.checked = !data.checked
                // Every visible row is rebound, which redraws this row's checkbox image from the
                // new checked value.
                notifyDataSetChanged()
                // After a toggle in either direction, a count of 0 becomes 1, and any other count
                // is kept.
                if (data.count == 0) {
                    data.count = 1
                }
            }

            // Opens the bag view for this item through the hosting activity.
            itemView.findViewById<TextView>(R.id.tv_bag).onClick {
                // 查看单品包袋
                val context = itemView.context as DeliveryGoodsChooseActivity
                context.showBagGoods(itemView.tag as GoodsBean)

            }

            itemView.findViewById<TextView>(R.id.tv_specialPrice).onClick {
                // 查看特殊价格包袋
                val goodsBean = itemView.tag as GoodsBean
                // This badge opens the same bag view as tv_bag, but only when the item's price is
                // not hidden.
                if (!goodsBean.hidePrice) {
                    val context = itemView.context as DeliveryGoodsChooseActivity
                    context.showBagGoods(goodsBean)
                }

            }

            // The promotion badge is visible only when havePromotionPolicy is true. Tapping it
            // hands the item to the activity's promotion display.
            itemView.findViewById<TextView>(R.id.tv_cuxiao).onClick {

                // 查看促销信息
                val context = itemView.context as DeliveryGoodsChooseActivity
                context.showCuxiaoInfo(itemView.tag as GoodsBean)
            }

        }


    }
}
