/*
 * Wraps another initializer: it wires a picker-opening click onto the DataTextView, then delegates
 * to the wrapped initializer.
 */
package com.dordanix.yuerduo.extention.anko

import com.dordanix.yuerduo.widget.BillLineX

import org.jetbrains.anko.onClick

/**
 * 点击时弹出时间选择器，然后调用传入的初始化函数
 */
class DateDataInit(
        val params: HashMap<String, Any?>,
        val initializer: (DataTextView, BillLineX?) -> Unit
) : (DataTextView, BillLineX?) -> Unit {
    override fun invoke(view: DataTextView, line: BillLineX?) {
        view.onClick(DateInitClickListener(this, view))
        // The line comes from params["billLine"] and is null if that entry is absent or not a
        // BillLineX.
        initializer.invoke(view, params["billLine"] as? BillLineX)
    }

}
