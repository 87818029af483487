/*
 * Shows the goods lines of one order in a RecyclerView, with an edit mode that reveals per-row
 * quantity controls and resizes the list to match. Each bound row stores its GoodsBean in the item
 * view's tag, which the holder's minus, plus and text listeners read back. Those listeners change
 * the bean's num, realNum and totalPrice in place, refresh the row subtotal, and then ask
 * OrderDetailActivity to recalculate its prices. setEditable sets the mode that onBindViewHolder
 * reads for every row it binds.
 */
package com.dordanix.yuerduo.activity.order

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.support.v7.widget.RecyclerView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.GoodsBean
import com.dordanix.yuerduo.bean.OrderBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.util.UIUtils
import com.norbsoft.typefacehelper.TypefaceHelper
import com.nostra13.universalimageloader.core.ImageLoader

import org.jetbrains.anko.onClick

class OrderDetailsAdapter : RecyclerView.Adapter<OrderDetailsAdapter.MyViewHolder> {

    private val activity: OrderDetailActivity
    private val recyclerView: RecyclerView

    var dataList: List<GoodsBean> = mutableListOf()
    var orderBean: OrderBean? = null
    var type: Int = 0

    /**
     * Read by onBindViewHolder to show or hide each row's edit layout; only setEditable changes
     * it.
     */
    private var isEditable = false

    fun isEditable(): Boolean {
        return isEditable
    }

    fun setEditable(editable: Boolean) {
        isEditable = editable
        // The count comes from orderBean's goods list rather than dataList, and a missing order or
        // list gives a height of 0.
        val goodsCount = orderBean?.orderGoodsList?.size
        // Rows are taller in edit mode, so three goods being edited give three times 141 dp,
        // converted to pixels.
        val itemHeightPx = if (editable) UIUtils.dip2px(activity, 141f) else UIUtils.dip2px(activity, 111f)
        val layoutParams = recyclerView.layoutParams
        layoutParams.height = (goodsCount ?: 0) * itemHeightPx
        recyclerView.layoutParams = layoutParams
        // Rebinds every row so the edit layout visibility follows the new mode.
        notifyDataSetChanged()
    }


    constructor(activity: OrderDetailActivity, orderBean: OrderBean?, recyclerView: RecyclerView, type: Int) {
        this.activity = activity
        this.orderBean = orderBean
        this.recyclerView = recyclerView
        this.type = type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.layout_order_details_list_item, parent, false)
        TypefaceHelper.typeface(inflate)
        val holder = MyViewHolder(inflate)
        return holder
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val goodsBean = this.dataList[position]
        // The holder listeners find the bean through this tag, so it must be set before any click
        // or text change.
        holder.itemView.tag = goodsBean

        var itemView = holder.itemView
        var goodsNum = goodsBean.goodsNum
        val orderState = orderBean?.orderState ?: -1
        // For order states 24 to 40 the row shows realNum instead of goodsNum, and totalPrice is
        // recomputed from it.
        if (orderState in 24..40) {
            goodsNum = goodsBean.realNum
            goodsBean.totalPrice = goodsNum.toDouble() * goodsBean.goodsPrice
        }
        // num is the value the minus, plus and text listeners start from.
        goodsBean.num = goodsNum
        itemView.findViewById<TextView>(R.id.tv_goodsName)?.text = goodsBean.goodsName
        // Setting the text fires the holder's TextWatcher, so binding a row also copies num into
        // realNum and triggers the activity's price recalculation.
        itemView.findViewById<EditText>(R.id.tv_count)?.setText(goodsNum.toString())
        itemView.findViewById<TextView>(R.id.tv_price_total)?.text = "小计：￥${"%.2f".format(goodsNum.toDouble() * goodsBean.goodsPrice)}"
        itemView.findViewById<TextView>(R.id.tv_price)?.text = "单价：${"￥%.2f".format(goodsBean.goodsPrice)}"
        itemView.findViewById<TextView>(R.id.tv_number_total)?.text = "购买数量：$goodsNum"
        ImageLoader.getInstance()
                .displayImage(URLConstant.ServiceHost + goodsBean.goodsImage,
                        itemView.findViewById<ImageView>(R.id.iv_goods_icon))
        if (isEditable) {
            itemView.findViewById<LinearLayout>(R.id.layout_edit_order)?.visibility = View.VISIBLE
        } else {
            itemView.findViewById<LinearLayout>(R.id.layout_edit_order)?.visibility = View.GONE
        }

    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class MyViewHolder : RecyclerView.ViewHolder {
        constructor(itemView: View) : super(itemView) {
            itemView.findViewById<ImageView>(R.id.iv_goods_sub).onClick {
                onSubGoods()
            }
            itemView.findViewById<ImageView>(R.id.iv_goods_add).onClick {
                onAddGoods()
            }
            itemView.findViewById<EditText>(R.id.tv_count)?.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Blank input counts as 0.
                    val num = if (s == null || s.isBlank()) {
                        "0"
                    } else {
                        s.toString()
                    }
                    val realNum = num.toInt()
                    val goodsBean = itemView.tag as GoodsBean
                    goodsBean.num = realNum
                    setGoodsRealNum(this@MyViewHolder, goodsBean)

                }
            })
        }


        /**
         * Copies num into realNum, sets totalPrice to num times goodsPrice, refreshes the row
         * subtotal, then calls calcPrice and resetTotalPrice, so the activity runs after this bean
         * already holds the new values.
         */
        fun setGoodsRealNum(holder: MyViewHolder, goodsBean: GoodsBean) {

            goodsBean.realNum = goodsBean.num
            goodsBean.totalPrice = goodsBean.num.toDouble() * goodsBean.goodsPrice

            // 更新小计
            holder.itemView.findViewById<TextView>(R.id.tv_price_total)?.text = "小计：￥${"%.2f".format(goodsBean.totalPrice)}"
            activity.calcPrice()
            activity.resetTotalPrice()
        }

        /**
         * 减少商品数量
         */
        fun onSubGoods() {
            val goodsBean = itemView.tag as GoodsBean
            // The count never goes below zero, and at zero the minus button does nothing.
            if (goodsBean.num > 0) {
                goodsBean.num--
                setGoodsRealNum(this, goodsBean)
                // This setText fires the TextWatcher, so setGoodsRealNum runs a second time with
                // the same num.
                itemView.findViewById<EditText>(R.id.tv_count)?.setText(goodsBean.num.toString())
            }
        }

        /**
         * 添加商品数量
         */
        fun onAddGoods() {
            val goodsBean = itemView.tag as GoodsBean
            // A count of 9999 becomes 10000 here and is then clamped back to 9999.
            goodsBean.num++
            if (goodsBean.num > 9999)
                goodsBean.num = 9999
            setGoodsRealNum(this, goodsBean)
            itemView.findViewById<EditText>(R.id.tv_count)?.setText(goodsBean.num.toString())

        }

    }

}
