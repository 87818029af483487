/*
 * Applies a pick from the select-text sheet: the TextView shows the pair's label and stores its
 * key.
 */
package com.dordanix.yuerduo.extention.anko

import android.util.Log
import com.dorbeza.lightdialog.common.listener.OnItemClickListener

class SelectTextItemClickListener(val handler: SelectTextClickHandler) : OnItemClickListener {
    override fun onItemClick(obj: Any?, index: Int) {
        Log.i("xxx", obj.toString() + ", $index")
        if (index != -1) {
            handler.view.text = handler.outer.items?.get(index)?.second
            // The tag is a one-element ArrayList holding the pair's first value, which is null
            // when items is null.
            handler.view.tag = arrayListOf(handler.outer.items?.get(index)?.first)
        }

    }
}
