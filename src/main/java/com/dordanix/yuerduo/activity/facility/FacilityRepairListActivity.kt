/*
 * Lists facility defect reports for elimination reporting on top of DefectBaseListActivity, with a
 * search bar and no paging. It adds a "历史" button that opens the history list. It also reloads the
 * list whenever a screen it launched returns RESULT_OK.
 */
package com.dordanix.yuerduo.activity.facility

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.DefectReportBean
import com.dordanix.yuerduo.constant.URLConstant

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class FacilityRepairListActivity : DefectBaseListActivity() {

    override val title_2: String = "消缺上报"
    override val url = URLConstant.GET_DEFECTS_REPORT_FACILITY

    override fun getAdapter(): CommonDataListAdapter<DefectReportBean, *> {
        return FacilityRepairListAdapter()
    }

    override val hasSearchBar = true

    /**
     * Search keeps a report when the text form of its id contains the typed string; for example,
     * id 1024 matches "02". Any exception counts as no match.
     */
    override val filterFunc = fun(item: DefectReportBean, str: String): Boolean {
        return try {
            return (item.id.toString()).contains(str)
        } catch (e: Exception) {
            return false
        }
    }


    override val paging: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (adapterLocal as FacilityRepairListAdapter).topTitle = titleStr ?: "消缺上报"
        (findViewById(R.id.topBar_right_button) as TextView).visibility = View.VISIBLE
        (findViewById(R.id.topBar_right_button) as TextView).text = "历史"
        (findViewById(R.id.topBar_right_button) as TextView).onClick {
            startActivity<FacilityRepairHistoryListActivity>()
        }
    }

    override fun initParam() {
        super.initParam()
        // Starts each request with an empty queryStr.
        param.put("queryStr", "")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any RESULT_OK return triggers a full reload.
        if (resultCode == Activity.RESULT_OK) {
            recyclerView.forceRefresh()
        }
    }
}
