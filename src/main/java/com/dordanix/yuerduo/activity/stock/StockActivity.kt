/*
 * Shows the user's stock as one unpaged, searchable list, loaded from the stock URL through the
 * shared list base class; typed search text keeps rows whose goods name contains it. The top-bar
 * right button, relabelled "筛选", opens a staff multi-choice screen and passes the current
 * selection along. When that screen returns OK, the chosen staff ids are joined into one value.
 * That value is stored in selectId for the next visit and written to the "queryStaffIds[]" request
 * param, and then the list reloads.
 */
package com.dordanix.yuerduo.activity.stock

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.activity.dealerOrder.StaffMultChooseTreeActivity
import com.dordanix.yuerduo.bean.ItineraryStaffBean
import com.dordanix.yuerduo.bean.StockBean
import com.dordanix.yuerduo.constant.URLConstant

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult

class StockActivity : CommonListActivity<StockBean>() {
    // 当前选中id
    private var selectId: String? = null

    override fun getPaging(): Boolean = false
    override fun getUrl(): String = URLConstant.GET_STOCK
    override fun getAdapter(): CommonDataListAdapter<StockBean, out RecyclerView.ViewHolder> = StockListAdapter()
    /**
     * String.contains with default arguments is case-sensitive, so the match is an exact substring
     * of goodsname.
     */
    override var filterFunc: (StockBean, String) -> Boolean = { t: StockBean, s -> t.goodsname.contains(s) }
    override fun getPageSize(): Int {
        return -1
    }

    override fun getTitle_2(): String {
        return "我的库存"
    }

    override fun getHasSearchBar(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.topBar_right_button).text = "筛选"
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).onClick {
            // Request code 10025 must match the check in onActivityResult, or the result is
            // ignored.
            startActivityForResult<StaffMultChooseTreeActivity>(10025, "selectId" to (selectId ?: ""))
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 10025) {
            val staffList = data?.getSerializableExtra("stafflist") as ArrayList<ItineraryStaffBean>
            var ids = ""
            var names = ""

            // With exactly one staff member, the id is used as is; an empty list matches neither
            // branch, so the earlier filter stays and the list still reloads.
            if (staffList.size == 1) {
                selectId = staffList[0].staffId.toString()
                param["queryStaffIds[]"] = staffList[0].staffId.toString()
            } else if (staffList.size > 1) {
                for (staff in staffList) {
                    ids += staff.staffId
                    ids += ","
                    names += staff.staffName
                    names += ","
                }
                // For staff ids 3 and 7, ids becomes "3,7,", and dropping the last character gives
                // "3,7".
                selectId = ids.subSequence(0, ids.length - 1).toString()
                param["queryStaffIds[]"] = ids.subSequence(0, ids.length - 1).toString()

            }
            recyclerView.forceRefresh()
        }
    }

}
