/*
 * Shows the goods lines of an order being built in MyIntentionalOrderAddActivity, one row per
 * GoodsBean in dataList, with quantity buttons, an editable count and a subtotal. onBindViewHolder
 * stores the row's GoodsBean in itemView.tag, and every listener wired once in the holder reads
 * that tag when it fires, so a recycled holder always acts on the row currently bound. Count
 * changes write straight into the shared GoodsBean, refresh the row subtotal and ask the activity
 * to recompute the order total through setTotal. Removal and the bag and promotion dialogs are
 * handed to the activity.
 */
package com.dordanix.yuerduo.activity.intentionalOrder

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

class MyIntentionalOrderGoodsListAdapter(val activity: MyIntentionalOrderAddActivity) :
        RecyclerView.Adapter<MyIntentionalOrderGoodsListAdapter.MyOrderGoodsViewHolder>() {

    /**
     * Backing list for the rows: positions in onBindViewHolder index into it and getItemCount
     * returns its size.
     */
    var dataList = ArrayList<GoodsBean>()

    /**
     * Inner class so the listeners can reach the adapter's activity for setTotal and
     * deleteCartGoods.
     */
    inner class MyOrderGoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvTitle: TextView? = null
        var tvPrice: TextView? = null
        var tvCount: EditText? = null
        var tvSmallTotal: TextView? = null
        var iv_goods: ImageView? = null

        // Views are looked up and listeners registered once per holder, not per bind, so each
        // handler must fetch the current GoodsBean from the tag instead of capturing one.
        init {
            tvTitle = view.find(R.id.tv_title) as? TextView
            tvPrice = view.find(R.id.tv_price) as? TextView
            tvCount = view.find(R.id.tv_count) as? EditText
            tvSmallTotal = view.find(R.id.tv_smallTotal) as? TextView
            iv_goods = view.find(R.id.iv_goods) as? ImageView
            view.find(R.id.bt_remove).setOnClickListener { onRemove() }
            view.find(R.id.bt_add).setOnClickListener { onAdd() }
            view.find(R.id.bt_sub).setOnClickListener { onSub() }
            view.tv_bag.onClick {
                // Casts the item view's context, so these handlers require the list to be inflated
                // inside MyIntentionalOrderAddActivity.
                val activity = itemView.context as MyIntentionalOrderAddActivity
                activity.showBagGoods(view.tag as GoodsBean)
            }

            view.tv_specialPrice.onClick {
                val goods = view.tag as GoodsBean
                // The special-price label opens the bag goods only while the price is visible;
                // with hidePrice set the tap does nothing.
                if (goods.hidePrice.not()) {
                    val activity = itemView.context as MyIntentionalOrderAddActivity
                    activity.showBagGoods(goods)
                }
            }
            view.tv_cuxiao.onClick {
                val activity = itemView.context as MyIntentionalOrderAddActivity
                // A null promotion text is passed on as an empty string.
                activity.showCuxiaoInfo((view.tag as GoodsBean).promotionPolicyStr ?: "")
            }
            // This watcher also fires on the programmatic setText calls in onAdd, onSub and
            // onBindViewHolder, so those paths rewrite the count and call setTotal a second time
            // through here.
            tvCount?.addTextChangedListener(object : TextWatcher {

                override fun onTextChanged(s: CharSequence?, start: Int,
                                           before: Int, count: Int) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int,
                                               count: Int, after: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // An empty or blank input counts as zero
                    val content = if (s == null || s.isBlank()) {
                        "0"
                    } else {
                        s.toString()
                    }
                    // Example: typing "12" for goods with store price 3.5 sets count to 12 and
                    // shows "小计：￥42.00"; clearing the field sets count to 0.
                    val count = content.toInt()

                    val goods = itemView.tag as GoodsBean
                    goods.count = count
                    // Special-price goods are totalled with goodsSpecialPrice, all others with
                    // goodsStorePrice, matching the choice made in onBindViewHolder.
                    if (goods.specialPrice) {
                        tvSmallTotal?.text = String.format("小计：￥%.2f", goods.count * goods.goodsSpecialPrice)
                    } else {
                        tvSmallTotal?.text = String.format("小计：￥%.2f", goods.count * goods.goodsStorePrice)
                    }
                    activity.setTotal()
                }
            })

        }

        fun onRemove() {
            val goods = this.itemView.tag as GoodsBean
            activity.deleteCartGoods(goods)
        }

        fun onAdd() {
            val goods = itemView.tag as GoodsBean
            // The count is capped at 9999: at 9999 a tap computes 10000 and resets it to 9999.
            goods.count += 1
            if (goods.count > 9999) {
                goods.count = 9999
            }
            activity.setTotal()
            when {
                goods.specialPrice -> {
                    tvSmallTotal?.text = String.format("小计：￥%.2f", goods.count * goods.goodsSpecialPrice)
                }
                else -> tvSmallTotal?.text = String.format("小计：￥%.2f", goods.count * goods.goodsStorePrice)
            }
            // Writing the new count into the field triggers the watcher, which recomputes the same
            // subtotal and total again.
            tvCount?.setText("${goods.count}")
        }

        fun onSub() {
            val goods = itemView.tag as GoodsBean
            // The count never drops below 1 here; at 1 the tap changes nothing and the total is
            // not recomputed.
            if (goods.count > 1) {
                goods.count--
                activity.setTotal()
                when {
                    goods.specialPrice -> tvSmallTotal?.text = String.format("小计：￥%.2f", goods.count * goods.goodsSpecialPrice)
                    else -> tvSmallTotal?.text = String.format("小计：￥%.2f", goods.count * goods.goodsStorePrice)

                }
                tvCount?.setText("${goods.count}")
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyOrderGoodsViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_item_order_goods, parent, false)
        // Applies the helper's typeface to the freshly inflated row tree once, before the holder
        // is built.
        TypefaceHelper.typeface(v)
        return MyOrderGoodsViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyOrderGoodsViewHolder, position: Int) {
        val goods = dataList[position]
        holder.itemView.tag = goods
        holder.tvTitle?.text = goods.goodsName
        // Text is replaced only when it differs, so rebinding a row whose field already matches
        // does not fire the watcher and call setTotal again.
        if (goods.count.toString() != holder.tvCount?.text?.toString()) {
            holder.tvCount?.setText(goods.count.toString())
        }
        // The image URL is the service host with the goods' relative image path appended.
        ImageLoader.getInstance().displayImage(URLConstant.ServiceHost + goods.goodsImage, holder.iv_goods)
        if (goods.bag) {
            holder.itemView.findViewById<TextView>(R.id.tv_bag).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_bag).visibility = View.GONE
        }
        if (goods.havePromotionPolicy) {
            holder.itemView.findViewById<TextView>(R.id.tv_cuxiao).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_cuxiao).visibility = View.GONE
        }
        if (goods.specialStorage) {
            holder.itemView.findViewById<TextView>(R.id.tv_laohuo).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_laohuo).visibility = View.GONE
        }
        // Price and subtotal use the special price when set; the special-price label is shown only
        // for special-price goods that are not marked specialStorage.
        if (goods.specialPrice) {
            holder.tvSmallTotal?.text = String.format("小计：￥%.2f", goods.count * goods.goodsSpecialPrice)
            holder.tvPrice?.text = String.format("￥%.2f / %s", goods.goodsSpecialPrice, goods.currenctUnit)
            if (goods.specialStorage) {
                holder.itemView.findViewById<TextView>(R.id.tv_specialPrice).visibility = View.GONE
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_specialPrice).visibility = View.VISIBLE
            }
        } else {
            holder.tvSmallTotal?.text = String.format("小计：￥%.2f", goods.count * goods.goodsStorePrice)
            holder.tvPrice?.text = String.format("￥%.2f / %s", goods.goodsStorePrice, goods.currenctUnit)
            holder.itemView.findViewById<TextView>(R.id.tv_specialPrice).visibility = View.GONE
        }
        // Applied after the price branches, so hidePrice hides price and subtotal whichever price
        // was written above.
        if(goods.hidePrice){
            holder.tvPrice?.visibility=View.GONE
            holder.tvSmallTotal?.visibility=View.GONE
        } else {
            holder.tvPrice?.visibility=View.VISIBLE
            holder.tvSmallTotal?.visibility=View.VISIBLE
        }

    }

    override fun getItemCount(): Int {
        return dataList.size
    }
}
