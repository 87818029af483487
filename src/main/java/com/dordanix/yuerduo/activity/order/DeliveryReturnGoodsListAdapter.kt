/*
 * Binds each DeliveryReturnGoodsBean into a row of layout_change_goods_list_item for a list driven
 * by CommonDataListAdapter, and opens the detail screen when a row is tapped. onBindViewHolder
 * stores the bean in itemView.tag, and the click listener in ItemHolder reads that tag back, so
 * the tag is the only link between the bound data and the click. The detail screen is started for
 * a result through the owning DeliveryReturnGoodsListActivity with request code TYPE_ADD.
 */
package com.dordanix.yuerduo.activity.order

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.DeliveryReturnGoodsBean
import com.dordanix.yuerduo.extention.getResColor

import kotlinx.android.synthetic.main.layout_change_goods_list_item.view.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult

class DeliveryReturnGoodsListAdapter(val activity: DeliveryReturnGoodsListActivity) : CommonDataListAdapter<DeliveryReturnGoodsBean, DeliveryReturnGoodsListAdapter.ItemHolder>() {

    override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int): ItemHolder {
        // Inflating with attachToRoot false lets the RecyclerView, not the inflater, add the row
        // to the parent.
        var inflate = LayoutInflater.from(parent?.context).inflate(R.layout.layout_change_goods_list_item, parent, false)
        return ItemHolder(inflate)
    }

    override fun onBindViewHolder(holder: ItemHolder, dataList: MutableList<DeliveryReturnGoodsBean>, position: Int) {
        var bean = dataList[position]
        val context = holder.itemView.context
        // The tag is set on every bind because holders are recycled, so the click handler always
        // casts back the bean of the row currently shown.
        holder.itemView.tag = bean
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = bean.returnPersonName
        holder.itemView.findViewById<TextView>(R.id.tv_title_small).text = bean.billCode
        holder.itemView.findViewById<TextView>(R.id.tv_date).text = bean.addtimeStr
        // The storage section is hidden for every row in this list.
        holder.itemView.findViewById<LinearLayout>(R.id.linearlayout_storage).visibility = View.GONE
        //单据状态：1 退货中，2 已退货，3待审核，4驳回，5主动取消
        when (bean.billState) {
            1 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_state).text = "退货中"
                holder.itemView.tv_state?.setTextColor(context.getResColor(R.color.orange_deep))
            }
            2 -> {
                // For return types 1, 2, 3 and 99 the label depends on redFlushingType: 0 gives
                // "已退货" and any other value "已冲红", e.g. returnType 2 with redFlushingType 1 shows
                // "已冲红".
                if(bean.returnType == 2|| bean.returnType == 1|| bean.returnType == 3||bean.returnType == 99  ){
                    holder.itemView.findViewById<TextView>(R.id.tv_state).text = if (bean.redFlushingType==0)   "已退货" else "已冲红"
                    holder.itemView.tv_state?.setTextColor(context.getResColor(R.color.orange_deep))
                }
                // Return types 101 and 102 show "冲红单" whatever redFlushingType is; a state-2 bill
                // with any other returnType gets no label from either branch.
                if(bean.returnType == 102 || bean.returnType == 101){
                    holder.itemView.findViewById<TextView>(R.id.tv_state).text = "冲红单"
                    holder.itemView.tv_state?.setTextColor(context.getResColor(R.color.orange_deep))
                }

            }
            3 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_state).text = "待审核"
                holder.itemView.tv_state?.setTextColor(context.getResColor(R.color.orange_deep))
            }
            4 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_state).text = "驳回"
                holder.itemView.tv_state?.setTextColor(context.getResColor(R.color.orange_deep))
            }
            5 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_state).text = "主动取消"
                holder.itemView.tv_state?.setTextColor(context.getResColor(R.color.orange_deep))
            }

        }

        holder.itemView.findViewById<TextView>(R.id.tv_goods_allnum).text = bean.totalNum.toString()
        // The amount is appended with toString, with no rounding or fixed decimal places applied
        // here.
        holder.itemView.findViewById<TextView>(R.id.tv_list_amount).text = "金额：￥" + bean.totalAmount.toString()
        holder.itemView.findViewById<TextView>(R.id.tv_goodsDescription).text = bean.goodsDescription


    }

    /**
     * The click listener is set once per holder in init rather than on every bind; because it
     * reads itemView.tag at click time, it uses the bean from the most recent bind.
     */
    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.onClick {
                // The bean is passed under the key "bean", and the result returns to activity's
                // onActivityResult with request code TYPE_ADD.
                activity.startActivityForResult<DeliveryReturnGoodsDetailActivity>(DeliveryReturnGoodsListActivity.TYPE_ADD,
                        "bean" to itemView.tag as DeliveryReturnGoodsBean)
            }
        }


    }
}
