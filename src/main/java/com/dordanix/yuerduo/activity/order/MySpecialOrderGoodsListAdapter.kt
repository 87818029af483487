/*
 * RecyclerView adapter that shows each goods entry of a special order as an editable row, with
 * quantity and pay-price controls. The bound bean is stored in the row's itemView.tag, so every
 * click handler and text watcher in the holder works on whichever bean is currently bound to that
 * recycled row. Edits change count or goodsPayPrice on the bean in place, redraw the row subtotal
 * and then call activity.setTotal() so the activity can recompute order totals. Removing a row is
 * handed to activity.deleteCartGoods.
 */
package com.dordanix.yuerduo.activity.order

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.GoodsSpecialBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.find
import com.norbsoft.typefacehelper.TypefaceHelper
import com.nostra13.universalimageloader.core.ImageLoader

class MySpecialOrderGoodsListAdapter(val activity: MySpecialOrderAddActivity) : RecyclerView.Adapter<MySpecialOrderGoodsListAdapter.MyOrderGoodsViewHolder>() {

    /**
     * Beans are bound by position and changed in place by row edits, so after editing, this list
     * holds the user's quantities and prices.
     */
    var dataList: ArrayList<GoodsSpecialBean> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyOrderGoodsViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_item_special_order_goods, parent, false)
        TypefaceHelper.typeface(inflate)
        return MyOrderGoodsViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: MyOrderGoodsViewHolder, position: Int) {
        val goodsBean = dataList.get(position)
        // The tag must be set before any text is written below. Writing count or price text fires
        // the watchers from init, and they read the tag to find which bean to update.
        holder.itemView.tag = goodsBean

        holder.tvTitle?.text = goodsBean.goodsName
        // The count is only rewritten when the text differs. This avoids firing the count watcher
        // again and resetting the cursor while the user is typing.
        if(goodsBean.count.toString() !=holder.tvCount?.text.toString()) {
            holder.tvCount?.setText(goodsBean.count.toString())
        }
        // The image URL is URLConstant.ServiceHost followed by the bean's goodsImage path.
        ImageLoader.getInstance().displayImage(URLConstant.ServiceHost + goodsBean.goodsImage, holder.iv_goods)

        holder.itemView.findViewById<TextView>(R.id.tv_bag).visibility = View.GONE
        holder.itemView.findViewById<TextView>(R.id.tv_cuxiao).visibility = View.GONE
        holder.itemView.findViewById<TextView>(R.id.tv_laohuo).visibility = View.GONE
        // The subtotal is count × pay price to two decimals; for example, count 3 at 12.5 shows
        // 小计：￥37.50.
        holder.tvSmallTotal?.text = String.format("小计：￥%.2f", goodsBean.count * goodsBean.goodsPayPrice)

        // The prices are compared as numbers, so text "12.0" matches a price of 12.0 and is left
        // alone, which keeps the price watcher from firing again.
        if (holder.tvPrice?.text.toString().toDoubleOrNull() != goodsBean.goodsPayPrice) holder.tvPrice?.text = "" + goodsBean.goodsPayPrice
        holder.tvPriceUnit?.text = "元/" + goodsBean.currenctUnit
        holder.itemView.findViewById<TextView>(R.id.tv_specialPrice).visibility = View.GONE
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The holder is inner so its handlers can reach the adapter's activity.
     */
    inner class MyOrderGoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var tvTitle: TextView? = null
        var tvPrice: TextView? = null
        var tvPriceUnit: TextView? = null
        var tvCount: EditText? = null
        var tvSmallTotal: TextView? = null
        var iv_goods: ImageView? = null

        /**
         * Each view is looked up once per holder. Because of the as? casts, a view that is missing
         * or of the wrong type leaves its field null, and the ?. calls then skip it.
         */
        init {

            tvTitle = view.find(R.id.goods_name) as? TextView
            tvPrice = view.find(R.id.tv_price) as? TextView
            tvPriceUnit = view.find(R.id.tv_price_unit) as? TextView
            tvCount = view.find(R.id.et_count) as? EditText
            tvSmallTotal = view.find(R.id.tv_pay_price) as? TextView
            iv_goods = view.find(R.id.iv_goods) as? ImageView
            view.find(R.id.bt_remove).setOnClickListener { onRemove() }
            view.find(R.id.iv_add).setOnClickListener { onAdd() }
            view.find(R.id.iv_sub).setOnClickListener { onSub() }
            view.find(R.id.iv_price_add).setOnClickListener { onPriceAdd() }
            view.find(R.id.iv_price_sub).setOnClickListener { onPriceSub() }

            // Typed price becomes the pay price; blank input counts as 0
            tvPrice?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Clearing the field is read as "0", so an empty price sets goodsPayPrice to
                    // 0.0 and the subtotal to 0.00.
                    val toString = if (s == null || s.isBlank()) "0" else s?.toString()
                    val newPrice = toString?.toDouble()
                    val goodsBean = itemView.tag as GoodsSpecialBean
                    goodsBean.goodsPayPrice = newPrice!!
                    tvSmallTotal?.text = String.format("小计：￥%.2f", goodsBean.count * goodsBean.goodsPayPrice)
                    activity.setTotal()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })

            // Typed count updates the bean; blank input counts as 0
            tvCount?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Same blank-to-zero rule for the count: an empty field sets count to 0.
                    val toString = if (s == null || s.isBlank()) "0" else s?.toString()
                    val newCount = toString?.toInt()
                    val goodsBean = itemView.tag as GoodsSpecialBean
                    goodsBean.count = newCount!!
                    tvSmallTotal?.text = String.format("小计：￥%.2f", goodsBean.count * goodsBean.goodsPayPrice)
                    activity.setTotal()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        }

        fun onRemove() {
            val goodsBean = itemView.tag as GoodsSpecialBean
            activity.deleteCartGoods(goodsBean)
        }

        fun onAdd() {
            val goodsBean = itemView.tag as GoodsSpecialBean
            // The count is capped at 9999; for example, 9999 + 1 gives 10000, which is set back to
            // 9999.
            goodsBean.count = goodsBean.count + 1
            if (goodsBean.count > 9999) {
                goodsBean.count = 9999
            }
            activity.setTotal()
            tvSmallTotal?.text = String.format("小计：￥%.2f", goodsBean.count * goodsBean.goodsSpecialPrice)
            tvSmallTotal?.text = String.format("小计：￥%.2f", goodsBean.count * goodsBean.goodsPayPrice)
            // Writing the count text also fires the count watcher, which parses the same value,
            // redraws the subtotal and calls setTotal again.
            tvCount?.setText(goodsBean.count.toString())
        }

        fun onSub() {
            val goodsBean = itemView.tag as GoodsSpecialBean
            // The minus button never takes the count below 1, though typing can still set it to 0.
            if (goodsBean.count > 1) {
                goodsBean.count = goodsBean.count - 1
                activity.setTotal()
                tvSmallTotal?.text = String.format("小计：￥%.2f", goodsBean.count * goodsBean.goodsPayPrice)
                tvCount?.setText(goodsBean.count.toString())
            }
        }

        fun onPriceAdd() {
            val goodsBean = itemView.tag as GoodsSpecialBean
            // goodsAmount is kept equal to count × pay price; for example, count 2 at 10 becomes
            // 11, so the amount is 22.0.
            goodsBean.goodsPayPrice = goodsBean.goodsPayPrice + 1

            tvPrice?.text = "" + goodsBean.goodsPayPrice
            tvSmallTotal?.text = String.format("小计：￥%.2f", goodsBean.count * goodsBean.goodsPayPrice)
            goodsBean.goodsAmount = goodsBean.count * goodsBean.goodsPayPrice
            activity.setTotal()
        }

        fun onPriceSub() {
            val goodsBean = itemView.tag as GoodsSpecialBean
            // Nothing happens at or below zero. Otherwise the price is decremented and clamped, so
            // 0.5 becomes -0.5 and then 0.0.
            if (goodsBean.goodsPayPrice <= 0) {
                return
            }
            goodsBean.goodsPayPrice = goodsBean.goodsPayPrice - 1
            if (goodsBean.goodsPayPrice < 0) {
                goodsBean.goodsPayPrice = 0.0
            }

            // Writing the price text fires the price watcher, which parses it back into
            // goodsPayPrice and calls setTotal once more.
            tvPrice?.text = "" + goodsBean.goodsPayPrice
            tvSmallTotal?.text = String.format("小计：￥%.2f", goodsBean.count * goodsBean.goodsPayPrice)
            goodsBean.goodsAmount = goodsBean.count * goodsBean.goodsPayPrice
            activity.setTotal()
        }

    }
}
