/*
 * Displays the goods of a prize order in a RecyclerView owned by PrizeOrderDetailActivity, one row
 * per GoodsBean in dataList. Binding stores each bean in its row's tag and shows its quantity,
 * with edit controls only while isEditable is set. The minus button, plus button or a typed count
 * writes back to the bean's num, realNum and totalPrice, then asks the activity to recompute via
 * calcPrice followed by resetTotalPrice. Setting isEditable also resizes the list to a fixed
 * per-row height.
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
import android.widget.LinearLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.GoodsBean
import com.dordanix.yuerduo.bean.OrderBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.util.UIUtils
import com.norbsoft.typefacehelper.TypefaceHelper
import com.nostra13.universalimageloader.core.ImageLoader

import java.util.ArrayList

import org.jetbrains.anko.onClick

class PrizeOrderDetailsAdapter(private val activity: PrizeOrderDetailActivity, var orderBean: OrderBean?, private val recyclerView: RecyclerView,var type:Int) : RecyclerView.Adapter<PrizeOrderDetailsAdapter.MyViewHolder>() {

    var dataList: List<GoodsBean> = ArrayList()

    /**
     * Setting this changes the RecyclerView height to row height times the order's goods count:
     * 111dp per row, or 141dp with the edit controls shown. For example, 3 goods while editing
     * gives 423dp converted to px. The count comes from orderBean.orderGoodsList, not dataList,
     * and a null orderBean gives height 0.
     */
    var isEditable = false
        set(edit) {
            field = edit
            val goodCnt = orderBean?.orderGoodsList?.size ?: 0
            var height=UIUtils.dip2px(this.activity,111f)
            if(edit)
                height=UIUtils.dip2px(this.activity,141f)
            val lp = recyclerView.layoutParams
            lp.height = height * goodCnt
            recyclerView.layoutParams = lp
            notifyDataSetChanged()
        }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val context=parent.context
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.layout_order_details_list_item, parent, false)
        TypefaceHelper.typeface(view)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val entity = dataList[position]

        holder.run {
            itemView.run {
                // The tag must be set before the count text below, because setText fires the
                // TextWatcher, which reads this tag.
                tag=entity
                var num = entity.goodsNum
                val state = orderBean?.orderState ?: -1
                //订单状态在24到40之间时显示商品的实际数量
                if(state in 24..40){
                    num = entity.realNum
                    entity.totalPrice = entity.goodsPrice * num
                }
                entity.num=num
                //设置商品的名字
                findViewById<TextView>(R.id.tv_goodsName)?.setText(entity.goodsName)
                //设置商品的数量
                findViewById<EditText>(R.id.tv_count)?.setText(num.toString())
                //隐藏商品的总价
                findViewById<TextView>(R.id.tv_price_total).visibility=View.GONE
                //设置商品的规格
                findViewById<TextView>(R.id.tv_price)?.setText(entity.specInfo)

                findViewById<TextView>(R.id.tv_number_total)?.text="兑奖数量："+num

                //设置图片
                ImageLoader.getInstance().displayImage(URLConstant.ServiceHost+entity.goodsImage, findViewById<ImageView>(R.id.iv_goods_icon))

                if (isEditable) {
                    findViewById<LinearLayout>(R.id.layout_edit_order)?.run {
                        visibility=View.VISIBLE
                    }
                } else {
                    findViewById<LinearLayout>(R.id.layout_edit_order)?.run {
                        visibility=View.GONE
                    }
                }



            }
        }

    }

    override fun getItemCount(): Int {
        return dataList.size
    }


    /**
     * Click and text listeners are attached once per holder and find the current bean through
     * itemView.tag, so they follow rebinding to other positions.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {

            itemView.run {
                findViewById<ImageView>(R.id.iv_goods_sub).onClick {
                    onSubGoods()
                }
                findViewById<ImageView>(R.id.iv_goods_add).onClick {
                    onAddGoods()
                }

                findViewById<EditText>(R.id.tv_count)?.addTextChangedListener(object :TextWatcher{
                    override fun afterTextChanged(s: Editable?) {
                        // An empty or blank field counts as quantity 0.
                        val numStr=if(s==null||s.isBlank()) "0" else s.toString()
                        val n=numStr.toInt()
                        val g=itemView.tag as GoodsBean
                        g.num=n
                        setGoodsRealNum(this@MyViewHolder,g)
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }
                })
            }

        }

        /**
         * Copies num into realNum and recomputes the subtotal. The subtotal text is updated even
         * though binding hides that view. The activity totals are then refreshed in this order.
         */
        fun setGoodsRealNum(holder: MyViewHolder, entity: GoodsBean){
            entity.realNum = entity.num
            entity.totalPrice = entity.goodsPrice * entity.num
            holder.itemView.findViewById<TextView>(R.id.tv_price_total)?.text=String.format("小计：￥%.2f",entity.totalPrice)
            activity.calcPrice()
            activity.resetTotalPrice()
        }

        fun onSubGoods(){
            val entity = itemView.tag as GoodsBean
            // Stops at zero, so the quantity never goes negative from this button.
            if (entity.num > 0) {
                entity.num = entity.num - 1
                setGoodsRealNum(this,entity)

                // Setting the text fires the watcher again, which repeats setGoodsRealNum with the
                // same value.
                itemView.findViewById<EditText>(R.id.tv_count)?.setText(entity.num.toString())
            }
        }

        fun onAddGoods(){
            val entity = itemView.tag as GoodsBean
            entity.num = entity.num + 1
            // Caps the quantity at 9999, so tapping at 9999 leaves it unchanged.
            if(entity.num>9999) entity.num=9999
            setGoodsRealNum(this,entity)
            //设置商品数量
            itemView.findViewById<EditText>(R.id.tv_count)?.setText(entity.num.toString())

        }

    }

}
