/*
 * Opens a screen that picks one line from the base-line selection URL, shown under a fixed title
 * with no search bar and no paging. The row adapter calls setOk with the chosen line.
 */
package com.dordanix.yuerduo.activity.facility

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.FacilityLineBean
import com.dordanix.yuerduo.constant.URLConstant

class FacilityLinesListActivity : CommonListActivity<FacilityLineBean>() {

    override fun getTitle_2(): String {
        return "线路选择"
    }

    override fun getUrl(): String {
        return URLConstant.GET_BASE_LINE_SELECT_LIST
    }

    override fun getAdapter(): CommonDataListAdapter<FacilityLineBean, out RecyclerView.ViewHolder> {
        return FacilityLinesListItemAdapter(this)
    }

    override fun getHasSearchBar(): Boolean {
        return false
    }

    override fun getPaging(): Boolean {
        return false
    }

    /**
     * Returns the chosen line to the caller under the "line" extra with RESULT_OK and finishes
     * this screen.
     */
    fun setOk(data: FacilityLineBean) {
        val intent = Intent()
        intent.putExtra("line", data)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}
