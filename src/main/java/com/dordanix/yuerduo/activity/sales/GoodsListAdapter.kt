/*
 * Shows SalesBean goods in layout_sales_goods_list_item rows and opens the matching entry screen
 * on click. When strategyType is "1" (inventory), names show package and base units, and a click
 * starts InventoryActivity with request code 1001. Any other value starts SalesReportActivity with
 * 1000. Each bind stores the bean in the row's tag, and the click listener reads that tag back, so
 * a click always uses the row's current item.
 */
package com.dordanix.yuerduo.activity.sales

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.inventory.InventoryActivity
import com.dordanix.yuerduo.bean.SalesBean
import com.norbsoft.typefacehelper.TypefaceHelper
import org.jetbrains.anko.onClick
import java.io.Serializable

/**
 * 盘点上报适配器
 */
class GoodsListAdapter : RecyclerView.Adapter<GoodsListAdapter.GoodListItemHolder>() {

    /**
     * Checked against "1" on every bind and every click. Set it before binding so the labels and
     * click targets agree.
     */
    var strategyType: String? = null
    var dataList: MutableList<SalesBean> = mutableListOf()
    override fun onBindViewHolder(holder: GoodListItemHolder, position: Int) {
        val itemView = holder.itemView
        val salesBean = dataList[position]
        // With strategy "1", goodsName A, packageUnit box and baseUnit bottle give
        // "A(box,bottle)". Otherwise a type "2" item shows only the name, and other types add just
        // the package unit.
        if ("1" == strategyType) {
            itemView.findViewById<TextView>(R.id.tv_goodsName).text = salesBean.goodsName + "(" + salesBean.packageUnit + "," + salesBean.baseUnit + ")"
        } else {
            if ("2" == salesBean.type) {
                itemView.findViewById<TextView>(R.id.tv_goodsName).text=salesBean.goodsName
            } else {
                itemView.findViewById<TextView>(R.id.tv_goodsName).text = salesBean.goodsName + "(" +  salesBean.packageUnit+ ")"
            }
        }

        // The check mark shows once either report list has an entry. Both branches set visibility
        // so that recycled rows are reset.
        if (salesBean.salesReportList.size > 0 || salesBean.stockReportList.size > 0) {
            itemView.findViewById<ImageView>(R.id.iv_ok).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.iv_ok).visibility = View.GONE
        }

        // GoodListItemHolder's click listener reads this tag back and casts it to SalesBean.
        holder.itemView.setTag(salesBean)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodListItemHolder? {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_sales_goods_list_item, parent, false)
        // The typeface is applied once per inflated row, not on every bind.
        TypefaceHelper.typeface(itemView)
        return GoodListItemHolder(itemView)
    }

    inner class GoodListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // The two request codes tell the inventory screen apart from the sales-report screen
            // in results sent to the hosting activity.
            itemView.onClick {
                if ("1" == strategyType) {
                    val salesBean = itemView.tag as SalesBean
                    val intent = Intent(itemView.context, InventoryActivity::class.java)
                    intent.putExtra("salesBean", salesBean as Serializable)
                    (itemView.context as? Activity)?.startActivityForResult(intent, 1001)
                } else {
                    val salesBean = itemView.tag as SalesBean
                    val intent = Intent(itemView.context, SalesReportActivity::class.java)
                    intent.putExtra("salesBean", salesBean as Serializable)
                    (itemView.context as? Activity)?.startActivityForResult(intent, 1000)
                }
            }
        }
    }
}
