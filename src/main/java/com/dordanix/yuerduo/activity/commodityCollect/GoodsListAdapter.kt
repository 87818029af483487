/*
 * Shows SalesBean items as rows, each labeled with its name and maybe its package unit, with a
 * check icon when the item already has sales or stock report entries. Binding stores each row's
 * bean in the view tag. The holder's click handler reads that tag and opens ReportActivity with
 * request 1001 when strategyType is "1", or SaleReportActivity with request 1000 otherwise.
 * Callers must fill dataList and set strategyType before rows bind.
 */
package com.dordanix.yuerduo.activity.commodityCollect

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.SalesBean
import com.norbsoft.typefacehelper.TypefaceHelper
import org.jetbrains.anko.onClick

class GoodsListAdapter : RecyclerView.Adapter<GoodsListAdapter.GoodListItemHolder>() {

    /**
     * Nothing here calls a notify method, so whoever changes this list must refresh the adapter.
     */
    var dataList: ArrayList<SalesBean> = arrayListOf()
    /**
     * Only "1" is matched, and any other value, null included, takes the else branches in both
     * binding and clicks.
     */
    var strategyType:String? = null

    override fun onBindViewHolder(holder: GoodListItemHolder, position: Int) {
        val itemView = holder.itemView
        val goodsBean = dataList[position]
        // With strategy "1", goodsName "Milk" and packageUnit "box" give "Milk(box)" for any type,
        // and otherwise type "2" shows just "Milk".
        if("1"==strategyType){
            itemView.findViewById<TextView>(R.id.tv_goodsName).text = goodsBean.goodsName + "(" + goodsBean.packageUnit + ")"
        }else{
            if (goodsBean.type == "2") {
                itemView.findViewById<TextView>(R.id.tv_goodsName).text = goodsBean.goodsName
            } else {
                itemView.findViewById<TextView>(R.id.tv_goodsName).text = goodsBean.goodsName + "(" + goodsBean.packageUnit + ")"
            }
        }
        // Setting GONE in the else branch also clears the icon on recycled rows.
        if(goodsBean.salesReportList.size>0 || goodsBean.stockReportList.size>0 ){
           itemView.findViewById<ImageView>(R.id.iv_ok).visibility= View.VISIBLE
        }else{
            itemView.findViewById<ImageView>(R.id.iv_ok).visibility= View.GONE
        }
        // The click handler reads the bean back from this tag, so every bind must refresh it.
        holder.itemView.tag = goodsBean
    }


    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodListItemHolder? {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.layout_sales_goods_list_item, parent, false)
        TypefaceHelper.typeface(inflate)
        return GoodListItemHolder(inflate)
    }

    inner class GoodListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
           // The listener is set once per holder but reads the tag at click time, so it follows
           // rebinding.
           itemView.onClick {
               if("1"==strategyType){
                   val bean= itemView.tag as SalesBean
                   // The request code tells the host which screen returned, and nothing starts if
                   // the context is not an Activity.
                   val intent= Intent(itemView.context,ReportActivity::class.java)
                   intent.putExtra("salesBean", bean)
                   (itemView.context as? Activity)?.startActivityForResult(intent,1001)
               }else{
                   val bean= itemView.tag as SalesBean
                   val intent= Intent(itemView.context,SaleReportActivity::class.java)
                   intent.putExtra("salesBean", bean)
                   intent.putExtra("dataList",dataList)
                   (itemView.context as? Activity)?.startActivityForResult(intent,1000)
               }

           }
        }
    }
}
