/*
 * Lets the user pick a defect type from a single unpaged list without search. The list is loaded
 * from the facility defect type URL and filtered by the dataType and partId extras the screen was
 * started with. The chosen type goes back to the caller through setResult rather than opening
 * another screen.
 */
package com.dordanix.yuerduo.activity.facility

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView

import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.FacilityDefectTypeBean
import com.dordanix.yuerduo.constant.URLConstant

class FacilityTypesListActivity : CommonListActivity<FacilityDefectTypeBean>() {

    override fun getTitle_2(): String {
        return "缺陷类型"
    }

    override fun getUrl(): String {
        return URLConstant.GET_FACILITY_DEFECT_TYPE_LIST
    }

    override fun getAdapter(): CommonDataListAdapter<FacilityDefectTypeBean, out RecyclerView.ViewHolder> {
        return FacilityTypesListItemAdapter(this)
    }


    override fun getHasSearchBar() = false

    override fun getPaging() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initParam() {
        super.initParam()
        // Both values are copied from the launching Intent into the request parameters after
        // super.initParam has set its own. A missing extra gives null from getStringExtra.
        param.put("dataType", intent.getStringExtra("dataType")) //1线路缺陷，2设施缺陷
        param.put("partId", intent.getStringExtra("partId")) //部件id
    }

    fun setOk(data: FacilityDefectTypeBean) {//弹出选择后选中回调
        val intent = Intent()
        intent.putExtra("type",data)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
