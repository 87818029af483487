/*
 * Binds CheckReportSalesBean items to rows that show the name, the base unit and a check icon, and
 * hides the layout's price and tag views. Each row's tag holds the bean it currently shows. A row
 * click flips that bean's checked flag in place, so the state lives in the beans and the activity
 * reads it from them. The activity replaces dataList and calls notifyDataSetChanged itself.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.CheckReportSalesBean
import com.norbsoft.typefacehelper.TypefaceHelper

import org.jetbrains.anko.onClick

class SalesGoodsListAdapter : RecyclerView.Adapter<SalesGoodsListAdapter.GoodListItemHolder>(){
    /**
     * Replaced by the activity with either its full list or a filtered one; beans are shared, not
     * copied.
     */
    var dataList : List<CheckReportSalesBean> = ArrayList()

    override fun onBindViewHolder(holder: GoodListItemHolder, position: Int) {
        var holderV = holder.itemView

        val goodsBean = dataList.get(position)

        holderV.findViewById<TextView>(R.id.tv_goodsName).text = goodsBean.goodsName
        holderV.findViewById<TextView>(R.id.tv_currenctUnit).text = goodsBean.baseUnit
        if (goodsBean.checked) {
            holderV.findViewById<ImageView>(R.id.checkbox).setImageResource(
                    R.drawable.icon_choice)
        }else {
            holderV.findViewById<ImageView>(R.id.checkbox).setImageResource(
                    R.drawable.icon_choice_no)
        }

        // These views of the row layout are set GONE on every bind and never shown again here.
        holderV.findViewById<TextView>(R.id.tv_bag).visibility = View.GONE
        holderV.findViewById<TextView>(R.id.tv_specialPrice).visibility = View.GONE
        holderV.findViewById<TextView>(R.id.tv_cuxiao).visibility = View.GONE
        holderV.findViewById<TextView>(R.id.tv_laohuo).visibility = View.GONE
        holderV.findViewById<TextView>(R.id.tv_goodsPrice).visibility = View.GONE

        // Set on each bind so a recycled holder's click acts on the bean it now displays.
        holder.itemView.tag = goodsBean
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodListItemHolder? {
        var inflate = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_item_goods_choose,
                parent, false)
        // Applied once per inflated row, not on each bind.
        TypefaceHelper.typeface(inflate)
        return GoodListItemHolder(inflate)
    }

    inner class GoodListItemHolder(itemView : View) : RecyclerView.ViewHolder(itemView){
        init {
            // The listener is registered once per holder and reads the tag at click time, not at
            // creation.
            itemView.onClick {
                val bean = itemView.tag as CheckReportSalesBean
                bean.checked = !bean.checked
                // Redraws every row so the flipped bean's icon updates wherever it is shown.
                this@SalesGoodsListAdapter.notifyDataSetChanged()
            }
        }
    }
}
