/*
 * Click handler that resets the pop-up filter UI and forces a list refresh. It shows the list in
 * place of the placeholder if the list is hidden, scrolls to the top, then clicks the toggle
 * button to toggle the pop-up.
 */
package com.dordanix.yuerduo.activity.task

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.jetbrains.anko._LinearLayout

internal class TaskCommonListRefreshClick(private val toggleButton: TextView, private val layout: _LinearLayout, private val maskView: LinearLayout, private val fab: View, private val activity: TaskCommonListActivity<*>) : (View) -> Unit {
    override fun invoke(it: View) {
        activity.resetPopUI()
        activity.recyclerView.forceRefresh()
        if (activity.recyclerView.visibility != View.VISIBLE) {
            activity.result_placeholder?.visibility = View.GONE
            activity.recyclerView.visibility = View.VISIBLE
        }
        activity.recyclerView.scrollToPosition(0)
        toggleButton.performClick()
    }
}
