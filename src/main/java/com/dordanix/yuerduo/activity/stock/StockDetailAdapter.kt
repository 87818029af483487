/*
 * Binds each stock movement record to a row inflated from layout_list_item_stock_detail, with the
 * library typeface applied. Each row shows the operation text, a subtitle, a signed quantity and
 * the log time.
 */
package com.dordanix.yuerduo.activity.stock

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.StockDetailBean
import com.norbsoft.typefacehelper.TypefaceHelper

import org.jetbrains.anko.onClick

class StockDetailAdapter : CommonDataListAdapter<StockDetailBean, StockDetailAdapter.StockDetailViewHolder>() {
    override fun onBindViewHolder(holder: StockDetailViewHolder, dataList: MutableList<StockDetailBean>, position: Int) {
        val item = holder.itemView
        val stockDetailBean = dataList[position]
        holder.itemView?.setTag(item)
        val ctx = holder.itemView.context
        var countStr = ""
        // Both counts zero gives "无"; one non-zero count shows alone with its own unit; two
        // non-zero counts run pack then base with no separator, so pack 2 "box" and base 5 "pc"
        // gives "2box5pc".
        if (stockDetailBean.packUnitNum == 0 && stockDetailBean.baseUnitNum == 0) {
            countStr = "无"
        } else if (stockDetailBean.packUnitNum == 0 && stockDetailBean.baseUnitNum != 0) {
            countStr = "${stockDetailBean.baseUnitNum}${stockDetailBean.baseUnit}"
        } else if (stockDetailBean.packUnitNum != 0 && stockDetailBean.baseUnitNum == 0) {
            countStr = "${stockDetailBean.packUnitNum}${stockDetailBean.packUnit}"
        } else {
            countStr = "${stockDetailBean.packUnitNum}${stockDetailBean.packUnit}"
            countStr += "${stockDetailBean.baseUnitNum}${stockDetailBean.baseUnit}"
        }
        var titleSmall = ""
        // The order number is shown when it is non-null and non-empty; otherwise the operator is
        // shown.
        if (stockDetailBean.ordersn?.isNotEmpty() ?: false) {
            titleSmall = "单据编号：${stockDetailBean.ordersn}"
        } else {
            titleSmall = "操作人：${stockDetailBean.operator}"
        }
        holder.itemView?.findViewById<TextView>(R.id.tv_title)?.setText(stockDetailBean.operationStr)
        holder.itemView?.findViewById<TextView>(R.id.tv_title_small)?.setText(titleSmall)
        // Only plus == 1 gives "+"; any other value gives "-", and a zero record therefore reads
        // "-无".
        holder.itemView?.findViewById<TextView>(R.id.tv_count)?.setText(if (stockDetailBean.plus == 1) "+" + countStr else "-" + countStr)
        holder.itemView?.findViewById<TextView>(R.id.tv_date)?.setText(stockDetailBean.logtimeStr)
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): StockDetailViewHolder {
        val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.layout_list_item_stock_detail, parent, false)
        TypefaceHelper.typeface(itemView)
        return StockDetailViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class StockDetailViewHolder : RecyclerView.ViewHolder {
        constructor(itemView: View) : super(itemView) {
            itemView.onClick {

            }
        }
    }
}
