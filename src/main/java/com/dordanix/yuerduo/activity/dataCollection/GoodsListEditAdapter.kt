/*
 * RecyclerView adapter that shows each SalesBean as a name label above an editable quantity field,
 * and remembers what the user typed for each row. Typed text is stored by row index in
 * editValueList and also passed to the registered onTextChangeListener. A row's TextWatcher is
 * attached only while its EditText has focus. The watcher is also kept in the EditText tag, so
 * that a recycled view can drop the previous row's watcher before its text is reset.
 * setOnTextChangeListener must be called before the user types, because mTextListener is lateinit
 * and would throw if unset.
 */
package com.dordanix.yuerduo.activity.dataCollection

import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.SalesBean
import com.norbsoft.typefacehelper.TypefaceHelper

class GoodsListEditAdapter : RecyclerView.Adapter<GoodsListEditAdapter.GoodListItemHolder>() {
    var dataList: ArrayList<SalesBean> = arrayListOf()
    /**
     * Entered quantity text, indexed by adapter position; onBindViewHolder fills it with empty
     * strings before reading it.
     */
    var editValueList: ArrayList<String> = arrayListOf()
    lateinit var mTextListener: onTextChangeListener
    var strategyType: String? = null

    override fun getItemCount() = this.dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodListItemHolder? {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_sales_goods_edit_list_item, parent, false)
        TypefaceHelper.typeface(v)
        return GoodListItemHolder(v)
    }

    override fun onBindViewHolder(holder: GoodListItemHolder, position: Int) {
        // Appends one empty string per data row on each bind, so editValueList[position] exists
        // before the setText below reads it.
        for (i in 0..(dataList.size - 1)) {
            editValueList.add("")
        }
        val itemView = holder.itemView
        val goodsBean = dataList[position]
        // With strategyType "1", every row shows name plus unit, for example "A" and "箱" give
        // "A(箱)". Otherwise only type "2" rows switch to a "元" suffix.
        if ("1" == strategyType) {
            itemView.findViewById<TextView>(R.id.tv_goodsName).text = goodsBean.goodsName + "(" + goodsBean.packageUnit + ")"
        } else {
            if ("2" == goodsBean.type) {
                //现金
                itemView.findViewById<TextView>(R.id.tv_goodsName).text = goodsBean.goodsName + "元"
            } else {
                //其他
                itemView.findViewById<TextView>(R.id.tv_goodsName).text = goodsBean.goodsName + "(" + goodsBean.packageUnit + ")"
            }
        }
        holder.itemView.tag = goodsBean
        // A recycled view still holds the watcher from the row it last showed. It is removed first
        // so that restoring this row's text cannot write into the old row's slot or notify the
        // listener.
        if (itemView.findViewById<EditText>(R.id.et_sales_num).tag is TextWatcher) {
            itemView.findViewById<EditText>(R.id.et_sales_num).removeTextChangedListener(itemView.findViewById<EditText>(R.id.et_sales_num).tag as TextWatcher)
        }
        itemView.findViewById<EditText>(R.id.et_sales_num).setText(editValueList[position])
        // Captures this bind's position, so edits land in editValueList[position] and are reported
        // with the same index.
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s)) {
                    editValueList[position] = ""
                } else {
                    editValueList[position] = itemView.findViewById<EditText>(R.id.et_sales_num).text.toString()
                }
                mTextListener.onTextChanged(position, itemView.findViewById<EditText>(R.id.et_sales_num).text.toString())
            }
        }
        // Adding the watcher only on focus means setText calls on unfocused, rebinding rows do not
        // trigger it.
        itemView.findViewById<EditText>(R.id.et_sales_num).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    itemView.findViewById<EditText>(R.id.et_sales_num).addTextChangedListener(textWatcher)
                } else {
                    itemView.findViewById<EditText>(R.id.et_sales_num).removeTextChangedListener(textWatcher)
                }
            }
        }
        // Kept here so the next bind of this view can find and remove this watcher.
        itemView.findViewById<EditText>(R.id.et_sales_num).tag = textWatcher
    }

    class GoodListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    fun setOnTextChangeListener(t: onTextChangeListener) {
        mTextListener = t
    }

}
