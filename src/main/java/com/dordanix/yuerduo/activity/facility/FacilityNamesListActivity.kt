/*
 * Lists facility names for a target code and sends the tapped one back to the caller as an
 * activity result. The shared list screen does the loading and display. This class only supplies
 * the fixed title, the request URL and the item adapter, and turns off the search bar and paging.
 */
package com.dordanix.yuerduo.activity.facility

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView

import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.FacilityNameBean
import com.dordanix.yuerduo.constant.URLConstant

import java.io.Serializable

class FacilityNamesListActivity : CommonListActivity<FacilityNameBean>() {
    override fun getTitle_2(): String {
        return "设施名称"
    }

    override fun getUrl(): String {
        return URLConstant.GET_FACILITY_NAME_LIST
    }

    override fun getAdapter(): CommonDataListAdapter<FacilityNameBean, out RecyclerView.ViewHolder> {
        return FacilityNamesListItemAdapter(this)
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
        // Adds the caller's targetCode extra to the request parameters, after the base parameters
        // from super.initParam.
        param.put("targetCode",intent.getStringExtra("targetCode"))
    }

    /**
     * Called by the item adapter on a tap. It returns the bean under the name key with RESULT_OK
     * and closes the screen.
     */
    fun setOk(data: FacilityNameBean) {
        val intent = Intent()
        intent.putExtra("name", data as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
