/*
 * Invoked with a view; it reads the host activity's isPleteInfo flag through the held UI and does
 * nothing else.
 */
package com.dordanix.yuerduo.activity.facility

import android.view.View

import org.jetbrains.anko.AnkoContext

class TestActivityUICreateViewListener(private val context: AnkoContext<InspectionPointAddActivity>, private val ui: InspectionPointAddActivity.TestActivityUI) : (View) -> Unit {
    override fun invoke(v: View) {
        if (!ui.activity.isPleteInfo) {
        }
    }
}
