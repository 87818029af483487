/*
 * A callback bound to one search bar that hides the bar's searchBarMask child by setting it GONE
 * each time it runs; the view passed in is ignored.
 */
package com.dordanix.yuerduo.activity.common

import android.view.View
import android.widget.RelativeLayout
import com.dordanix.yuerduo.R

/**
 * 搜索框的默认Mask，自动把这个Mask隐藏
 */
class CommonListHideSearchMask : (View?) -> Unit {
    private val searchBar: RelativeLayout

    constructor(searchBar: RelativeLayout) : super() {
        this.searchBar = searchBar
    }

    override fun invoke(it: View?) {
        searchBar.findViewById<RelativeLayout>(R.id.searchBarMask).setVisibility(View.GONE)
    }
}
