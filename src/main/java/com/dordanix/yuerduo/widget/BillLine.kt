/*
 * A form row that keeps its title, type code and definition id, and can register itself as a
 * BillItem in its own billDefine list.
 */
package com.dordanix.yuerduo.widget

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.dordanix.yuerduo.extention.anko.BillItem
import org.jetbrains.anko._LinearLayout

/**
 * 信息行控件
 */
@SuppressLint("ViewConstructor")
class BillLine(context: Context, var title:String, var dataType: Int, var defineId:String): _LinearLayout(context) {

    var titleView: TextView? = null

    var billDefine:MutableList<BillItem> = mutableListOf()

    /** 添加到表单 **/
    fun addToBill(){
        // Rows with a blank id are never registered. A repeated call adds no duplicate, because
        // contains relies on BillItem equality.
        if (defineId.isNotBlank()) {
            val newItem = BillItem(defineId, title, dataType = dataType)
            if (!billDefine.contains(newItem)){
                billDefine.add(newItem)
            }
        }
    }
}
