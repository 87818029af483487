/*
 * Binds each stock row with the goods name, spec info, an optional batch line and a total
 * quantity. A row click opens StockDetailActivity for that goods and batch. The click listener is
 * attached once per holder, when it is created. It reads the StockBean that binding last stored in
 * the row's tag, so recycled rows always open the bean they currently show.
 */
package com.dordanix.yuerduo.activity.stock

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.StockBean
import com.norbsoft.typefacehelper.TypefaceHelper

import org.jetbrains.anko.onClick

class StockListAdapter : CommonDataListAdapter<StockBean, StockListAdapter.StockViewHolder>() {
    override fun onBindViewHolder(holder: StockViewHolder, dataList: MutableList<StockBean>, position: Int) {
        val item = holder.itemView
        val stockBean = dataList[position]
        // The tag carries the bean to the click listener in StockViewHolder; without it, a click
        // would open details with goodsId -1 and an empty batch.
        item.tag = stockBean
        item.findViewById<TextView>(R.id.tv_title).text = stockBean.goodsname
        item.findViewById<TextView>(R.id.tv_title_small).text = stockBean.goodsSpecInfo
        // The batch line is hidden when goodsManufacureTime is null or empty.
        if (stockBean.goodsManufacureTime?.isNotEmpty() ?: false) {
            item.findViewById<TextView>(R.id.tv_goodsManufacureTime).visibility = View.VISIBLE
        } else {
            item.findViewById<TextView>(R.id.tv_goodsManufacureTime).visibility = View.GONE
        }
        item.findViewById<TextView>(R.id.tv_goodsManufacureTime).text = "批次：${stockBean.goodsManufacureTime}"
        //表示总库存 单位的数量，一直显示
        //显示处理 当包装/基本数量都是0的话 显示“无”
        //判断包装数量是否为0，不是0 直接显示，单位就用包装单位
        //判断基本，不为0，直接显示，单位就用基本单位
        //两个都不为0时依次显示包装数量和基本数量
        var countStr = ""
        // For example, pack 0 and base 12 with base unit "pc" gives "12pc", while pack 3 and base
        // 12 gives "3" + packUnit + "12" + baseUnit.
        if (stockBean.packUnitNum == 0 && stockBean.baseUnitNum == 0) {
            countStr = "无"

        } else if (stockBean.packUnitNum == 0 && stockBean.baseUnitNum != 0) {
            countStr = "${stockBean.baseUnitNum}${stockBean.baseUnit}"


        } else if (stockBean.packUnitNum != 0 && stockBean.baseUnitNum == 0) {
            countStr = "${stockBean.packUnitNum}${stockBean.packUnit}"
        } else {
            countStr = "${stockBean.packUnitNum}${stockBean.packUnit}"
            countStr += "${stockBean.baseUnitNum}${stockBean.baseUnit}"
        }
        item.findViewById<TextView>(R.id.tv_count).text = countStr
    }

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): StockViewHolder {
        val itemView: View = LayoutInflater.from(parent?.context).inflate(R.layout.layout_list_item_stock, parent, false)
        TypefaceHelper.typeface(itemView)
        return StockViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class StockViewHolder : RecyclerView.ViewHolder {
        constructor(itemView: View) : super(itemView) {
            itemView.onClick {
                // The safe cast yields null when no bean has been bound, and the defaults below
                // then apply: goodsId -1L and an empty batch time.
                val bean = itemView.tag as? StockBean
                val goodsId = bean?.goodsid ?: -1L
                val goodsManufacureTime = bean?.goodsManufacureTime ?: ""
                val intent = Intent(itemView.context, StockDetailActivity::class.java)
                intent.putExtra("goodsId", goodsId)
                intent.putExtra("goodsName", bean?.goodsname)
                // StockDetailActivity reads these three extras for its title and for its request
                // params.
                intent.putExtra("goodsManufacureTime", goodsManufacureTime)
                itemView.context.startActivity(intent)
            }
        }
    }
}
