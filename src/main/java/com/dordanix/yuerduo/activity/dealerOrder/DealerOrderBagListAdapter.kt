/*
 * Lists DealerGoodsBean entries as rows showing the name, a quantity with its unit and a marker
 * that appears only when specialStorage is true. Callers replace dataList as a whole, and the
 * adapter does not notify itself.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.DealerGoodsBean
import com.norbsoft.typefacehelper.TypefaceHelper

class DealerOrderBagListAdapter : RecyclerView.Adapter<DealerOrderBagListAdapter.ItemViewHolder>() {

    /**
     * Starts empty, so there are zero rows until a list is assigned; callers must request a
     * refresh after assigning.
     */
    var dataList:List<DealerGoodsBean> = mutableListOf();

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): DealerOrderBagListAdapter.ItemViewHolder {
        val inflate = LayoutInflater.from(parent?.context).inflate(R.layout.layout_list_item_goods_choose_bag, parent, false)
        TypefaceHelper.typeface(inflate)
        return ItemViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val itemView = holder.itemView
        val goodsBean = dataList.get(position)
        itemView.findViewById<TextView>(R.id.tv_goodsName_bag).text = goodsBean.goodsName
        // For goodsNum 3 and a unit of "box", this renders "×3box".
        itemView.findViewById<TextView>(R.id.tv_numOfGift_bag).text = "×${goodsBean.goodsNum}${goodsBean.currenctUnit}"
        // GONE rather than INVISIBLE, so no space is kept for the marker when it is hidden.
        itemView.findViewById<TextView>(R.id.tv_laohuo).visibility = if (goodsBean.specialStorage) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
