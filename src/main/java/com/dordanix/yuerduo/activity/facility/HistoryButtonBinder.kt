/*
 * Turns a view's top-bar right button into a history entry: when invoked with a root view, it
 * shows the button, labels it "历史" (history) and makes a tap open DefectReportHistoryListActivity.
 */
package com.dordanix.yuerduo.activity.facility

import android.view.View
import android.widget.TextView
import com.dordanix.yuerduo.R
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class HistoryButtonBinder(context: AnkoContext<DefectReportingActivity>, ui: DefectReportingActivity.TestActivityUI) : (View) -> Unit {
    private val context = context
    private val ui = ui
    override fun invoke(view: View) {

        view.find<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        view.find<TextView>(R.id.topBar_right_button).text = "历史"
        view.find<TextView>(R.id.topBar_right_button).onClick {
            // The list is started as a plain activity, with no request code, so nothing comes back
            // to the reporting screen.
            context.ctx.startActivity<DefectReportHistoryListActivity>()
        }

    }
}
