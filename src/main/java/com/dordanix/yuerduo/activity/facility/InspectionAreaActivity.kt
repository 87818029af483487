/*
 * Shows inspection areas loaded from GET_INSPECTION_AREA_LIST in a searchable, line-separated
 * list, with the search text matched against each area's name. When a row is tapped,
 * InspectionAreaAdapter calls setOk, which returns that area to the screen that started this one
 * and closes it.
 */
package com.dordanix.yuerduo.activity.facility

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.InspectionAreaBean
import com.dordanix.yuerduo.constant.URLConstant

class InspectionAreaActivity : CommonListActivity<InspectionAreaBean>() {
     override fun getAdapter(): CommonDataListAdapter<InspectionAreaBean, out RecyclerView.ViewHolder> {
        return InspectionAreaAdapter(this)
     }
     override fun getTitle_2(): String {
        return "巡检区域"
     }
    override fun getHasSearchBar(): Boolean = true
    /**
     * Sets the result before finish so the caller gets RESULT_OK with the chosen area under the
     * "data" extra.
     */
    fun setOk(data: InspectionAreaBean) {
        val intent = Intent()
        intent.putExtra("data", data)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
    /**设置筛选方法*/
     override var filterFunc: (InspectionAreaBean, String) -> Boolean =
        { inspectionAreaBean: InspectionAreaBean, str: String ->
            inspectionAreaBean.name.contains(str)
        }
    override fun getUrl(): String = URLConstant.GET_INSPECTION_AREA_LIST
     override val hasSplitLine: Boolean
        get() = true
}
