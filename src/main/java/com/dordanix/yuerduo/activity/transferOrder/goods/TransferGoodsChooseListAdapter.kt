/*
 * Binds a list of GoodsBean into selectable rows showing name, unit, price, check state and badges
 * for bag, promotion, old stock and special price. Each bind stores the row's bean in the item
 * view's tag. The click listeners, set once per holder, read that tag back, so they act on
 * whatever bean the recycled row currently shows. Tapping a row that is not out of stock flips its
 * checked flag and redraws the list. Badge taps pass the bean to the host
 * TransferGoodsChooseActivity.
 */
package com.dordanix.yuerduo.activity.transferOrder.goods

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.GoodsBean
import com.norbsoft.typefacehelper.TypefaceHelper
import kotlinx.android.synthetic.main.layout_list_item_goods_choose.view.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

/**
 * 选择届货商品列表的适配器
 */
class TransferGoodsChooseListAdapter : RecyclerView.Adapter<TransferGoodsChooseListAdapter.GoodChooseListItemHolder>() {
    /**
     * Rows are read by position and mutated in place by the row click handler. Assigning a new
     * list does not refresh the view, so the caller must notify the adapter afterward.
     */
    var dataList: List<GoodsBean> = ArrayList()

    override fun onBindViewHolder(holder: GoodChooseListItemHolder, position: Int) {
        with(holder.itemView) {
            val dataBean = dataList[position]
            tv_goodsName.text = dataBean.goodsSubtitle
            tv_currenctUnit.text = dataBean.unit

            if (dataBean.checked) {
                checkbox.setImageResource(R.drawable.icon_choice)
            } else {
                checkbox.setImageResource(R.drawable.icon_choice_no)
            }

            // 是否含有搭配商品
            if (dataBean.bag) {
                tv_bag.visibility = View.VISIBLE
            } else {
                tv_bag.visibility = View.GONE
            }

            // 设置价格
            if (dataBean.specialPrice) {
                // With goodsSpecialPrice 12.5 this shows "单价：￥12.50". The special-price label
                // appears only when the item is not old stock.
                tv_goodsPrice.text = String.format("单价：￥%.2f", dataBean.goodsSpecialPrice)
                if (dataBean.specialStorage) {
                    tv_specialPrice.visibility = View.GONE
                } else {
                    tv_specialPrice.visibility = View.VISIBLE
                }
            } else {
                tv_goodsPrice.text = String.format("单价：￥%.2f", dataBean.goodsStorePrice)
                tv_specialPrice.visibility = View.GONE
            }


            // 当前商品缺货
            if (dataBean.lack) {
                // Out of stock replaces the price text set above with "缺货". INVISIBLE rather than
                // GONE keeps the checkbox's space in the row layout.
                tv_goodsPrice.textColor = ContextCompat.getColor(tv_goodsPrice.context, R.color.reward_text_out_date)
                checkbox.visibility = View.INVISIBLE
                tv_goodsPrice.text = "缺货"
            } else {
                tv_goodsPrice.textColor = ContextCompat.getColor(tv_goodsPrice.context, R.color.order_color)
                checkbox.visibility = View.VISIBLE
            }

            // 促销
            if (dataBean.havePromotionPolicy) {
                tv_cuxiao.visibility = View.VISIBLE
            } else {
                tv_cuxiao.visibility = View.GONE
            }

            // 老货
            if (dataBean.specialStorage) {
                tv_laohuo.visibility = View.VISIBLE
            } else {
                tv_laohuo.visibility = View.GONE
            }

            // Last visibility pass: lack is checked before hidePrice, so the out-of-stock text
            // stays visible even for items whose prices are hidden.
            if (dataBean.lack) //缺货
            {
                checkbox.visibility = View.INVISIBLE;
                tv_goodsPrice.visibility = View.VISIBLE;
            } else if (dataBean.hidePrice) {
                tv_goodsPrice.visibility = View.GONE;
            } else {
                tv_goodsPrice.visibility = View.VISIBLE;
            }


            // This must run on every bind, because recycled views still carry the previous item's
            // tag and the holder's listeners depend on it.
            holder.itemView.tag = dataBean
        }

    }

    override fun getItemCount(): Int = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodChooseListItemHolder? {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_item_goods_choose, parent, false)
        // Applies the library's typeface to the inflated row before it is wrapped in a holder.
        TypefaceHelper.typeface(inflate)
        return GoodChooseListItemHolder(inflate)
    }

    inner class GoodChooseListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Listeners are registered once per holder, not per bind, which is why each one reads the
         * current bean from the tag.
         */
        init {
            itemView.onClick {
                val dataBean = itemView.tag as GoodsBean
                if (!dataBean.lack) { // 商品库存大于零
                    val indexOf = dataList.indexOf(dataBean)
                    // Toggling and the full notifyDataSetChanged rebind every visible row. An item
                    // whose count is still 0 is given count 1.
                    dataBean.checked = !dataBean.checked

                    notifyDataSetChanged()
                    if (dataBean.count == 0) {
                        dataBean.count = 1
                    }
                }
            }

            itemView.tv_bag.onClick {
                // The host context must be a TransferGoodsChooseActivity, or this cast throws.
                val activity = (itemView.context) as TransferGoodsChooseActivity
                activity.showBagGoods(itemView.tag as GoodsBean)
            }

            itemView.tv_specialPrice.onClick {
                val dataBean = itemView.tag as GoodsBean
                // Tapping the special-price label does nothing when the item's price is hidden.
                if (!dataBean.hidePrice) {
                    val activity = (itemView.context) as TransferGoodsChooseActivity
                    activity.showBagGoods(dataBean)
                }
            }

            itemView.tv_cuxiao.onClick {
                val activity = (itemView.context) as TransferGoodsChooseActivity
                activity.showCuxiaoInfo(itemView.tag as GoodsBean)
            }
        }
    }
}
