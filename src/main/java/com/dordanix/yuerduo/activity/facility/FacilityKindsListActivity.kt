/*
 * Opens a screen that picks one facility kind from data loaded from the facility-kind URL, with no
 * search bar and no paging. The request carries the dataType extra passed to the screen. A tap on
 * a row, handled by FacilityKindsListItemAdapter, calls setOk, which returns the chosen bean.
 */
package com.dordanix.yuerduo.activity.facility

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.FacilityKindBean
import com.dordanix.yuerduo.constant.URLConstant

/**
 * 设施种类
 */
class FacilityKindsListActivity : CommonListActivity<FacilityKindBean>() {



    override fun getTitle_2(): String {
        // A non-empty "title" extra replaces the default heading.
        val title = intent.getStringExtra("title")
        if (!title.isNullOrEmpty()) return intent.getStringExtra("title")
        else return "设施种类"
    }

    override fun getUrl(): String {
        return URLConstant.GET_FACILITY_KIND_LIST
    }

    override fun getAdapter(): CommonDataListAdapter<FacilityKindBean, out RecyclerView.ViewHolder> {
        return FacilityKindsListItemAdapter(this)
    }

    override fun getHasSearchBar(): Boolean {
        return false
    }

    override fun getPaging(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun initParam() {
        super.initParam()
        // Forwards the caller's dataType extra as a request parameter. super.initParam runs first.
        param.put("dataType", intent.getStringExtra("dataType"))
    }

    /**
     * Returns the picked bean to the caller under the "kind" extra with RESULT_OK and closes this
     * screen.
     */
    fun setOk(data: FacilityKindBean) {
        val intent = Intent()
        intent.putExtra("kind", data)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}
