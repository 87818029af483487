/*
 * On click, shows an action sheet listing the second element of each pair in SelectTextInit.items,
 * with a cancel button and SelectTextItemClickListener handling the pick.
 */
package com.dordanix.yuerduo.extention.anko

import android.view.View
import android.widget.TextView
import com.dorbeza.lightdialog.alert.AlertView

class SelectTextClickHandler(val outer: SelectTextInit, val view: TextView) : (View?) -> Unit {

    override fun invoke(it: View?) {
        // Context comes from the clicked view; null items gives a null label array.
        AlertView(
                outer.title,
                null,
                "取消",
                null,
                outer.items?.map { it.second }?.toTypedArray(),
                it?.context,
                AlertView.Style.ActionSheet,
                SelectTextItemClickListener(this)
        ).show()
    }
}
