/*
 * Click handler that hides the view with id searchBarMask, looked up inside the given search bar.
 */
package com.dordanix.yuerduo.activity.task

import android.view.View
import android.widget.RelativeLayout
import com.dordanix.yuerduo.R

internal class TaskCommonListSearchBarMaskHide(private val searchBar: RelativeLayout) : (View?) -> Unit {
    override fun invoke(it: View?) {
        searchBar.findViewById<RelativeLayout>(R.id.searchBarMask).visibility = View.GONE
    }
}
