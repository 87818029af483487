/*
 * Renders a list of GoodsSpecialBean items as selectable rows and reports row actions back to the
 * hosting GoodsSpecialChooseActivity. Each bind puts the row's bean into the item view's tag. The
 * click listeners are attached once, when the holder is created, and read that tag at click time,
 * so a recycled holder always acts on the bean it currently shows. A row tap flips the bean's
 * checked flag in place and then redraws every row.
 */
package com.dordanix.yuerduo.activity.goods

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.GoodsSpecialBean
import com.norbsoft.typefacehelper.TypefaceHelper
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class GoodsSpecialChooseListAdapter: RecyclerView.Adapter<GoodsSpecialChooseListAdapter.GoodChooseListItemHolder>() {

    /**
     * Rows are bound by position from this list. The click handler changes checked and count
     * directly on these bean objects, so whoever holds the list sees those changes.
     */
    var dataList: List<GoodsSpecialBean> = ArrayList<GoodsSpecialBean>()

    override fun onBindViewHolder(holder: GoodChooseListItemHolder, position: Int) {
        val itemView = holder.itemView
        val goodsBean = dataList[position]
        itemView.findViewById<TextView>(R.id.tv_goodsName).text = goodsBean.goodsName
        itemView.findViewById<TextView>(R.id.tv_currenctUnit).text = goodsBean.currenctUnit
        if (goodsBean.checked) {
            itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice)
        }else {
            itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice_no)
        }

        if (goodsBean.bag) {
            itemView.findViewById<TextView>(R.id.tv_bag).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.tv_bag).visibility = View.GONE
        }

        // 是否是特惠价
        if (goodsBean.specialPrice) {
            itemView.findViewById<TextView>(R.id.tv_goodsPrice).text = "单价：￥${"%.2f".format(goodsBean.goodsSpecialPrice)}"
            if (goodsBean.specialStorage) {
                itemView.findViewById<TextView>(R.id.tv_specialPrice).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tv_specialPrice).visibility = View.VISIBLE
            }
        } else {
            itemView.findViewById<TextView>(R.id.tv_goodsPrice).text = "单价：￥${"%.2f".format(goodsBean.goodsStorePrice)}"
            itemView.findViewById<TextView>(R.id.tv_specialPrice).visibility = View.GONE
        }

        // This block has to run after the price text is set, because a lacking item swaps the
        // price for "缺货" and hides the checkbox so it can't be selected.
        if (goodsBean.lack) {
            itemView.findViewById<TextView>(R.id.tv_goodsPrice).textColor = ContextCompat.getColor(itemView.findViewById<TextView>(R.id.tv_goodsPrice).context, R.color.reward_text_out_date)
            itemView.findViewById<ImageView>(R.id.checkbox).visibility = View.INVISIBLE
            itemView.findViewById<TextView>(R.id.tv_goodsPrice).text = "缺货"
        } else {
            itemView.findViewById<TextView>(R.id.tv_goodsPrice).textColor = ContextCompat.getColor(itemView.findViewById<TextView>(R.id.tv_goodsPrice).context, R.color.order_color)
            itemView.findViewById<ImageView>(R.id.checkbox).visibility = View.VISIBLE
        }

        if (goodsBean.havePromotionPolicy) {
            itemView.findViewById<TextView>(R.id.tv_cuxiao).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.tv_cuxiao).visibility = View.GONE
        }

        if (goodsBean.specialStorage) {
            itemView.findViewById<TextView>(R.id.tv_laohuo).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.tv_laohuo).visibility = View.GONE
        }

        // 是否缺货和隐藏价格同样是没有单价
        if (goodsBean.lack) {
            itemView.findViewById<ImageView>(R.id.checkbox).visibility = View.INVISIBLE
            itemView.findViewById<TextView>(R.id.tv_goodsPrice).visibility = View.VISIBLE
        }else {
            if (goodsBean.hidePrice) {
                itemView.findViewById<TextView>(R.id.tv_goodsPrice).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tv_goodsPrice).visibility = View.VISIBLE
            }
        }

        // The bean is stored in the tag because the listeners in init are created once per holder.
        // The tag is how they find the bean currently bound after the holder is recycled.
        holder.itemView.tag = goodsBean
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodChooseListItemHolder? {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_item_goods_choose, parent, false)
        // The helper's typeface is applied once, when the row is inflated, not on every bind.
        TypefaceHelper.typeface(inflate)
        return GoodChooseListItemHolder(inflate)
    }

    /**
     * This is an inner class so its listeners can reach dataList and notifyDataSetChanged on the
     * enclosing adapter.
     */
    inner class GoodChooseListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.onClick {
                val dataBean = itemView.tag as GoodsSpecialBean
                // Lacking items ignore taps, which matches their hidden checkbox.
                if (!dataBean.lack) {
                    val indexOf = dataList.indexOf(dataBean)
                    dataBean.checked = !dataBean.checked
                    // Redraws all rows, so the checkbox image follows the flipped flag.
                    notifyDataSetChanged()

                    // A zero count becomes 1 after any toggle, whether checking or unchecking.
                    if (dataBean.count == 0) {
                        dataBean.count = 1
                    }
                }
            }

            itemView.findViewById<TextView>(R.id.tv_bag).onClick {
                // Requires the row's context to be a GoodsSpecialChooseActivity, since the cast
                // assumes it.
                val activity = itemView.context as GoodsSpecialChooseActivity
                activity.showBagGoods(itemView.tag as GoodsSpecialBean)
            }

            // Uses the same showBagGoods action as tv_bag, but is blocked while the price is
            // hidden.
            itemView.findViewById<TextView>(R.id.tv_specialPrice).onClick {
                val dataBean = itemView.tag as GoodsSpecialBean
                // 隐藏价格的时候不得点击
                if (!dataBean.hidePrice) {
                    val activity = itemView.context as GoodsSpecialChooseActivity
                    activity.showBagGoods(dataBean)
                }
            }

            // Shows promotion details for the bound bean. This link is visible only when
            // havePromotionPolicy is true.
            itemView.findViewById<TextView>(R.id.tv_cuxiao).onClick {
                val activity = itemView.context as GoodsSpecialChooseActivity
                activity.showCuxiaoInfo(itemView.tag as GoodsSpecialBean)
            }
        }
    }
}
