/*
 * Lists the promoters for one check plan, loaded page by page from the promoter endpoint, with a
 * search bar that filters rows by name. The plan arrives as the "bean" extra. initParam turns it
 * into the planId and channelId request parameters, and onCreate hands it to the adapter. A row
 * tap calls setOk, which opens the plan detail screen with the plan and the chosen staff. When
 * that screen returns OK, its "data" and "billDefine" extras are passed back as this screen's
 * result and it finishes.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView

import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.CheckReportPlanBean
import com.dordanix.yuerduo.bean.ItineraryStaffBean
import com.dordanix.yuerduo.constant.URLConstant

class CheckReportPromotersSelectActivity : CommonListActivity<ItineraryStaffBean>() {

    companion object {
        /**
         * Kept private and read through getREQUEST_CODE, so callers get the value without being
         * able to reassign it.
         */
        private var REQUEST_CODE = 10013
        fun getREQUEST_CODE(): Int {
            return REQUEST_CODE
        }
    }

    lateinit var customer: ItineraryStaffBean
    override fun getTitle_2(): String {
        return "选择促销员"
    }

    override fun getUrl(): String = URLConstant.MARKET_INSPECT_GET_PROMOTER

    override fun getAdapter(): CommonDataListAdapter<ItineraryStaffBean, out RecyclerView.ViewHolder> {
        return CheckReportPromotersSelectAdapter()
    }

    override val hasSplitLine: Boolean get() {
        return true
    }

    override fun getPaging(): Boolean {
        return true
    }

    override fun getHasSearchBar(): Boolean {
        return true
    }

    /**
     * The match is a case-sensitive substring test on staffName, so an empty search text matches
     * every row.
     */
    override var filterFunc: (ItineraryStaffBean, String) -> Boolean = { e, t ->
        e.staffName.contains(t)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "bean" extra must be present, otherwise the non-null cast throws. The adapter cast
        // holds because getAdapter always returns a CheckReportPromotersSelectAdapter.
        val bean = intent.getSerializableExtra("bean") as CheckReportPlanBean
        (adapterLocal as CheckReportPromotersSelectAdapter).planBean = bean

    }

    override fun initParam() {
        val bean = intent.getSerializableExtra("bean") as CheckReportPlanBean
        param.put("channelId", intent.getStringExtra("channelId"))
        param.put("planId", bean.id.toString())
    }

    fun setOk(bean: ItineraryStaffBean) {
        val intentN = Intent(this, CheckReportPlanDetailActivity::class.java)
        val intent = intent
        val serializableExtra = intent.getSerializableExtra("bean") as CheckReportPlanBean
        intentN.putExtra("bean", serializableExtra)
        intentN.putExtra("staffBean", bean)
        // This request code must equal the one tested in onActivityResult, or the detail screen's
        // result is never forwarded.
        startActivityForResult(intentN, 11221)


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled detail screen or any other request code leaves this list open so another
        // promoter can be picked.
        if (resultCode == Activity.RESULT_OK && requestCode == 11221 ) {
            val intent = Intent()
            // When the detail screen returns no intent, both forwarded extras are null.
            intent.putExtra("data",data?.getSerializableExtra("data"))
            intent.putExtra("billDefine",data?.getStringExtra("billDefine"))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

}
