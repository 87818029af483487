/*
 * Shows an editable list of GoodsBean items for DeliveryChangeGoodsAddActivity. Each row has
 * separate quantity fields for package units and base units, plus/minus buttons, a subtotal and
 * optional bag, promotion and special-storage tags. Each bound bean is stored in the row's
 * itemView tag, and every click handler and text watcher reads it back from there, so edits write
 * straight into the dataList entries. Any quantity change updates baseUnitNum or packUnitNum,
 * recomputes goodsTotalAmount and goodsNum, refreshes the row subtotal and asks the activity to
 * recompute its total through setTotal. The button handlers also call setText on the quantity
 * field, which fires that field's watcher and runs the same update again.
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

import java.util.ArrayList

import org.jetbrains.anko.onClick

/**
 * Keeps the owning activity so row handlers can call setTotal and deleteCartGoods on it.
 */
class DeliveryChangeGoodsAddAdapter(val activity: DeliveryChangeGoodsAddActivity) : RecyclerView.Adapter<DeliveryChangeGoodsAddAdapter.MyOrderGoodsViewHolder>() {
    /**
     * Row edits change the beans in this list in place, so the caller sees the new quantities
     * without any callback carrying them.
     */
    var dataList: ArrayList<GoodsBean> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyOrderGoodsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_item_delivery_change_order_goods, parent, false)
        TypefaceHelper.typeface(view)
        return MyOrderGoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyOrderGoodsViewHolder, position: Int) {
        val goodsBean = dataList[position]
        // The tag must be set before the setText calls below. Those calls fire the row's text
        // watchers, which read the bean from the tag, so setting it later would write the new
        // row's counts into the previously bound bean.
        holder.itemView.tag = goodsBean
        holder.tvTitle?.text = goodsBean.goodsSubtitle
        val tCount = goodsBean.packUnitNum.toString()
        // Text is only replaced when it differs, because setText fires afterTextChanged, which
        // rewrites the bean and calls activity.setTotal on every bind.
        if (!tCount.equals(holder.tvPackageCount?.text)) {
            holder.tvPackageCount?.setText(goodsBean.packUnitNum.toString())
        }
        val pCount = goodsBean.baseUnitNum.toString()
        if (!pCount.equals(holder.tvCount?.text)) {
            holder.tvCount?.setText(goodsBean.baseUnitNum.toString())
        }

        // The image URL is the service host with the bean's relative goodsImage path appended.
        ImageLoader.getInstance().displayImage(URLConstant.ServiceHost + goodsBean.goodsImage, holder.iv_goods)

        // Each tag flag is mapped to VISIBLE or GONE explicitly, so a recycled row never keeps a
        // tag from the bean it showed before.
        if (goodsBean.bag) {
            holder.itemView.findViewById<TextView>(R.id.tv_bag).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_bag).visibility = View.GONE
        }
        if (goodsBean.havePromotionPolicy) {
            holder.itemView.findViewById<TextView>(R.id.tv_cuxiao).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_cuxiao).visibility = View.GONE
        }

        if (goodsBean.specialStorage) {
            holder.itemView.findViewById<TextView>(R.id.tv_laohuo).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_laohuo).visibility = View.GONE
        }

        holder.tvPackageUnit?.text = goodsBean.packingUnit
        holder.tvBaseUnit?.text = goodsBean.baseUnit

        // Same formula as calculatePrice(), so the subtotal does not jump after the first edit.
        holder.tvSmallTotal?.text = String.format("小计：￥%.2f", goodsBean.packUnitNum * goodsBean.goodsPackingUnitPrice + goodsBean.baseUnitNum * goodsBean.goodsBaseUnitPrice)
        holder.tvPrice?.text = String.format("￥%.2f / %s", goodsBean.goodsStorePrice, goodsBean.unit)

        holder.itemView.findViewById<TextView>(R.id.tv_specialPrice).visibility = View.GONE
        // hidePrice hides both the unit price and the subtotal, while the quantity fields and
        // buttons stay usable.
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
     * Inner class so the handlers can reach the adapter's activity. Views are looked up once, and
     * the safe casts leave a field null if the found view is not of the expected type.
     */
    inner class MyOrderGoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvTitle: TextView? = view.find(R.id.tv_title) as? TextView
        var tvPrice: TextView? = view.find(R.id.tv_price) as? TextView
        var tvCount: EditText? = view.find(R.id.tv_count) as? EditText
        var tvPackageCount: EditText? = view.find(R.id.tv_package_count) as? EditText
        var tvSmallTotal: TextView? = view.find(R.id.tv_small_total) as? TextView
        var tvPackageUnit: TextView? = view.find(R.id.tv_packageUnit) as? TextView
        var tvBaseUnit: TextView? = view.find(R.id.tv_baseUnit) as? TextView
        var iv_goods: ImageView? = view.find(R.id.iv_goods) as? ImageView

        init {
            view.find(R.id.bt_remove).setOnClickListener { onRemove() }
            view.find(R.id.iv_goods_add).setOnClickListener { onAdd() }
            view.find(R.id.iv_goods_sub).setOnClickListener { onSub() }
            view.find(R.id.iv_goods_package_add).setOnClickListener { onPackageAdd() }
            view.find(R.id.iv_goods_package_sub).setOnClickListener { onPackageSub() }


            // Tapping the bag tag and tapping the special-price tag both call showBagGoods with
            // the row's bean. The special-price tap does nothing while the price is hidden.
            view.findViewById<TextView>(R.id.tv_bag).onClick {
                val activity = itemView.context as DeliveryChangeGoodsAddActivity
                activity.showBagGoods(view.tag as GoodsBean)
            }

            view.findViewById<TextView>(R.id.tv_specialPrice).onClick {
                var goodsBean = view.tag as GoodsBean
                if (!goodsBean.hidePrice) {
                    val activity = itemView.context as DeliveryChangeGoodsAddActivity
                    activity.showBagGoods(goodsBean)
                }
            }
            // Passes the promotion text, or an empty string when it is null.
            view.findViewById<TextView>(R.id.tv_cuxiao).onClick {
                val activity = itemView.context as DeliveryChangeGoodsAddActivity
                activity.showCuxiaoInfo((view.tag as GoodsBean).promotionPolicyStr.orEmpty())
            }


            tvCount?.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Blank input counts as 0, so clearing the field sets the count to zero
                    // instead of keeping the old value.
                    val strCount = if (s.isNullOrBlank()) "0" else s.toString()

                    val intCount = strCount.toInt()
                    val goodsBean = itemView.tag as GoodsBean
                    goodsBean.baseUnitNum = intCount
                    goodsBean.goodsTotalAmount = calculatePrice()
                    // goodsNum is the plain sum of both counts. For example, 2 packages and 3 base
                    // units give 5; package units are not converted into base units.
                    goodsBean.goodsNum = goodsBean.baseUnitNum + goodsBean.packUnitNum

                    tvSmallTotal?.text = String.format("小计：￥%.2f", calculatePrice())

                    // setTotal runs after the bean is updated, so the activity's total includes
                    // this edit.
                    activity.setTotal()
                }
            })

            tvPackageCount?.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Same steps as the base-unit watcher, applied to packUnitNum.
                override fun afterTextChanged(s: Editable?) {
                    val strCount = if (s.isNullOrBlank()) "0" else s.toString()

                    val intCount = strCount.toInt()
                    val goodsBean = itemView.tag as GoodsBean
                    goodsBean.packUnitNum = intCount
                    goodsBean.goodsTotalAmount = calculatePrice()
                    goodsBean.goodsNum = goodsBean.baseUnitNum + goodsBean.packUnitNum

                    tvSmallTotal?.text = String.format("小计：￥%.2f", calculatePrice())

                    activity.setTotal()
                }
            })
        }

        /**
         * Removal is handed to the activity; this method does not change dataList itself.
         */
        fun onRemove() {
            val goodsBean = itemView.tag as GoodsBean
            activity.deleteCartGoods(goodsBean)
        }

        /**
         * 增加商品
         */
        fun onAdd() {
            val goodsBean = itemView.tag as GoodsBean
            // Adds one and caps the count at 9999. Tapping at 9999 leaves the count unchanged but
            // still refreshes the totals.
            goodsBean.baseUnitNum += 1
            if (goodsBean.baseUnitNum > 9999) {
                goodsBean.baseUnitNum = 9999
            }

            // This setTotal call comes before goodsTotalAmount is refreshed a few lines below. The
            // setText that follows fires the watcher, which updates the bean and calls setTotal
            // again with the new amount.
            activity.setTotal()
            tvSmallTotal?.text = String.format("小计：￥%.2f", calculatePrice())
            tvCount?.setText(goodsBean.baseUnitNum.toString())
            goodsBean.goodsTotalAmount = calculatePrice()
            goodsBean.goodsNum = goodsBean.baseUnitNum + goodsBean.packUnitNum
        }

        /**
         * 减少商品
         */
        fun onSub() {
            val goodsBean = itemView.tag as GoodsBean
            // At zero the method returns before touching the totals or the field, so this button
            // never takes the count below zero.
            if (goodsBean.baseUnitNum > 0) {
                goodsBean.baseUnitNum -= 1
            } else {
                return
            }

            activity.setTotal()
            tvSmallTotal?.text = String.format("小计：￥%.2f", calculatePrice())
            tvCount?.setText(goodsBean.baseUnitNum.toString())
            goodsBean.goodsTotalAmount = calculatePrice()
            goodsBean.goodsNum = goodsBean.baseUnitNum + goodsBean.packUnitNum
        }

        fun calculatePrice(): Double {
            val goodsBean = itemView.tag as GoodsBean
            // Example: 2 packages at 30.0 plus 3 base units at 2.5 give 60.0 + 7.5 = 67.5, shown
            // as 小计：￥67.50. goodsStorePrice only feeds the displayed unit price and plays no part
            // in this sum.
            return (goodsBean.packUnitNum * goodsBean.goodsPackingUnitPrice) + (goodsBean.baseUnitNum * goodsBean.goodsBaseUnitPrice)
        }

        /**
         * 加套
         */
        fun onPackageAdd() {
            // Mirrors onAdd for packUnitNum, with the same 9999 cap and the same double update
            // through the watcher.
            val goodsBean = itemView.tag as GoodsBean
            goodsBean.packUnitNum += 1

            if (goodsBean.packUnitNum > 9999) {
                goodsBean.packUnitNum = 9999
            }

            activity.setTotal()
            tvSmallTotal?.text = String.format("小计：￥%.2f", calculatePrice())
            tvPackageCount?.setText(goodsBean.packUnitNum.toString())
            goodsBean.goodsTotalAmount = calculatePrice()
            goodsBean.goodsNum = goodsBean.baseUnitNum + goodsBean.packUnitNum
        }

        /**
         * 减套
         */
        fun onPackageSub() {
            // Mirrors onSub for packUnitNum and returns early at zero.
            val goodsBean = itemView.tag as GoodsBean
            if (goodsBean.packUnitNum > 0) {
                goodsBean.packUnitNum -= 1
            } else {
                return
            }

            // As in the other buttons, the total is requested before the bean's amount is updated.
            // The watcher that the setText call below fires then updates the amount and requests
            // the total again.
            activity.setTotal()

            tvSmallTotal?.text = String.format("小计：￥%.2f", calculatePrice())
            tvPackageCount?.setText(goodsBean.packUnitNum.toString())
            goodsBean.goodsTotalAmount = calculatePrice()
            goodsBean.goodsNum = goodsBean.baseUnitNum + goodsBean.packUnitNum
        }
    }
}
