/*
 * Shows a customer's goods, putting a check mark on those that already have sales or stock
 * reports, and opens InventoryActivity for a tapped item. Binding writes the SalesBean into the
 * row view's tag, and the holder's click listener reads it back from there. The caller sets
 * strategyType and dataList; nothing in this adapter calls notify after they change.
 */
package com.dordanix.yuerduo.activity.dataCollection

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
import java.io.Serializable
import org.jetbrains.anko.onClick

class GoodsListAdapter() : RecyclerView.Adapter<GoodsListAdapter.GoodListItemHolder>() {
    var strategyType: String? = null
    var dataList = ArrayList<SalesBean>()

    override fun getItemViewType(position: Int): Int {
        // Each position gets its own view type, so RecyclerView only reuses a holder for the same
        // position.
        return position
    }

    override fun getItemCount(): Int {
        return dataList.size
    }


    override fun onBindViewHolder(holder: GoodListItemHolder, position: Int) {
        val itemView = holder.itemView
        val goodsBean = dataList[position]
        // With strategyType "1" only the name with its package unit is set, and tv_unitInfo is
        // left untouched.
        if ("1" == strategyType) {
            itemView.findViewById<TextView>(R.id.tv_goodsName).text = goodsBean.goodsName+"("+goodsBean.packageUnit+")"
        } else {
            // Goods of type "2" show only the name and hide the unit line.
            if (goodsBean.type == "2") {
                itemView.findViewById<TextView>(R.id.tv_goodsName).text = goodsBean.goodsName
                itemView.findViewById<TextView>(R.id.tv_unitInfo).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tv_goodsName).text = goodsBean.goodsName+"("+goodsBean.packageUnit+")"
                if (goodsBean.salesReportList.size > 0 || goodsBean.stockReportList.size > 0) {
                    itemView.findViewById<TextView>(R.id.tv_unitInfo).visibility = View.VISIBLE
                    // Counts and units are joined with no separator, e.g. packageUnitNums 2,
                    // packageUnit "box", baseUnitNums 3 and baseUnit "pc" give "2box3pc".
                    itemView.findViewById<TextView>(R.id.tv_unitInfo).text = "${goodsBean.packageUnitNums}${goodsBean.packageUnit}${goodsBean.baseUnitNums}${goodsBean.baseUnit}"
                } else {
                    itemView.findViewById<TextView>(R.id.tv_unitInfo).visibility = View.GONE
                }
            }
        }

        // The mark shows whenever either report list has an entry, under every strategyType.
        if (goodsBean.salesReportList.size > 0 || goodsBean.stockReportList.size > 0) {
            itemView.findViewById<ImageView>(R.id.iv_ok).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.iv_ok).visibility = View.GONE
        }

        // Read back by GoodListItemHolder's click listener to know which goods were tapped.
        holder.itemView.tag = goodsBean
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodListItemHolder? {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.layout_sales_goods_list_item, parent, false)
        // Applies the helper's typeface to the inflated row before it is wrapped in a holder.
        TypefaceHelper.typeface(inflate)
        return GoodListItemHolder(inflate)
    }

    class GoodListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // Takes the bean from the tag set in onBindViewHolder and starts InventoryActivity for
            // a result with request code 1001.
            itemView.onClick {
                val goodsBean = itemView.tag as SalesBean;
                val intent = Intent(itemView.context, InventoryActivity::class.java)
                intent.putExtra("salesBean", goodsBean as Serializable)
                (itemView.context as? Activity)?.startActivityForResult(intent, 1001)
            }
        }

    }
}
