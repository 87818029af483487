/*
 * The reset action of the filter popup. It first lets the activity reset the popup's controls,
 * then does what apply does: it forces a refresh, shows the list in place of the placeholder,
 * scrolls to the top and clicks the toggle button.
 */
package com.dordanix.yuerduo.activity.common

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.jetbrains.anko._LinearLayout

class CommonListPopReset : (View) -> Unit {
    private val activity: CommonListActivity<*>
    private val fab: View
    private val maskView: LinearLayout
    private val popLayout: _LinearLayout
    private val toggleButton: TextView

    constructor(toggleButton: TextView, popLayout: _LinearLayout, maskView: LinearLayout, fab: View, activity: CommonListActivity<*>) : super() {
        this.toggleButton = toggleButton
        this.popLayout = popLayout
        this.maskView = maskView
        this.fab = fab
        this.activity = activity
    }

    override fun invoke(it: View) {
        activity.resetPopUI()
        activity.recyclerView.forceRefresh()
        // If the recycler was hidden, the placeholder, when present, is hidden and the list is
        // shown again.
        if (activity.recyclerView.getVisibility() != View.VISIBLE) {
            activity.result_placeholder?.visibility = View.GONE
            activity.recyclerView.visibility = View.VISIBLE
        }
        activity.recyclerView.scrollToPosition(0)
        toggleButton.performClick()
    }
}
