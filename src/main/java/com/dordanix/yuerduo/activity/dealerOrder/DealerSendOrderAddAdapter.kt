/*
 * Shows the goods picked for a dealer send order as editable rows, each with a package-unit count
 * and a base-unit count. Binding stores the row's DealerGoodsBean in itemView.tag and fills the
 * views from it. The holder's buttons and text watchers read that tag back, change the bean's
 * counts, redraw the row subtotal, store goodsAmount and ask the activity to recompute the order
 * total. The activity fills dataList and handles removal.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.DealerGoodsBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.find
import com.norbsoft.typefacehelper.TypefaceHelper
import com.nostra13.universalimageloader.core.ImageLoader

import java.util.ArrayList

class DealerSendOrderAddAdapter(private val activity: DealerSendOrderAddActivity):RecyclerView.Adapter<DealerSendOrderAddAdapter.MyOrderGoodsViewHolder>() {

    /**
     * Read by getItemCount and onBindViewHolder; the adapter never changes it itself, so whoever
     * replaces or edits it must also notify the adapter.
     */
    var dataList = ArrayList<DealerGoodsBean>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyOrderGoodsViewHolder {
        val inflaterItem = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_item_dealer_send_order_goods,parent,false)
        TypefaceHelper.typeface(inflaterItem)
        return MyOrderGoodsViewHolder(inflaterItem)
    }

    override fun onBindViewHolder(holder: MyOrderGoodsViewHolder, position: Int) {
        val cart = dataList.get(position)
        // The tag must be set before the setText calls below, because setText fires the holder's
        // text watchers, which write into whatever bean the tag holds; on a recycled holder they
        // would otherwise write into the previous row's bean.
        holder.itemView.tag = cart
        holder.tvTitle?.text = cart.goodsName
        val count = cart.packingUnitGoodsNum.toString()
        // Text is only replaced when it differs, so rebinding an unchanged row does not fire the
        // watcher and call activity.setTotal again.
        if (!count.equals(holder.tvCount?.text.toString())) {
            holder.tvCount?.setText(count)
        }
        if (cart.baseUnitGoodsNum.toString() != holder.tvBaseCount?.text.toString()) {
            holder.tvBaseCount?.setText(cart.baseUnitGoodsNum.toString())
        }
        // The image address is ServiceHost with goodsImage appended.
        ImageLoader.getInstance().displayImage(URLConstant.ServiceHost + cart.goodsImage,holder.iv_goods)

        //几个标签 捆绑、促销、老货
        if (cart.bag){
            holder.itemView.findViewById<TextView>(R.id.tv_bag).setVisibility(View.VISIBLE)
        }else{
            holder.itemView.findViewById<TextView>(R.id.tv_bag).setVisibility(View.GONE)
        }
        if (cart.havePromotionPolicy){
            holder.itemView.findViewById<TextView>(R.id.tv_cuxiao).setVisibility(View.VISIBLE)
        }else{
            holder.itemView.findViewById<TextView>(R.id.tv_cuxiao).setVisibility(View.GONE)
        }
        if (cart.specialStorage){
            holder.itemView.findViewById<TextView>(R.id.tv_laohuo).setVisibility(View.VISIBLE)
        }else{
            holder.itemView.findViewById<TextView>(R.id.tv_laohuo).setVisibility(View.GONE)
        }
        //小计
        holder.tvSmallTotal?.text = String.format("小计：￥%.2f",(cart.packingUnitGoodsNum*cart.packingNum+cart.baseUnitGoodsNum)*cart.goodsPrice)
        //单价
        holder.tvPrice?.text = String.format("￥%.2f / %s",cart.goodsPrice, cart.baseUnit)
        //特价图标
        holder.itemView.findViewById<TextView>(R.id.tv_specialPrice).setVisibility(View.GONE)
        // Both branches set visibility explicitly because recycled holders keep the state left by
        // an earlier row.
        if(cart.hidePrice){
            holder.tvPrice?.visibility = View.GONE
            holder.tvSmallTotal?.visibility = View.GONE
        }else{
            holder.tvPrice?.visibility = View.VISIBLE
            holder.tvSmallTotal?.visibility = View.VISIBLE
        }
        holder.tvPackageUnit?.text = cart.packingUnit    //包装
        holder.tvBaseUnit?.text = cart.baseUnit    //基本

        // For goodsType 2 the package-unit area is hidden, so only the base-unit count can be
        // changed on that row.
        if (cart.goodsType == 2){
            holder.llPackageGoods?.visibility = View.GONE
        }else{
            holder.llPackageGoods?.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * Fields are nullable because each view is cast with as?; a view of another type gives null
     * and the ?. calls on it do nothing.
     */
    inner class MyOrderGoodsViewHolder:RecyclerView.ViewHolder {
        var tvTitle: TextView? = null
        var tvPrice: TextView? = null
        var tvCount: EditText? = null
        var tvBaseCount:EditText? = null
        var tvSmallTotal: TextView? = null
        var tvPackageUnit: TextView? = null //包装单位
        var tvBaseUnit: TextView? = null //基础单位
        var iv_goods: ImageView? = null
        var llPackageGoods: LinearLayout? = null  //包买区
        constructor(view: View):super(view){
            this.tvTitle = view.find<View>(R.id.tv_title) as? TextView
            this.tvPrice = view.find<View>(R.id.tv_price) as? TextView
            this.tvCount = view.find<View>(R.id.tv_count) as? EditText
            this.tvBaseCount = view.find<View>(R.id.tv_base_count) as? EditText
            this.tvSmallTotal = view.find<View>(R.id.tv_small_total) as? TextView
            this.tvPackageUnit = view.find<View>(R.id.tv_packageUnit) as? TextView
            this.tvBaseUnit = view.find<View>(R.id.tv_baseUnit) as? TextView
            this.iv_goods = view.find<View>(R.id.iv_goods) as? ImageView
            this.llPackageGoods = view.find<View>(R.id.ll_package_goods) as? LinearLayout

            //删除按钮
            view.find<View>(R.id.bt_remove).setOnClickListener {
                onRemove()
            }
            //包买区
            view.find<View>(R.id.iv_goods_add).setOnClickListener {
                onAdd()
            }
            view.find<View>(R.id.iv_goods_sub).setOnClickListener {
                onSub()
            }
            tvCount?.addTextChangedListener(object :TextWatcher{
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Blank or empty text counts as 0, so clearing the field sets packingUnitGoodsNum
                // to 0 rather than leaving the old count; goodsAmount is updated before
                // activity.setTotal runs.
                override fun afterTextChanged(s: Editable?) {
                    var v = "0"
                    if (s != null && !s.isBlank()){
                        v = s.toString()
                    }
                    var vInt = v.toInt()
                    val cart = itemView.tag as DealerGoodsBean
                    cart.packingUnitGoodsNum = vInt
                    tvSmallTotal?.text = String.format("小计：￥%.2f",calculatePrice())
                    cart.goodsAmount = calculatePrice()
                    activity.setTotal()
                }
            })
            //基础区
            view.find<View>(R.id.iv_base_goods_add).setOnClickListener {
                onBaseAdd()
            }
            view.find<View>(R.id.iv_base_goods_sub).setOnClickListener {
                onBaseSub()
            }
            tvBaseCount?.addTextChangedListener(object :TextWatcher{
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Same steps as the package-unit watcher, but writes the text into
                // baseUnitGoodsNum and reads and writes tvBaseCount.
                override fun afterTextChanged(s: Editable?) {
                    var v = "0"
                    if (s != null && !s.isBlank()){
                        v = s.toString()
                    }
                    var vInt = v.toInt()
                    val cart = itemView.tag as DealerGoodsBean
                    cart.baseUnitGoodsNum = vInt
                    tvSmallTotal?.text = String.format("小计：￥%.2f",calculatePrice())
                    cart.goodsAmount = calculatePrice()
                    activity.setTotal()
                }
            })
        }

        /**
         * Only passes the bean to the activity; the adapter does not remove it from dataList
         * itself.
         */
        fun onRemove() {
            val cart = itemView.tag as DealerGoodsBean
            activity.deleteCartGoods(cart)
        }

        /**
         * Package units are converted to base units with packingNum, then priced; e.g. 2 packages
         * of 12 plus 3 singles at 1.5 give (24 + 3) × 1.5 = 40.5, shown as "小计：￥40.50".
         */
        fun calculatePrice(): Double {
            val cart = itemView.tag as DealerGoodsBean
            return cart.packingUnitGoodsNum * cart.packingNum*cart.goodsPrice + cart.baseUnitGoodsNum*cart.goodsPrice
        }

        /**
         * Counts are capped at 9999: from 9999 the increment gives 10000, which is set back to
         * 9999.
         */
        fun onAdd() {
            val cart = itemView.tag as DealerGoodsBean
            cart.packingUnitGoodsNum++
            if (cart.packingUnitGoodsNum > 9999) {
                cart.packingUnitGoodsNum = 9999
            }
            activity.setTotal()
            tvSmallTotal?.text = String.format("小计：￥%.2f",calculatePrice())
            // When the text changes, setText fires the package-unit watcher, which stores the
            // count, subtotal and goodsAmount again and calls setTotal a second time.
            tvCount?.setText(cart.packingUnitGoodsNum.toString())
            cart.goodsAmount = calculatePrice()
        }

        /**
         * At 0 nothing happens, so the count never goes negative and the total is not recomputed.
         */
        fun onSub() {
            val cart = itemView.tag as DealerGoodsBean
            if (cart.packingUnitGoodsNum > 0) {
                cart.packingUnitGoodsNum--
                activity.setTotal()
                tvSmallTotal?.text = String.format("小计：￥%.2f",calculatePrice())
                // When the text changes, as with onAdd this setText fires the watcher, which
                // repeats the subtotal, goodsAmount and setTotal updates.
                tvCount?.setText(cart.packingUnitGoodsNum.toString())
                cart.goodsAmount = calculatePrice()
            }
        }

        /**
         * Base-unit counterpart of onAdd with the same 9999 cap; setting tvBaseCount fires the
         * base-unit watcher.
         */
        fun onBaseAdd() {
            val cart = itemView.tag as DealerGoodsBean
            cart.baseUnitGoodsNum++
            if (cart.baseUnitGoodsNum > 9999) {
                cart.baseUnitGoodsNum = 9999
            }
            activity.setTotal()
            tvSmallTotal?.text = String.format("小计：￥%.2f",calculatePrice())
            tvBaseCount?.setText(cart.baseUnitGoodsNum.toString())
            cart.goodsAmount = calculatePrice()
        }

        /**
         * Base-unit counterpart of onSub: it does nothing at 0; otherwise it decrements, and
         * setting tvBaseCount fires the base-unit watcher.
         */
        fun onBaseSub() {
            val cart = itemView.tag as DealerGoodsBean
            if (cart.baseUnitGoodsNum > 0) {
                cart.baseUnitGoodsNum--
                activity.setTotal()
                tvSmallTotal?.text = String.format("小计：￥%.2f",calculatePrice())
                tvBaseCount?.setText(cart.baseUnitGoodsNum.toString())
                cart.goodsAmount = calculatePrice()
            }
        }
    }

}
