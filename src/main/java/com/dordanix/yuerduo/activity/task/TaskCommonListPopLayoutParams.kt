/*
 * Layout-params callback that sizes the pop-up panel to the parent's full width and to the
 * activity's popHeight in height.
 */
package com.dordanix.yuerduo.activity.task

import android.view.View
import android.widget.LinearLayout
import org.jetbrains.anko.matchParent

internal class TaskCommonListPopLayoutParams(private val maskView: LinearLayout, private val fab: View, private val activity: TaskCommonListActivity<*>) : (LinearLayout.LayoutParams) -> Unit {
    override fun invoke(params: LinearLayout.LayoutParams) {
        with(params) {
            width = matchParent
            height = activity.popHeight
        }
    }
}
