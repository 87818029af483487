/*
 * A layout-params callback for the popup layout that gives it full width and the activity's popup
 * height; of its stored fields, only activity is read.
 */
package com.dordanix.yuerduo.activity.common

import android.view.View
import android.widget.LinearLayout
import org.jetbrains.anko.matchParent

class CommonListPopLayoutParams : (LinearLayout.LayoutParams) -> Unit {
    private val activity: CommonListActivity<*>
    private val fab: View
    private val maskView: LinearLayout

    constructor(maskView: LinearLayout, fab: View, activity: CommonListActivity<*>) : super() {
        this.maskView = maskView
        this.fab = fab
        this.activity = activity
    }

    override fun invoke(params: LinearLayout.LayoutParams) {
        params.width = matchParent
        // The toggle uses this same height to slide the popup out of view.
        params.height = activity.getPopHeight()
    }
}
