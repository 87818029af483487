/*
 * A layout-params callback that sets all four margins to 30dp, converted to pixels with the given
 * layout's context.
 */
package com.dordanix.yuerduo.activity.common

import android.widget.LinearLayout
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.margin

class CommonListMarginSetter : (LinearLayout.LayoutParams) -> Unit {
    private val layout: _LinearLayout

    constructor(layout: _LinearLayout) : super() {
        this.layout = layout
    }

    override fun invoke(params: LinearLayout.LayoutParams) {
        params.margin = layout.context.dip(30)
    }
}
