/*
 * Shows each DealerGoodsBean in dataList as a row with name, units, unit price and badge labels,
 * and lets the user toggle the bean's checked flag by tapping the row. onCreateViewHolder inflates
 * the row and applies the typeface helper. onBindViewHolder fills the views and stores the bean in
 * the row's tag, and the holder's click listener reads that tag back. Selection is held only in
 * each bean's checked field, and a tap on an in-stock row redraws the whole list.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.DealerGoodsBean
import com.norbsoft.typefacehelper.TypefaceHelper

import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class DealerSendOrderGoodsChooseListAdapter : RecyclerView.Adapter<DealerSendOrderGoodsChooseListAdapter.GoodChooseListItemHolder>() {
    //储存的数据
    var dataList : MutableList<DealerGoodsBean> = ArrayList()

    override fun onBindViewHolder(holder: GoodChooseListItemHolder, position: Int) {
        val itemView = holder.itemView
        val goodsBean = dataList[position]
        itemView.findViewById<TextView>(R.id.tv_goodsName).text=goodsBean.goodsName
        // Joins base and packing unit with a comma; a null packingUnit leaves the text ending in
        // the comma, e.g. "bottle,".
        itemView.findViewById<TextView>(R.id.tv_currenctUnit).text="${goodsBean.baseUnit},${goodsBean.packingUnit?:""}"
        if(goodsBean.checked){
            itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice)
        }else{
            itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice_no)
        }
        if(goodsBean.bag){
            itemView.findViewById<TextView>(R.id.tv_bag).visibility=View.VISIBLE
        }else{
            itemView.findViewById<TextView>(R.id.tv_bag).visibility=View.GONE
        }
        // A special price replaces the normal one and is formatted to two decimals, so 12.5
        // becomes ￥12.50; the special-price tag shows only when the item is not specialStorage.
        if(goodsBean.specialPrice){
            itemView.findViewById<TextView>(R.id.tv_goodsPrice).text="单价："+String.format("￥%.2f",goodsBean.goodsSpecialPrice)
            if (goodsBean.specialStorage){
                itemView.findViewById<TextView>(R.id.tv_specialPrice).visibility=View.GONE

            }else{
                itemView.findViewById<TextView>(R.id.tv_specialPrice).visibility=View.VISIBLE

            }
        }else{
            itemView.findViewById<TextView>(R.id.tv_goodsPrice).text="单价："+String.format("￥%.2f",goodsBean.goodsPrice)
            itemView.findViewById<TextView>(R.id.tv_specialPrice).visibility=View.GONE
        }
        // Out-of-stock rows get a different price colour and a hidden checkbox, and their price
        // text set above is overwritten with a fixed label, so this block must stay after the
        // price branches.
        if(goodsBean.lack){
            itemView.findViewById<TextView>(R.id.tv_goodsPrice).textColor  =ContextCompat.getColor(itemView.findViewById<TextView>(R.id.tv_goodsPrice).context,R.color.reward_text_out_date)
            itemView.findViewById<ImageView>(R.id.checkbox).visibility=View.INVISIBLE
            itemView.findViewById<TextView>(R.id.tv_goodsPrice).text="缺货"
        }else{
            itemView.findViewById<TextView>(R.id.tv_goodsPrice).textColor =ContextCompat.getColor(itemView.findViewById<TextView>(R.id.tv_goodsPrice).context,R.color.order_color)
            itemView.findViewById<ImageView>(R.id.checkbox).visibility=View.VISIBLE
        }

        if(goodsBean.havePromotionPolicy){
            itemView.findViewById<TextView>(R.id.tv_cuxiao).visibility=View.VISIBLE
        }else{
            itemView.findViewById<TextView>(R.id.tv_cuxiao).visibility=View.GONE
        }

        if(goodsBean.specialStorage){
            itemView.findViewById<TextView>(R.id.tv_laohuo).visibility=View.VISIBLE
        }else{
            itemView.findViewById<TextView>(R.id.tv_laohuo).visibility=View.GONE
        }
        // Runs after the block above: an out-of-stock row always shows its price view so the stock
        // label is seen even when hidePrice is set; otherwise hidePrice alone decides.
        if(goodsBean.lack){
            itemView.findViewById<ImageView>(R.id.checkbox).visibility=View.INVISIBLE
            itemView.findViewById<TextView>(R.id.tv_goodsPrice).visibility=View.VISIBLE
        }else{
            if(goodsBean.hidePrice){
                itemView.findViewById<TextView>(R.id.tv_goodsPrice).visibility=View.GONE
            }else{
                itemView.findViewById<TextView>(R.id.tv_goodsPrice).visibility=View.VISIBLE
            }
        }
        // The click listener in GoodChooseListItemHolder reads the bean back from this tag, so it
        // must be set on every bind.
        holder.itemView.tag=goodsBean

    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodChooseListItemHolder? {
        val contentView = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_item_goods_choose,parent,false)
        TypefaceHelper.typeface(contentView)
        return GoodChooseListItemHolder(contentView)
    }
    inner class GoodChooseListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Tapping toggles checked only for goods not marked lack, then redraws every row so
            // the checkbox icon follows the new state.
            itemView.onClick {
                val dataBean = itemView.tag as DealerGoodsBean
                if (!dataBean.lack){
                    val indexOf = dataList.indexOf(dataBean)
                    dataBean.checked=!dataBean.checked
                    notifyDataSetChanged()
                }
            }
        }
    }
}
