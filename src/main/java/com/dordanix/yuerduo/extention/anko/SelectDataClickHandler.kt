/*
 * Click handler for a select-data line that, when the params allow editing, turns params["list"]
 * into ID_VALUE entries and shows their value strings in a cancellable action sheet titled by
 * params["label"]. Its SelectItemClickListener writes the picked entry back onto the DataTextView.
 */
package com.dordanix.yuerduo.extention.anko

import android.view.View
import com.google.gson.Gson
import com.dorbeza.lightdialog.alert.AlertView

class SelectDataClickHandler(val outer: SelectDataInit, val view: DataTextView) : (View?) -> Unit {
    override fun invoke(it: View?) {
        // Editing is allowed unless params says otherwise, so a missing "editable" key still opens
        // the sheet.
        val editable = getBoolean(outer.params, "editable", true)
        if (editable) {
            var list = outer.params["list"]
            list = when (list) {
                is Array<*> -> list.toList()
                is List<*> -> list
                else -> emptyList<Any>()
            }.map {
                // Round-tripping through JSON turns any element with matching fields, such as a
                // map, into an ID_VALUE; null results are then dropped.
                Gson().fromJson(Gson().toJson(it), ID_VALUE::class.java)
            }.filterNotNull()


            val label = getText(outer.params, "label")

            // Labels share indices with list, so a picked index maps straight back to its id.
            val values = list.map { it.value }
            val listener = SelectItemClickListener(this, values, list)
            AlertView(label, null, "取消", null, values.toTypedArray(), view.context, AlertView.Style.ActionSheet, listener).show()
        }
    }

}
