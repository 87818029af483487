/*
 * Shows editable goods rows for a date-plan check report, each with a name, a count field and add,
 * subtract and remove controls. The bound CheckReportSalesBean is stored as the row view's tag,
 * and every control reads it from there. So the buttons and the text watcher change the bean held
 * in dataList directly. Removal is passed to the activity's deleteGoods rather than done here.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.CheckReportSalesBean
import com.dordanix.yuerduo.extention.find
import com.norbsoft.typefacehelper.TypefaceHelper

class CheckReportOutDateGoodsListAdapter(private val activity: CheckReportDatePlanlActivity) :
        RecyclerView.Adapter<CheckReportOutDateGoodsListAdapter.MyOrderGoodsViewHolder>() {

    /**
     * Public and mutable; rows are bound by index into it and getItemCount reports its size.
     */
    var dataList = ArrayList<CheckReportSalesBean>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyOrderGoodsViewHolder {
        val inflate = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_check_report_add_good_item, parent, false)
        TypefaceHelper.typeface(inflate)
        return MyOrderGoodsViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: MyOrderGoodsViewHolder, position: Int) {
        val goodsBean = dataList[position]
        // The tag must be set before the count text below, because that setText fires
        // afterTextChanged, which writes into whatever bean the tag holds. In the opposite order,
        // a recycled row would copy its new count into the previously bound bean.
        holder.itemView.tag = goodsBean

        holder.txt?.apply {
            text = goodsBean.goodsName
        }

        holder.tv_count?.apply {
            setText("" + goodsBean.count)

        }

    }

    override fun getItemCount() = dataList.size

    inner class MyOrderGoodsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var txt: TextView? = null
        var bt_remove: Button? = null
        var iv_goods_add: ImageView? = null
        var iv_goods_sub: ImageView? = null
        var tv_count: EditText? = null

        init {
            txt = view.find(R.id.txt) as? TextView
            bt_remove = view.find(R.id.bt_remove) as? Button
            iv_goods_add = view.find(R.id.iv_goods_add) as? ImageView
            iv_goods_sub = view.find(R.id.iv_goods_sub) as? ImageView
            tv_count = view.find(R.id.tv_count) as? EditText

            view.find(R.id.bt_remove).setOnClickListener {
                onRemove()
            }
            view.find(R.id.iv_goods_add).setOnClickListener {
                onAdd()
            }
            view.find(R.id.iv_goods_sub).setOnClickListener {
                onSub()
            }
            tv_count?.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                // This runs on typing and on every setText from binding or the buttons, keeping
                // the bean's count equal to the field's text.
                override fun afterTextChanged(s: Editable?) {
                    // blank input counts as 0
                    val str = if (s.isNullOrBlank()) "0" else s.toString()
                    val v = str.toInt()

                    val goodsBean = itemView.tag as CheckReportSalesBean
                    goodsBean.count = v

                }

            })
        }

        fun onRemove() {
            val goodsBean = itemView.tag as CheckReportSalesBean
            activity.deleteGoods(goodsBean)
        }

        fun onAdd() {
            val goodsBean = itemView.tag as CheckReportSalesBean
            // The count is capped at 9999: a count of 9999 becomes 10000 and is then set back to
            // 9999.
            goodsBean.count++
            if (goodsBean.count > 9999) {
                goodsBean.count = 9999
            }

            // Writing the text also triggers afterTextChanged, which stores the same value in the
            // bean again.
            tv_count?.setText("" + goodsBean.count)


        }

        fun onSub() {
            val goodsBean = itemView.tag as CheckReportSalesBean
            // Subtracting stops at 1, so a count of 1 stays 1; only clearing or typing in the
            // field can make it 0.
            if (goodsBean.count > 1) {
                goodsBean.count--
                tv_count?.setText("" + goodsBean.count)

            }
        }


    }


}
