/*
 * Lists the patrol segments that belong to one line and lets the user pick one. The list comes
 * from a single request with no paging and no search bar. The chosen FacilityNameBean goes back to
 * the caller as the "name" extra with RESULT_OK, and the screen closes.
 */
package com.dordanix.yuerduo.activity.facility

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.FacilityNameBean
import com.dordanix.yuerduo.constant.URLConstant

class FacilityPatrolListActivity : CommonListActivity<FacilityNameBean>() {
    override fun getTitle_2(): String = "巡段名称"

    override fun getUrl(): String = URLConstant.GET_SEGMENT_LIST

    override fun getAdapter(): CommonDataListAdapter<FacilityNameBean, *> {
        return FacilityPatrolListAdapter(this)
    }

    override fun getHasSearchBar(): Boolean = false

    override fun getPaging(): Boolean = false

    override fun initParam() {
        super.initParam()
        // lineId comes from the launching intent; if it is missing, getStringExtra yields null.
        param.put("lineId", intent.getStringExtra("lineId"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun setOk(data: FacilityNameBean) {
        setResult(Activity.RESULT_OK, Intent().putExtra("name", data))
        finish()
    }

}
