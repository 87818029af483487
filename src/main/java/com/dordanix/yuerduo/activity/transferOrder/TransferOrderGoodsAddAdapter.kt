/*
 * Shows the goods picked for a transfer order as list rows, each with editable counts in a base
 * unit and a packing unit, plus/minus buttons and a remove button. onBindViewHolder stores the
 * row's GoodsBean in itemView.tag, and every handler in the holder reads the bean back from that
 * tag, so the tag must be set before any count text is written. Each count change writes into the
 * bean, recomputes its amount and total count, and calls activity.setTotal() so the
 * TransferAddActivity can refresh its totals. Removal is handed to activity.deleteCartGoods.
 */
package com.dordanix.yuerduo.activity.transferOrder

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.support.v7.widget.RecyclerView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.GoodsBean
import com.dordanix.yuerduo.extention.find
import com.dordanix.yuerduo.util.UIUtils
import com.norbsoft.typefacehelper.TypefaceHelper

class TransferOrderGoodsAddAdapter(val activity: TransferAddActivity) : RecyclerView.Adapter<TransferOrderGoodsAddAdapter.MyOrderGoodsViewHolder>() {

    /**
     * Rows shown in order; the activity fills this list and the adapter reads it only by position.
     */
    var dataList = ArrayList<GoodsBean>()
    /**
     * When true, the in-price line shows zero instead of the bean's inPrice.
     */
    var freePrice: Boolean = false
    /**
     * When true, rows hide the price block and shrink their bottom area.
     */
    var isSaleMan = false


    /**
     * Looks up its views once; the casts are safe casts, so a layout without one of these ids
     * leaves that field null and the calls on it are skipped.
     */
    inner class MyOrderGoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvTitle = view.find<View>(R.id.tv_goods_title) as? TextView
        var tvPriceOut = view.find<View>(R.id.tv_goods_price_out) as? TextView
        var tvPriceIn = view.find<View>(R.id.tv_goods_price_in) as? TextView
        var tvCount = view.find<View>(R.id.tv_count) as? EditText
        var linear_price = view.find<View>(R.id.linear_price) as? LinearLayout
        var relativeLayout = view.find<View>(R.id.inner_bottom) as? RelativeLayout
        var tvPackageCount = view.find<View>(R.id.tv_package_count) as? EditText
        var tvPackageUnit = view.find<View>(R.id.tv_packageUnit) as? TextView
        var tvBaseUnit = view.find<View>(R.id.tv_baseUnit) as? TextView
        init {
            view.find<View>(R.id.bt_remove).setOnClickListener {
                onRemove()
            }
            view.find<View>(R.id.iv_goods_base_add).setOnClickListener {
                onAdd()
            }
            view.find<View>(R.id.iv_goods_base_sub).setOnClickListener {
                onSub()
            }
            view.find<View>(R.id.iv_goods_package_add).setOnClickListener { onPackageAdd() }
            view.find<View>(R.id.iv_goods_package_sub).setOnClickListener { onPackageSub() }
            // Typing in the base-unit box writes straight into the bound bean, so typed values and
            // button presses follow the same update steps.
            tvCount?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(editable: Editable?) {
                    // An empty or blank box counts as 0, so clearing the field sets the count to
                    // zero rather than keeping the old value.
                    val string = if (editable == null || editable.isBlank()) "0" else editable.toString()
                    val num = string.toInt()
                    // The bean comes from the tag and not from a captured field, because the
                    // holder is reused for other rows.
                    val goodsBean = itemView.tag as GoodsBean
                    goodsBean.baseUnitNum = num
                    goodsBean.goodsTotalAmount = calculatePrice()
                    // goodsNum is the plain sum of both counts, e.g. 3 base plus 2 packs gives 5.
                    goodsBean.goodsNum = goodsBean.baseUnitNum + goodsBean.packUnitNum
                    activity.setTotal()

                }
            })
            // Same steps as the base-unit watcher, but for packUnitNum.
            tvPackageCount?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(editable: Editable?) {
                    val string = if (editable == null || editable.isBlank()) "0" else editable.toString()
                    val num = string.toInt()
                    val goodsBean = itemView.tag as GoodsBean
                    goodsBean.packUnitNum = num
                    goodsBean.goodsTotalAmount = calculatePrice()
                    goodsBean.goodsNum = goodsBean.baseUnitNum + goodsBean.packUnitNum
                    activity.setTotal()

                }
            })
        }

        /**
         * The holder does not change dataList itself; the activity removes the goods.
         */
        fun onRemove() {
            val goodsBean = itemView.tag as GoodsBean
            activity.deleteCartGoods(goodsBean)
        }

        //基本单位增加
        fun onAdd() {
            val goodsBean = itemView.tag as GoodsBean
            // The count is capped at 9999: from 9999 the increment gives 10000, which is clamped
            // back to 9999.
            goodsBean.baseUnitNum++
            if (goodsBean.baseUnitNum > 9999) {
                goodsBean.baseUnitNum = 9999
            }
            activity.setTotal()
            // setText fires the base-unit watcher, which recomputes the amount and calls setTotal
            // again with the new count.
            tvCount?.setText(goodsBean.baseUnitNum.toString())
            goodsBean.goodsTotalAmount = calculatePrice()
            goodsBean.goodsNum = goodsBean.baseUnitNum + goodsBean.packUnitNum


        }

        //基本单位减少
        fun onSub() {
            val goodsBean = itemView.tag as GoodsBean
            // Decrement stops at zero, and nothing is updated when the count is already 0.
            if (goodsBean.baseUnitNum > 0) {
                goodsBean.baseUnitNum--
                activity.setTotal()
                tvCount?.setText(goodsBean.baseUnitNum.toString())
                goodsBean.goodsTotalAmount = calculatePrice()
                goodsBean.goodsNum = goodsBean.baseUnitNum + goodsBean.packUnitNum

            }
        }

        /**
         * Amount is packs times packing price plus base units times base price, e.g. 2 × 30.0 + 3
         * × 5.0 = 75.0.
         */
        fun calculatePrice(): Double {
            val goodsBean = itemView.tag as GoodsBean

            return goodsBean.packUnitNum * goodsBean.goodsPackingUnitPrice +
                    goodsBean.baseUnitNum * goodsBean.goodsBaseUnitPrice
        }

        //包装数量增加
        fun onPackageAdd() {
            // Mirrors onAdd for the packing unit, with the same 9999 cap.
            val goodsBean = itemView.tag as GoodsBean
            goodsBean.packUnitNum++
            if (goodsBean.packUnitNum > 9999) {
                goodsBean.packUnitNum = 9999
            }
            activity.setTotal()
            // This also fires the package-count watcher, which repeats the amount update and
            // setTotal.
            tvPackageCount?.setText(goodsBean.packUnitNum.toString())
            goodsBean.goodsTotalAmount = calculatePrice()
            goodsBean.goodsNum = goodsBean.baseUnitNum + goodsBean.packUnitNum


        }

        //包装数量减少
        fun onPackageSub(){
            val goodsBean = itemView.tag as GoodsBean
            // Mirrors onSub for the packing unit, floored at zero.
            if(goodsBean.packUnitNum > 0){
                goodsBean.packUnitNum--
                activity.setTotal()
                tvPackageCount?.setText(goodsBean.packUnitNum.toString())
                goodsBean.goodsTotalAmount = calculatePrice()
                goodsBean.goodsNum = goodsBean.baseUnitNum + goodsBean.packUnitNum


            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyOrderGoodsViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_item_transfer_order_goods, parent, false)
        // Applies the helper's typeface to the inflated row before the holder looks up its views.
        TypefaceHelper.typeface(inflate)
        return MyOrderGoodsViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: MyOrderGoodsViewHolder, position: Int) {
        val goodsBean = dataList[position]
        // The tag is set before the setText calls below, because those calls fire the watchers,
        // which read the tag.
        holder.itemView.tag = goodsBean
        holder.tvTitle?.text = goodsBean.goodsSubtitle
        // Text is rewritten only when it differs, so rebinding an unchanged row does not fire the
        // watcher and call setTotal.
        if (goodsBean.packUnitNum.toString() != holder.tvPackageCount?.text?.toString()) {
            holder.tvPackageCount?.setText(goodsBean.packUnitNum.toString())
        }
        if (goodsBean.baseUnitNum.toString() != holder.tvCount?.text?.toString()) {
            holder.tvCount?.setText(goodsBean.baseUnitNum.toString())
        }
        if (goodsBean.bag) {
            holder.itemView.find<TextView>(R.id.tv_bag).visibility = View.VISIBLE
        } else {
            holder.itemView.find<TextView>(R.id.tv_bag).visibility = View.GONE
        }

        if (goodsBean.havePromotionPolicy) {
            holder.itemView.find<TextView>(R.id.tv_cuxiao).visibility = View.VISIBLE
        } else {
            holder.itemView.find<TextView>(R.id.tv_cuxiao).visibility = View.GONE
        }
        if (goodsBean.specialStorage) {
            holder.itemView.find<TextView>(R.id.tv_laohuo).visibility = View.VISIBLE
        } else {
            holder.itemView.find<TextView>(R.id.tv_laohuo).visibility = View.GONE
        }
        // For a sales user the bottom area is set to 80dp high and prices are hidden; the other
        // branch only makes prices visible again.
        if (isSaleMan) {
            holder.relativeLayout?.layoutParams?.height = UIUtils.dip2px(activity, 80f)
            holder.linear_price?.visibility = View.GONE
        }else{
            holder.linear_price?.visibility = View.VISIBLE
        }
        // A missing or zero in-price takes the out-price, and this change is stored in the bean
        // itself.
        if (goodsBean.inPrice <= 0) {
            goodsBean.inPrice = goodsBean.outPrice
        }

        // Price text uses two decimals and the base unit, e.g. 12.5 and "box" give "￥12.50 / box".
        holder.tvPriceOut?.text = "￥%.2f / %s".format(goodsBean.outPrice, goodsBean.baseUnit)

        if (freePrice) {
            holder.tvPriceIn?.text = "￥ 0 / " + goodsBean.baseUnit
        } else
            holder.tvPriceIn?.text = "￥%.2f / %s".format(goodsBean.inPrice, goodsBean.baseUnit)
        holder.tvPackageUnit?.text = goodsBean.packingUnit
        holder.tvBaseUnit?.text = goodsBean.baseUnit
        // The special-price label is hidden on every bind.
        holder.itemView.find<TextView>(R.id.tv_specialPrice).visibility = View.GONE

    }

    override fun getItemCount(): Int {
        return dataList.size
    }
}
