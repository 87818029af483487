/*
 * A RecyclerView adapter that lists goods rows for the order screen, with name, image, unit price,
 * an editable quantity and a subtotal. Each bound GoodsBean is stored as the row's itemView tag.
 * The holder's buttons and text watcher read that tag, change the bean's count in place, redraw
 * the subtotal and call activity.setTotal() so the screen total follows. Removal, bag details and
 * promotion info are passed to MyOrderAddActivity. The caller fills dataList, which the adapter
 * reads by position.
 */
package com.dordanix.yuerduo.activity.order

import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.GoodsBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.find
import com.norbsoft.typefacehelper.TypefaceHelper
import com.nostra13.universalimageloader.core.ImageLoader
import kotlinx.android.synthetic.main.layout_list_item_order_goods.view.*
import org.jetbrains.anko.onClick

class MyOrderGoodsListAdapter(val activity: MyOrderAddActivity) : RecyclerView.Adapter<MyOrderGoodsListAdapter.MyOrderGoodsViewHolder>() {
    var dataList: ArrayList<GoodsBean> = ArrayList<GoodsBean>()
    /**
     * Views are looked up and listeners attached only once per holder. Holders are recycled across
     * positions, so every handler reads the current bean from itemView.tag instead of keeping one
     * bean.
     */
    inner class MyOrderGoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var tvTitle: TextView? = null
        var tvPrice: TextView? = null
        var tvCount: EditText? = null
        var tvSmallTotal: TextView? = null
        var iv_goods: ImageView? = null

        init {
            tvTitle = view.find(R.id.tv_title) as? TextView
            tvPrice = view.find(R.id.tv_price) as? TextView
            tvCount = view.find(R.id.tv_count) as? EditText
            tvSmallTotal = view.find(R.id.tv_smallTotal) as? TextView
            iv_goods = view.find(R.id.iv_goods) as? ImageView

            view.find(R.id.bt_remove).setOnClickListener { onRemove() }
            view.find(R.id.bt_add).setOnClickListener { onAdd() }
            view.find(R.id.bt_sub).setOnClickListener { onSub() }
            // This handler and the two below cast itemView.context to MyOrderAddActivity rather
            // than using the activity passed to the constructor.
            view.tv_bag.onClick {
                (itemView.context as MyOrderAddActivity).showBagGoods(view.tag as GoodsBean)
            }
            view.tv_specialPrice.onClick {
                val goodsBean = view.tag as GoodsBean
                // The special-price tag opens the same bag view as tv_bag, but only when the price
                // is not hidden.
                if (!goodsBean.hidePrice) {
                    (itemView.context as MyOrderAddActivity).showBagGoods(goodsBean)
                }
            }
            view.tv_cuxiao.onClick {
                (itemView.context as MyOrderAddActivity).showCuxiaoInfo((view.tag as GoodsBean).promotionPolicyStr?:"")
            }
            // The watcher also fires when onBindViewHolder, onAdd or onSub call setText. Those
            // writes therefore recompute the subtotal and call setTotal again.
            tvCount?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Null or blank text counts as 0, so clearing the field sets the bean's count
                    // to 0. For example, text "3" with a special price of 2.5 gives count 3 and
                    // shows "小计：￥7.50".
                    val count = if (s.isNullOrBlank()) "0" else s.toString()
                    val parseInt = count.toInt()
                    val goodsBean = itemView.tag as GoodsBean
                    goodsBean.count = parseInt
                    if (goodsBean.specialPrice) {
                        tvSmallTotal?.text = String.format("小计：￥%.2f", goodsBean.count * goodsBean.goodsSpecialPrice)
                    } else {
                        tvSmallTotal?.text = String.format("小计：￥%.2f", goodsBean.count * goodsBean.goodsStorePrice)
                    }

                    activity.setTotal()
                }

                override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })
        }

        // Deletion is left to the activity, and the adapter does not change dataList here.
        fun onRemove() {
            val goodsBean = itemView.tag as GoodsBean
            activity.deleteCartGoods(goodsBean)
        }

        fun onAdd() {
            val goodsBean = itemView.tag as GoodsBean
            // Increments by one and clamps at 9999, so a count of 9999 stays 9999 after a tap.
            goodsBean.count++
            if (goodsBean.count > 9999) {
                goodsBean.count = 9999
            }
            activity.setTotal()
            if (goodsBean.specialPrice) {
                tvSmallTotal?.text = String.format("小计：￥%.2f", goodsBean.count * goodsBean.goodsSpecialPrice)
            } else {
                tvSmallTotal?.text = String.format("小计：￥%.2f", goodsBean.count * goodsBean.goodsStorePrice)
            }
            // Writing the new count back to the field triggers the watcher, which parses it and
            // recomputes the same subtotal again.
            tvCount?.setText(goodsBean.count.toString())
        }

        // Decrements never go below 1, and at count 1 nothing is redrawn. Typing in the field is
        // not held to this floor and can still set 0.
        fun onSub() {
            val goodsBean = itemView.tag as GoodsBean
            if (goodsBean.count > 1) {
                goodsBean.count--
                activity.setTotal()
                if (goodsBean.specialPrice) {
                    tvSmallTotal?.text = String.format("小计：￥%.2f", goodsBean.count * goodsBean.goodsSpecialPrice)
                } else {
                    tvSmallTotal?.text = String.format("小计：￥%.2f", goodsBean.count * goodsBean.goodsStorePrice)
                }
                tvCount?.setText(goodsBean.count.toString())
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyOrderGoodsViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_item_order_goods, parent, false)
        // Applies the helper's typeface to the inflated row before the holder looks up its views.
        TypefaceHelper.typeface(inflate)
        return MyOrderGoodsViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: MyOrderGoodsViewHolder, position: Int) {
        val goodsBean = dataList.get(position)
        // The tag must be set before the setText below, because that call fires the watcher, which
        // reads the tag.
        holder.itemView.tag = goodsBean
        holder.tvTitle?.setText(goodsBean.goodsName)

        //监听里面改变值会导致 光标跳到第一位
        if (!goodsBean.count.toString().equals(holder.tvCount?.text?.toString())) {
            holder.tvCount?.setText("${goodsBean.count}")
        }

        // The image URL is ServiceHost with goodsImage appended directly.
        ImageLoader.getInstance().displayImage(URLConstant.ServiceHost +goodsBean.goodsImage,holder.iv_goods)

        when (goodsBean.bag) {
            true -> holder.itemView.tv_bag.visibility = View.VISIBLE
            false -> holder.itemView.tv_bag.visibility = View.GONE
        }
        when (goodsBean.havePromotionPolicy) {
            true -> holder.itemView.tv_cuxiao.visibility = View.VISIBLE
            false -> holder.itemView.tv_cuxiao.visibility = View.GONE
        }
        when (goodsBean.specialStorage) {
            true -> holder.itemView.tv_laohuo.visibility = View.VISIBLE
            false -> holder.itemView.tv_laohuo.visibility = View.GONE
        }
        // specialPrice chooses goodsSpecialPrice or goodsStorePrice for both the unit price and
        // the subtotal. The special-price tag is shown only for special-price goods that are not
        // specialStorage.
        if (goodsBean.specialPrice) {
            holder.tvSmallTotal?.text = String.format("小计：￥%.2f", goodsBean.count * goodsBean.goodsSpecialPrice)
            holder.tvPrice?.text = String.format("￥%.2f / %s", goodsBean.goodsSpecialPrice, goodsBean.currenctUnit)

            when (goodsBean.specialStorage) {
                true -> holder.itemView.tv_specialPrice.visibility = View.GONE
                false -> holder.itemView.tv_specialPrice.visibility = View.VISIBLE
            }
        } else {
            holder.tvSmallTotal?.text = String.format("小计：￥%.2f", goodsBean.count * goodsBean.goodsStorePrice)
            holder.tvPrice?.text = String.format("￥%.2f / %s", goodsBean.goodsStorePrice, goodsBean.currenctUnit)
            holder.itemView.tv_specialPrice.visibility = View.GONE
        }

        // hidePrice only hides the two price views. Their text is still filled in above.
        if (goodsBean.hidePrice) {
            holder.tvPrice?.visibility = View.GONE
            holder.tvSmallTotal?.visibility = View.GONE
        } else {
            holder.tvPrice?.visibility = View.VISIBLE
            holder.tvSmallTotal?.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }
}
