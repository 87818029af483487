package com.dordanix.yuerduo.extention.anko

import android.content.Context
import android.widget.TextView

/** A text view that shows a label and keeps the value behind it (e.g. the id of the chosen item). */
class DataTextView(context: Context) : TextView(context) {
    var value: Any? = null

    fun setData(data: Any?) {
        value = data
    }
}
