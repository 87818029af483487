/*
 * A two-state view drawn by swapping background drawables. A click flips checked, and the setter
 * redraws the view and notifies the listener.
 */
package com.dordanix.yuerduo.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.dordanix.yuerduo.R
import org.jetbrains.anko.onClick

/**
 * 复选框
 */
class CheckBoxView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : View(context, attrs, defStyle) {

    var listener:OnCheckedChangeListener? = null

    /** 是否选中 **/
    var checked: Boolean = false
        set(value) {
            if (value) setBackgroundResource(R.drawable.icon_choice)
            else setBackgroundResource(R.drawable.icon_choice_no)
            // The listener fires only on a real change, and before the field is updated. Reading
            // view.checked inside onChange therefore still gives the old value, while the checked
            // argument holds the new one.
            if (value != field) listener?.onChange(this,value)
            field = value
        }
    interface OnCheckedChangeListener{
        fun onChange(view: CheckBoxView, checked:Boolean)
    }

    init {
        onClick {
            checked = !checked
        }
    }
}
