/*
 * Applies an action-sheet pick to the DataTextView owned by the handler: the label becomes its
 * text and the matching id becomes its data.
 */
package com.dordanix.yuerduo.extention.anko

import android.util.Log
import com.dorbeza.lightdialog.common.listener.OnItemClickListener

class SelectItemClickListener(val handler: SelectDataClickHandler, val valueList: List<String>, val idValueList: List<ID_VALUE>) : OnItemClickListener {
    override fun onItemClick(obj: Any?, index: Int) {
        Log.i("xxx", obj.toString() + ", $index")
        // An index of -1 is ignored; otherwise valueList and idValueList must be index-aligned, as
        // the handler builds them.
        if (index != -1) {
            handler.view.text = valueList[index]
            handler.view.setData(idValueList[index].id)
        }

    }
}
