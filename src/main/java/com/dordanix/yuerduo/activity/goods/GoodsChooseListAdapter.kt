/*
 * Binds a selectable list of GoodsBean rows and turns row taps into changes on the beans
 * themselves. Each bind stores the bean in the row view's tag. The click handlers, attached once
 * per holder, read the bean back from that tag, so they act on whatever bean the recycled row
 * shows now. Tapping a row that is not lacking stock flips checked, sets a zero count to 1 and
 * redraws the list. The bag, special-price and promotion labels pass the bean to the hosting
 * GoodsChooseActivity.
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
import com.dordanix.yuerduo.bean.GoodsBean
import com.norbsoft.typefacehelper.TypefaceHelper

import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

/**
 * 商品选择界面
 */
class GoodsChooseListAdapter : RecyclerView.Adapter<GoodsChooseListAdapter.GoodChooseListItemHolder>() {

    /**
     * Beans in this list are changed in place by the row click handler, so selection and count
     * live in the beans, not in the adapter.
     */
    var dataList: List<GoodsBean> = ArrayList()


    override fun onBindViewHolder(holder: GoodChooseListItemHolder, position: Int) {
        val goodsBean = dataList[position]
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_goodsName).text = goodsBean.goodsName
        itemView.findViewById<TextView>(R.id.tv_currenctUnit).text = goodsBean.currenctUnit

        if (goodsBean.checked) {
            itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice)
        } else {
            itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice_no)
        }
        if (goodsBean.bag) {
            itemView.findViewById<TextView>(R.id.tv_bag).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.tv_bag).visibility = View.GONE
        }
        //bag 限时促销
        if (goodsBean.specialPrice) {
            // The special price is formatted to two decimals, so a goodsSpecialPrice of 12.5 shows
            // as 单价：￥12.50. The special-price label appears only when the item is not also
            // specialStorage.
            itemView.findViewById<TextView>(R.id.tv_goodsPrice).text = String.format("单价：￥%.2f", goodsBean.goodsSpecialPrice)

            if (!goodsBean.specialStorage) {
                itemView.findViewById<TextView>(R.id.tv_specialPrice).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tv_specialPrice).visibility = View.GONE
            }
        } else {
            itemView.findViewById<TextView>(R.id.tv_goodsPrice).text = String.format("单价：￥%.2f", goodsBean.goodsStorePrice)
            itemView.findViewById<TextView>(R.id.tv_specialPrice).visibility = View.GONE
        }
        // Lack overrides the price: its text becomes 缺货 in the reward_text_out_date colour and the
        // checkbox is hidden. The row click ignores lacking items, so they cannot be selected.
        if (goodsBean.lack) {

            itemView.findViewById<TextView>(R.id.tv_goodsPrice).textColor = ContextCompat.getColor(itemView.findViewById<TextView>(R.id.tv_goodsPrice).context, R.color.reward_text_out_date)
            itemView.findViewById<ImageView>(R.id.checkbox).visibility = View.INVISIBLE
            itemView.findViewById<TextView>(R.id.tv_goodsPrice).text = "缺货"

        } else {
            // The else branch restores the colour and the checkbox because holders are recycled.
            // Without it, a row that last showed a lacking item would keep that look.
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
        // Visibility is settled after the text. A lacking item always shows its 缺货 text, even with
        // hidePrice set, while hidePrice alone removes the price view from the layout.
        if (goodsBean.lack) {
            itemView.findViewById<ImageView>(R.id.checkbox).visibility = View.INVISIBLE
            itemView.findViewById<TextView>(R.id.tv_goodsPrice).visibility = View.VISIBLE
        } else if (goodsBean.hidePrice) {
            itemView.findViewById<TextView>(R.id.tv_goodsPrice).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.tv_goodsPrice).visibility = View.VISIBLE
        }

        // The tag is the only link from the holder's listeners to its current bean, so it must be
        // set on every bind.
        holder.itemView.tag = goodsBean

    }

    override fun getItemCount(): Int {
        return dataList.size;
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodChooseListItemHolder? {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_item_goods_choose, parent, false)
        TypefaceHelper.typeface(inflate)
        return GoodChooseListItemHolder(inflate)
    }

    inner class GoodChooseListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                // Reading the tag at click time, not at holder creation, keeps the handler correct
                // after the holder is rebound to another position.
                val dataBean = itemView.tag as GoodsBean
                if (!dataBean.lack) {
                    dataList.indexOf(dataBean)
                    // notifyDataSetChanged rebinds every row so the checkbox icon follows the new
                    // checked value. The count check runs after the toggle, so a bean keeps a
                    // count of at least 1 from its first tap, whether it ends up checked or
                    // unchecked.
                    dataBean.checked = !dataBean.checked
                    notifyDataSetChanged()
                    if (dataBean.count == 0) {
                        dataBean.count = 1
                    }

                }
            }
            itemView.findViewById<TextView>(R.id.tv_bag).onClick {
                // The cast requires the row's context to be GoodsChooseActivity itself. Any other
                // context throws ClassCastException on click.
                val activity = itemView.context as GoodsChooseActivity
                activity.showBagGoods(itemView.tag as GoodsBean)
            }
            itemView.findViewById<TextView>(R.id.tv_specialPrice).onClick {
                val goodsBean = itemView.tag as GoodsBean
                // Calls the same activity method as the bag label, but only when the price is not
                // hidden.
                if (!goodsBean.hidePrice) {
                    (itemView.context as GoodsChooseActivity).showBagGoods(goodsBean)
                }

            }
            itemView.findViewById<TextView>(R.id.tv_cuxiao).onClick {
                val activity = itemView.context as GoodsChooseActivity
                // Forwards the bean to the activity's showCuxiaoInfo. The label is visible only
                // when havePromotionPolicy is true.
                activity.showCuxiaoInfo(itemView.tag as GoodsBean)
            }
        }
    }
}
