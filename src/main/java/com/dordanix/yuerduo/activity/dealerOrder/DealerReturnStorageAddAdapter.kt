/*
 * Shows the goods being returned to storage as editable rows, one row per bean in dataList. Each
 * row holds a package-unit count and a base-unit count, which change through plus and minus
 * buttons or by typing. onBindViewHolder stores the bean as the row view's tag. Every handler in
 * the holder reads the bean back from that tag, writes the new count into it and calls setTotal on
 * the owning activity. Removal is passed to the activity's deleteCartGoods, and this class only
 * ever reads dataList.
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
import com.dordanix.yuerduo.bean.DealerReturnStorageGoodsBean
import com.dordanix.yuerduo.extention.find
import com.norbsoft.typefacehelper.TypefaceHelper

/**
 * The activity reference is the only channel back to the screen: count edits go to setTotal and
 * removals to deleteCartGoods.
 */
class DealerReturnStorageAddAdapter(internal val activity: DealerReturnStorageAddActivity) : RecyclerView.Adapter<DealerReturnStorageAddAdapter.MyOrderGoodsViewHolder>() {
    /**
     * 内部类 订单商品信息Holder
     */
    inner class MyOrderGoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvTitle: TextView? = null
        var tvPrice: TextView? = null
        var tvCount: EditText? = null
        var tvBaseCount: EditText? = null
        var tvSmallTotal: TextView? = null
        var tvPackageUnit: TextView? = null
        var tvBaseUnit: TextView? = null
        var iv_goods: ImageView? = null
        var llPackageGoods: LinearLayout? = null

        /**
         * Views are looked up once per holder, and listeners are attached once here rather than on
         * each bind. A recycled holder may show a different bean later, so every listener reads
         * the current bean from itemView.tag when it fires instead of keeping one.
         */
        init {
            tvTitle = view.find(R.id.tv_title) as? TextView
            tvPrice = view.find(R.id.tv_price) as? TextView
            tvCount = view.find(R.id.tv_count) as? EditText
            tvBaseCount = view.find(R.id.tv_base_count) as? EditText
            tvSmallTotal = view.find(R.id.tv_small_total) as? TextView
            tvPackageUnit = view.find(R.id.tv_packageUnit) as? TextView
            tvBaseUnit = view.find(R.id.tv_baseUnit) as? TextView
            iv_goods = view.find(R.id.iv_goods) as? ImageView
            llPackageGoods = view.find(R.id.ll_package_goods) as? LinearLayout
            view.find(R.id.bt_remove).setOnClickListener { onRemove() }
            view.find(R.id.iv_goods_add).setOnClickListener { onAdd() }
            view.find(R.id.iv_goods_sub).setOnClickListener { onSub() }
            tvCount?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // Blank input counts as 0, so clearing the field sets packUnitNum to 0 and
                    // still refreshes the total.
                    val numStr: String = if (s.isNullOrBlank()) "0" else s.toString()
                    val intNum = Integer.valueOf(numStr)
                    val dealerOrderGoodsBean = itemView.tag as DealerReturnStorageGoodsBean
                    dealerOrderGoodsBean.packUnitNum = intNum
                    activity?.setTotal()
                }
            })
            view.find(R.id.iv_base_goods_add).setOnClickListener { onBaseAdd() }
            view.find(R.id.iv_base_goods_sub).setOnClickListener { onBaseSub() }
            tvBaseCount?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // Same handling as the package count: blank becomes 0, and the result is
                    // written to baseUnitNum.
                    val numStr: String = if (s.isNullOrBlank()) "0" else s.toString()
                    val intNum = Integer.valueOf(numStr)
                    val dealerOrderGoodsBean = itemView.tag as DealerReturnStorageGoodsBean
                    dealerOrderGoodsBean.baseUnitNum = intNum
                    activity?.setTotal()
                }
            })

        }

        //移除点击
        fun onRemove() {
            // The bound bean is handed to the activity; this adapter does not remove it from
            // dataList or notify itself.
            val dealerOrderGoodsBean = itemView.tag as DealerReturnStorageGoodsBean
            activity?.deleteCartGoods(dealerOrderGoodsBean)
        }

        //商品数量+
        fun onAdd() {
            val dealerOrderGoodsBean = itemView.tag as DealerReturnStorageGoodsBean
            dealerOrderGoodsBean!!.packUnitNum = dealerOrderGoodsBean!!.packUnitNum + 1
            // Caps at 9999: for example, 9999 + 1 = 10000 is written back as 9999. Only the button
            // path is capped here.
            if (dealerOrderGoodsBean!!.packUnitNum > 9999) {
                dealerOrderGoodsBean!!.packUnitNum = 9999
            }
            //刷新主界面的总金额文字
            activity?.setTotal()
            // setText fires the tvCount watcher, which writes the same value into the bean again
            // and calls setTotal a second time.
            tvCount?.setText(dealerOrderGoodsBean!!.packUnitNum.toString())
        }

        //商品数量-
        fun onSub() {
            val dealerOrderGoodsBean = itemView.tag as DealerReturnStorageGoodsBean
            // At 0 the tap does nothing: the bean, the total and the text are all left unchanged,
            // so the buttons never take the count below 0.
            if (dealerOrderGoodsBean!!.packUnitNum > 0) {
                dealerOrderGoodsBean!!.packUnitNum = dealerOrderGoodsBean!!.packUnitNum - 1
                //刷新主界面的总金额文字
                activity?.setTotal()
                tvCount?.setText(dealerOrderGoodsBean!!.packUnitNum.toString())
            }
        }

        //小瓶数量+
        fun onBaseAdd() {
            val dealerOrderGoodsBean = itemView.tag as DealerReturnStorageGoodsBean
            dealerOrderGoodsBean!!.baseUnitNum = dealerOrderGoodsBean!!.baseUnitNum + 1
            // Same 9999 cap as the package count, applied to the base-unit count.
            if (dealerOrderGoodsBean!!.baseUnitNum > 9999) {
                dealerOrderGoodsBean!!.baseUnitNum = 9999
            }
            //刷新主界面的总金额文字
            activity?.setTotal()
            // Also fires the tvBaseCount watcher, which repeats the write and the setTotal call.
            tvBaseCount?.setText(dealerOrderGoodsBean!!.baseUnitNum.toString())
        }

        //小瓶数量-
        fun onBaseSub() {
            val dealerOrderGoodsBean = itemView.tag as DealerReturnStorageGoodsBean
            // A tap at 0 is ignored, so the base-unit count never goes below 0 through this
            // button.
            if (dealerOrderGoodsBean!!.baseUnitNum > 0) {
                dealerOrderGoodsBean!!.baseUnitNum = dealerOrderGoodsBean!!.baseUnitNum - 1
                //刷新主界面的总金额文字
                activity?.setTotal()
                tvBaseCount?.setText(dealerOrderGoodsBean!!.baseUnitNum.toString())
            }
        }
    }

    //数据集合
    var dataList: ArrayList<DealerReturnStorageGoodsBean> = ArrayList()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyOrderGoodsViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself. The typeface is
        // applied to the whole row tree once per created view, not on each bind.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_item_dealer_send_order_goods, parent, false)
        //设置字体
        TypefaceHelper.typeface(view)
        return MyOrderGoodsViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyOrderGoodsViewHolder, position: Int) {
        val p = dataList.get(position)
        // The tag is set before the setText calls below. Those calls fire the row's watchers,
        // which must read this bean rather than the one previously bound to a recycled view.
        holder.itemView.tag = p
        val tvTitle = holder.tvTitle
        tvTitle?.setText(p.goodsname)
        // The watcher fires here and writes the same count back into p, then calls setTotal once
        // per field on every bind.
        holder.tvCount?.setText(p.packUnitNum.toString())
        holder.tvBaseCount?.setText(p.baseUnitNum.toString())

        (holder.itemView.find(R.id.tv_bag) as TextView).visibility = View.GONE
        (holder.itemView.find(R.id.tv_cuxiao) as TextView).visibility = View.GONE
        (holder.itemView.find(R.id.tv_laohuo) as TextView).visibility = View.GONE
        (holder.itemView.find(R.id.tv_specialPrice) as TextView).visibility = View.GONE

        // These views are hidden on every bind, so a recycled row never shows them.
        holder.tvPrice?.visibility = View.GONE
        holder.tvSmallTotal?.visibility = View.GONE

        holder.tvPackageUnit?.text = p.packUnit
        holder.tvBaseUnit?.text = p.baseUnit

        //套装商品隐藏数量控件
        if(p.goodsType == 2){
            // Rows with goodsType 2 hide the whole count block. The else branch is needed because
            // a recycled view keeps its earlier visibility.
            holder.llPackageGoods?.visibility = View.GONE
        } else {
            holder.llPackageGoods?.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

}
