/*
 * Shows a searchable, unpaged list of inspection points loaded from the temporary-visit customers
 * endpoint with roleType "2". The overrides give CustomerBaseListActivity its URL, request
 * parameter, paging flag and search filter. onCreate hands the adapter this activity, so tapping a
 * row returns that row's bean as the result.
 */
package com.dordanix.yuerduo.activity.visit

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.constant.URLConstant

/**
 * Description:选择巡检点
 */

class FacilityInspectionSelectListActivity : CustomerBaseListActivity() {
    override fun getAdapter(): CommonDataListAdapter<ChannelRelationBean, out RecyclerView.ViewHolder> {
        return FacilityInspectionSelectListAdapter()
    }

    override fun getHasSearchBar(): Boolean = true

    /**
     * A row is kept when its company name contains the typed text, using case-sensitive
     * String.contains; any exception thrown during the check counts as no match instead of failing
     * the search.
     */
    override val filterFunc: (ChannelRelationBean, String) -> Boolean = { bean: ChannelRelationBean, input: String ->
        try {
            bean.channelCompanyName.contains(input)
        } catch (e: Exception) {
            false
        }
    }

    override fun getPaging(): Boolean {
        return false
    }

    override fun getUrl(): String {
        return URLConstant.GET_TEMPORARY_VISIT_CUSTOMERS
    }

    var roleType: String = ""

    override fun initParam() {
        // This is the only request parameter added here, and it is always the literal "2".
        param.put("roleType", "2")
    }

    override public fun getTitle_2(): String {
        return "选择巡检点"
    }

    companion object {

        /**
         * The setter is private, so other classes can read 1001 but not change it.
         */
        var REQUEST_CODE: Int = 1001
            private set

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The casts below only work if getAdapter returns a FacilityInspectionSelectListAdapter;
        // any other adapter makes them throw ClassCastException.
        super.onCreate(savedInstanceState)
        (adapterLocal as FacilityInspectionSelectListAdapter).topTitle = titleStr ?: "选择巡检点"
        this.findViewById<TextView>(R.id.topBar_right_button).visibility = View.GONE
        (adapterLocal as FacilityInspectionSelectListAdapter).activity = this
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so a RESULT_OK from any launched screen reloads the
        // list.
        if (resultCode == android.app.Activity.RESULT_OK) {
            recyclerView.forceRefresh()
        }
    }
}
