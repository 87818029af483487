/*
 * Shows a list of goods as rows with two editable quantities (packing units and base units), a
 * unit price and a subtotal. onBindViewHolder copies a GoodsBean into the row and stores it as the
 * row's tag. The holder's buttons and text watchers read that tag, write the changed quantity back
 * into the bean, redraw the subtotal and call activity.setTotal(). Removing a row is handed to
 * activity.deleteCartGoods. The tag must be set before any listener fires, because every listener
 * reads the bean from it.
 */
package com.dordanix.yuerduo.activity.reportDamage

import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.GoodsBean
import com.dordanix.yuerduo.extention.find
import com.norbsoft.typefacehelper.TypefaceHelper

/**
 * activity receives the setTotal and deleteCartGoods callbacks from every row.
 */
class ReportDamageOrderAddAdapter(private val  activity: ReportDamageOrderAddActivity) : RecyclerView.Adapter<ReportDamageOrderAddAdapter.MyOrderGoodsViewHolder>() {

    /**
     * Backing list: positions index into it, and getItemCount reports its size.
     */
    var dataList = ArrayList<GoodsBean>()

    /**
     * Read only during binding, so changing it affects rows as they are rebound.
     */
    var isSaleMan = false

    override fun onBindViewHolder(holder: MyOrderGoodsViewHolder, position: Int) {
        val data = dataList[position]

        // Set first because the holder's listeners find the bean through the tag. A recycled
        // holder gets the new bean here.
        holder.itemView.tag =data

        holder.tvTitle?.setText(data.goodsName)
        // setText fires the row's TextWatcher, which writes back to the bean and calls
        // activity.setTotal(). The text is only replaced when it differs, so those callbacks are
        // skipped when nothing changed.
        if (data.packingUnitNum.toString() != holder.tvCount?.text?.toString()){
            holder.tvCount?.setText(data.packingUnitNum.toString())
        }
        if (data.baseUnitNum.toString() != holder.tvBaseCount?.text?.toString()){
            holder.tvBaseCount?.setText(data.baseUnitNum.toString())
        }

        holder.tvSmallTotal?.let {
            // Example: 2 packing units at 12.0 plus 3 base units at 2.5 gives 24.0 + 7.5 = 31.5,
            // shown as "小计：￥31.50".
            val amount =  (data.baseUnitNum.times(data.goodsBaseUnitPrice)) + (data.packingUnitNum.times(data.goodsPackingUnitPrice))
            val smallTotal = "小计：￥%.2f".format(amount)
            it.text = smallTotal
        }

        holder.tvPrice?.let {
            // Shows the packing-unit price, e.g. 12.0 becomes "￥12.00 / " followed by packingUnit.
            it.text = "￥%.2f / %s".format( data.goodsPackingUnitPrice,data.packingUnit)
        }

        // Every bind resets the bean's price and unit to the base-unit values.
        data.price = data.goodsBaseUnitPrice
        data.unit = data.baseUnit
        // hidePrice hides the price and the subtotal together.
        if (data.hidePrice){
            holder.tvPrice?.visibility = View.GONE
            holder.tvSmallTotal?.visibility = View.GONE
        }else{
            holder.tvPrice?.visibility = View.VISIBLE
            holder.tvSmallTotal?.visibility = View.VISIBLE
        }

        if(isSaleMan){
            holder.linSelectPriceUnit?.visibility = View.GONE
        }else{
            holder.linSelectPriceUnit?.visibility = View.VISIBLE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyOrderGoodsViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_item_report_damage_order_goods, parent, false)
        // Applied once per created row view, not on each bind.
        TypefaceHelper.typeface(inflate)
        return MyOrderGoodsViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return dataList.count()
    }


    /**
     * inner so that listeners can reach the adapter's activity.
     */
    inner class MyOrderGoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle: TextView? = null
        var tvPrice: TextView? = null
        var tvCount: EditText? = null
        var tvBaseCount: EditText? = null
        var tvPackageUnit: TextView? = null
        var tvBaseUnit: TextView? = null
        var tvSmallTotal: TextView? = null
        var linSelectPriceUnit: LinearLayout? = null

        init {
            // as? gives null when the view has another type, which is why these fields are
            // nullable and used with ?.
            tvTitle = itemView.find<View>(R.id.tv_title) as? TextView
            tvPrice = itemView.find<View>(R.id.tv_price) as? TextView
            tvCount = itemView.find<View>(R.id.tv_count) as? EditText
            tvBaseCount = itemView.find<View>(R.id.tv_base_count) as? EditText
            tvPackageUnit = itemView.find<View>(R.id.tv_packageUnit) as? TextView
            tvBaseUnit = itemView.find<View>(R.id.tv_baseUnit) as? TextView
            tvSmallTotal = itemView.find<View>(R.id.tv_small_total) as? TextView
            linSelectPriceUnit = itemView.find<View>(R.id.lin_select_price_unit) as? LinearLayout

            // Listeners are set once per holder and act on whichever bean is in the tag when
            // clicked.
            itemView.find<View>(R.id.bt_remove).setOnClickListener {
                onRemove()
            }
            itemView.find<View>(R.id.iv_add).setOnClickListener {
                onAdd()
            }
            itemView.find<View>(R.id.iv_sub).setOnClickListener {
                onSub()
            }
            itemView.find<View>(R.id.iv_base_goods_add).setOnClickListener {
                onBaseAdd()
            }
            itemView.find<View>(R.id.iv_base_goods_sub).setOnClickListener {
                onBaseSub()
            }

            tvCount?.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // Empty or blank text counts as 0.
                    val goodsNum :Int = if(s==null|| s.isBlank()) 0 else s.toString().toInt()
                    val data = itemView.tag as GoodsBean
                    data.packingUnitNum = goodsNum
                    tvSmallTotal?.let {
                        val smallTotal = "小计：￥%.2f".format(calculatePrice())
                        it.text = smallTotal
                    }
                    // Called after the bean is updated, so the activity's total uses the new
                    // count.
                    activity.setTotal()

                }

            });

            tvBaseCount?.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // Same handling as the packing count, applied to baseUnitNum.
                    val goodsNum :Int = if(s==null|| s.isBlank()) 0 else s.toString().toInt()
                    val data = itemView.tag as GoodsBean
                    data.baseUnitNum = goodsNum
                    tvSmallTotal?.let {
                        val smallTotal = "小计：￥%.2f".format(calculatePrice())
                        it.text = smallTotal
                    }

                    activity.setTotal()
                }
            })

        }

        /**
         * Only passes the bean on; the activity updates the list.
         */
        fun onRemove(){
            val data = itemView.tag as GoodsBean
            activity.deleteCartGoods(data)
        }

        /**
         * Same formula as the subtotal in onBindViewHolder, using the current tag bean.
         */
        fun calculatePrice():Double{
            val data = itemView.tag as GoodsBean
            return  (data.packingUnitNum.times( data.goodsPackingUnitPrice)) + (data.baseUnitNum.times(data.goodsBaseUnitPrice))

        }


        /**
         * Adds one packing unit, capped at 9999 (9999 stays 9999). The final setText fires the
         * watcher, which stores the same value again and calls setTotal a second time.
         */
        fun onAdd(){
            val data = itemView.tag as GoodsBean
            data.packingUnitNum =  data.packingUnitNum.plus(1);
            if (data.packingUnitNum > 9999) {
                data.packingUnitNum = 9999
            }
            activity.setTotal()
            tvSmallTotal?.let {
                val smallTotal = "小计：￥%.2f".format(calculatePrice())
                it.text = smallTotal
            }
            tvCount?.setText(data.packingUnitNum.toString())

        }

        /**
         * Does nothing at 0, so the buttons never make the count negative.
         */
        fun onSub(){
            val data = itemView.tag as GoodsBean
            if (data.packingUnitNum > 0) {
                data.packingUnitNum = data.packingUnitNum  - 1
                activity.setTotal()

                tvSmallTotal?.let {
                    val smallTotal = "小计：￥%.2f".format(calculatePrice())
                    it.text = smallTotal
                }
                tvCount?.setText(data.packingUnitNum.toString())
            }

        }

        /**
         * Base-unit version of onAdd, with the same 9999 cap and the same second watcher callback.
         */
        fun onBaseAdd(){

            val data = itemView.tag as GoodsBean
            data.baseUnitNum = data.baseUnitNum + 1
            if (data.baseUnitNum > 9999) {
                data.baseUnitNum = 9999
            }
            activity.setTotal()
            tvSmallTotal?.let {
                val smallTotal = "小计：￥%.2f".format(calculatePrice())
                it.text = smallTotal
            }
            tvBaseCount?.setText(data.baseUnitNum.toString())
        }

        /**
         * Base-unit version of onSub; it stops at 0.
         */
        fun onBaseSub(){
            val data = itemView.tag as GoodsBean
            if (data.baseUnitNum > 0) {
                data.baseUnitNum = data.baseUnitNum - 1
                activity.setTotal()
                tvSmallTotal?.let {
                    val smallTotal = "小计：￥%.2f".format(calculatePrice())
                    it.text = smallTotal
                }
                tvBaseCount?.setText(data.baseUnitNum.toString())
            }
        }


    }

}
