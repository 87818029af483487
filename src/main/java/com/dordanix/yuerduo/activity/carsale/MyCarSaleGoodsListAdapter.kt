/*
 * Shows the goods picked for a car sale as a RecyclerView list, where each row has a name, an
 * image, badges, a price, a quantity field and a subtotal, and hands quantity changes, removals
 * and badge taps back to the owning MyCarSaleAddActivity. onBindViewHolder stores each row's
 * GoodsBean as the item view's tag. The listeners, which are wired only once per holder, read that
 * tag when they fire, so a recycled row always acts on the bean it is showing now. Quantity edits
 * change the bean's count in place and then call setTotal on the activity.
 */
package com.dordanix.yuerduo.activity.carsale

import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.GoodsBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.find
import com.norbsoft.typefacehelper.TypefaceHelper
import com.nostra13.universalimageloader.core.ImageLoader

import org.jetbrains.anko.onClick

class MyCarSaleGoodsListAdapter(val activity: MyCarSaleAddActivity) : RecyclerView.Adapter<MyCarSaleGoodsListAdapter.MyOrderGoodsViewHolder>() {
    /**
     * Read by position in onBindViewHolder and getItemCount, and replaced or edited from outside,
     * so its entries are the same GoodsBean objects whose counts the rows change.
     */
    var dataList = ArrayList<GoodsBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyOrderGoodsViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_item_order_goods, parent, false)
        TypefaceHelper.typeface(inflate)
        return MyOrderGoodsViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: MyOrderGoodsViewHolder, position: Int) {
        val goodsBean = dataList[position]
        // The tag has to be set before the count text below, because setText fires the row's
        // TextWatcher, which writes the typed count into whatever bean the tag holds.
        holder.itemView.setTag(goodsBean)
        holder.tvTitle?.setText(goodsBean.goodsName)

        val s = goodsBean.count.toString()
        // Writing the text only when it differs avoids firing the TextWatcher, and with it
        // activity.setTotal, on every rebind that would not change the count.
        if (!s.equals(holder.tvCount?.text)) {
            holder.tvCount?.setText(goodsBean.count.toString())
        }

        ImageLoader.getInstance().displayImage(URLConstant.ServiceHost + goodsBean.goodsImage, holder.iv_goods)

        if (goodsBean.bag) {
            (holder.itemView.findViewById<TextView>(R.id.tv_bag)).visibility = View.VISIBLE
        } else {
            (holder.itemView.findViewById<TextView>(R.id.tv_bag)).visibility = View.GONE
        }

        if (goodsBean.havePromotionPolicy) {
            (holder.itemView.findViewById<TextView>(R.id.tv_cuxiao)).visibility = View.VISIBLE
        } else {
            (holder.itemView.findViewById<TextView>(R.id.tv_cuxiao)).visibility = View.GONE
        }

        if (goodsBean.specialStorage) {
            (holder.itemView.findViewById<TextView>(R.id.tv_laohuo)).visibility = View.VISIBLE
        } else {
            (holder.itemView.findViewById<TextView>(R.id.tv_laohuo)).visibility = View.GONE
        }

        // The subtotal is count times unit price, so with count 3 and price 2.5 it shows 7.50,
        // formatted with two decimals.
        if (goodsBean.specialPrice) {
            holder.tvSmallTotal?.text = "小计：￥%.2f".format(goodsBean.count * goodsBean.goodsSpecialPrice)
            holder.tvPrice?.text = "￥%.2f / %s".format(goodsBean.goodsSpecialPrice, goodsBean.currenctUnit)

            // The special-price badge shows only for special-price goods that are not flagged
            // specialStorage.
            if(goodsBean.specialStorage){
                (holder.itemView.findViewById<TextView>(R.id.tv_specialPrice)).visibility = View.GONE
            }else{
                (holder.itemView.findViewById<TextView>(R.id.tv_specialPrice)).visibility = View.VISIBLE
            }

        } else {

            holder.tvSmallTotal?.text = "小计：￥%.2f".format(goodsBean.count * goodsBean.goodsStorePrice)
            holder.tvPrice?.text = "￥%.2f / %s".format(goodsBean.goodsStorePrice, goodsBean.currenctUnit)
            (holder.itemView.findViewById<TextView>(R.id.tv_specialPrice)).visibility = View.GONE
        }

        // When hidePrice is set, the price and subtotal views are hidden, but their text is still
        // filled in above.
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

    /**
     * Holds the row's views and wires its listeners once, at creation. Every handler looks up the
     * current bean through itemView.tag rather than a captured value.
     */
    inner class MyOrderGoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvTitle: TextView? = null
        var tvPrice: TextView? = null
        var tvCount: EditText? = null
        var tvSmallTotal: TextView? = null
        var iv_goods:ImageView?=null

        init{
            tvTitle = view.find(R.id.tv_title) as? TextView
            tvPrice = view.find(R.id.tv_price) as? TextView
            tvCount = view.find(R.id.tv_count) as? EditText
            tvSmallTotal = view.find(R.id.tv_smallTotal) as? TextView

            iv_goods = view.find<ImageView>(R.id.iv_goods) as? ImageView

            view.find<View>(R.id.bt_remove).setOnClickListener { onRemove() }
            view.find<View>(R.id.bt_add).setOnClickListener { onAdd() }
            view.find<View>(R.id.bt_sub).setOnClickListener { onSub() }
            (view.findViewById<TextView>(R.id.tv_bag)).onClick {
                // This handler gets the activity by casting the row's context, while onRemove,
                // onAdd, onSub and the TextWatcher use the adapter's constructor activity.
                val activity = (itemView!!.context) as MyCarSaleAddActivity
                val goodsBean = view.tag  as GoodsBean

                activity.showBagGoods(goodsBean)
            }

            (view.findViewById<TextView>(R.id.tv_specialPrice)).onClick {
                val goodsBean = view.tag  as GoodsBean

                // A tap on the special-price badge opens the same showBagGoods view as the bag
                // badge, but only while the price is not hidden.
                if(!goodsBean.hidePrice){
                    val activity = (itemView!!.context) as MyCarSaleAddActivity
                    activity.showBagGoods(goodsBean)
                }
            }

            (view.findViewById<TextView>(R.id.tv_cuxiao)).onClick {
                val activity = (itemView!!.context) as MyCarSaleAddActivity
                val goodsBean = view.tag  as GoodsBean

                // A null promotion text is passed on as an empty string.
                activity.showCuxiaoInfo(goodsBean.promotionPolicyStr ?:"")
            }

            tvCount?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // a blank field counts as zero
                    val str=if(s.isNullOrBlank())"0" else s.toString()
                    val value = str.toInt()
                    val tag = itemView.tag as GoodsBean
                    tag.count = value

                    if (tag.specialPrice) {
                        tvSmallTotal?.text = "小计：￥%.2f".format(tag.count * tag.goodsSpecialPrice)
                    } else {
                        tvSmallTotal?.text = "小计：￥%.2f".format(tag.count * tag.goodsStorePrice)
                    }
                    // This runs for the adapter's own setText calls as well as for typing, so a
                    // bind that changes the text, onAdd and onSub all reach setTotal through here.
                    activity.setTotal();
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        }

        fun onRemove() {
            val tag = itemView.tag as GoodsBean
            activity.deleteCartGoods(tag)
        }

        fun onAdd() {
            val tag = itemView.tag as GoodsBean
            // The count is capped after the increment, so pressing add at 9999 steps to 10000 and
            // is set back to 9999.
            tag.count++
            if (tag.count > 9999) {
                tag.count = 9999
            }

            activity.setTotal()
            if (tag.specialPrice) {
                tvSmallTotal?.text = "小计：￥%.2f".format(tag.count * tag.goodsSpecialPrice)
            }else{
                tvSmallTotal?.text = "小计：￥%.2f".format(tag.count * tag.goodsStorePrice)
            }
            // Setting the text fires the TextWatcher, which parses the same value back into the
            // bean and calls setTotal a second time.
            tvCount?.setText(tag.count.toString())
        }
        fun onSub() {
            val tag = itemView.tag as GoodsBean
            // At a count of 1 the press does nothing, so the minus button never takes the count
            // below 1.
            if (tag.count > 1) {
                tag.count--
                activity.setTotal()
                if (tag.specialPrice) {
                    tvSmallTotal?.text = "小计：￥%.2f".format(tag.count * tag.goodsSpecialPrice)
                }else{
                    tvSmallTotal?.text = "小计：￥%.2f".format(tag.count * tag.goodsStorePrice)
                }
                tvCount?.setText(tag.count.toString())
            }

        }
    }
}
