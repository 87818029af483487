/*
 * A RecyclerView adapter lists return goods that can be selected and keeps the selection inside
 * the beans themselves. The caller assigns `dataList`; each row shows the goods name, the stock
 * text and a check icon that follows the bean's `checked` flag. Tapping a row flips that flag and
 * redraws the whole list, so the caller reads the selection back by checking `checked` on the
 * beans in `dataList`.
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
import com.dordanix.yuerduo.bean.DealerReturnStorageGoodsBean
import com.norbsoft.typefacehelper.TypefaceHelper
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class DealerReturnStorageGoodsChooseListAdapter : RecyclerView.Adapter<DealerReturnStorageGoodsChooseListAdapter.GoodChooseListItemHolder>() {

    /**
     * Assigning a new list does not refresh the view; the caller must call `notifyDataSetChanged`
     * afterwards.
     */
    var dataList: List<DealerReturnStorageGoodsBean> = arrayListOf()

    override fun onBindViewHolder(holder: GoodChooseListItemHolder, position: Int) {
        val itemView = holder.itemView
        val goodsBean = dataList[position]
        itemView.findViewById<TextView>(R.id.tv_goodsName).text = goodsBean.goodsname//商品名
        itemView.findViewById<TextView>(R.id.tv_currenctUnit).text = goodsBean.stockStr
        // The icon is chosen from the bean on every bind, so recycled rows never keep another
        // item's checked state.
        if (goodsBean.checked) {
            itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice)
        } else {
            itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_choice_no)
        }

        // These badges are forced to fixed visibility on each bind, whatever the bean holds.
        itemView.findViewById<TextView>(R.id.tv_bag).visibility = View.GONE//是否是礼品包
        itemView.findViewById<TextView>(R.id.tv_goodsPrice).text = "总价：￥%.2f".format(goodsBean.goodsTotalAmount)//商品总价
        itemView.findViewById<TextView>(R.id.tv_specialPrice).visibility = View.GONE//是否是特价商品
        itemView.findViewById<TextView>(R.id.tv_goodsPrice).textColor = ContextCompat.getColor(itemView.findViewById<TextView>(R.id.tv_goodsPrice).context, R.color.order_color)
        itemView.findViewById<ImageView>(R.id.checkbox).visibility = View.VISIBLE//是否可选
        itemView.findViewById<TextView>(R.id.tv_cuxiao).visibility = View.GONE//是否有促销
        itemView.findViewById<TextView>(R.id.tv_laohuo).visibility = View.GONE//是否有老货

        itemView.findViewById<TextView>(R.id.tv_goodsPrice).visibility = View.GONE//商品总价
        // The click listener is set once per holder, so it reads the bound bean from the tag to
        // act on whichever item the row currently shows.
        holder.itemView.tag = goodsBean
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodChooseListItemHolder? {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_item_goods_choose, parent, false)
        // The typeface is applied once per created row, not on each rebind.
        TypefaceHelper.typeface(inflate)
        return GoodChooseListItemHolder(inflate)
    }

    inner class GoodChooseListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                val dataBean = itemView.tag as  DealerReturnStorageGoodsBean
                val position = dataList.indexOf(dataBean)
                // The bean is changed in place, so the caller's list holds the new state.
                dataBean.checked = !dataBean.checked
                // A full refresh rebinds every row, which redraws the check icon from the changed
                // flag.
                notifyDataSetChanged()
            }
        }
    }
}
