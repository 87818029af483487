/*
 * Lists defect parts for a pid and returns the tapped part to the caller as an activity result. It
 * uses the same shared list screen as the facility name list. It supplies a fixed title, the
 * defect URL and its own item adapter, and turns off the search bar and paging.
 */
package com.dordanix.yuerduo.activity.facility

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView

import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.FacilityDefectPartBean
import com.dordanix.yuerduo.constant.URLConstant

import java.io.Serializable

class FacilityPartListActivity : CommonListActivity<FacilityDefectPartBean>() {
    override fun getTitle_2(): String {
        return "缺陷部位"
    }

    override fun getUrl(): String {
        return URLConstant.GET_FACILITY_DEFECT_LIST
    }

    override fun getAdapter(): CommonDataListAdapter<FacilityDefectPartBean, out RecyclerView.ViewHolder> {
        return FacilityPartListItemAdapter(this)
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
        // Passes the pid extra from the launching intent on as the pid request parameter, after
        // the base parameters are set.
        param.put("pid",intent.getStringExtra("pid"))
    }

    /**
     * Returns the chosen part under the part key with RESULT_OK and closes this screen.
     */
    fun setOk(data: FacilityDefectPartBean) {
        val intent = Intent()
        intent.putExtra("part", data as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
