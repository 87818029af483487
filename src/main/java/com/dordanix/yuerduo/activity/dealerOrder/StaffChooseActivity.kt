/*
 * Staff picker built on StaffBaseListActivity, which is given its adapter, title, search filter
 * and request URL. An optional selectType extra is passed on as a request parameter. Picking a row
 * returns that staff member to the caller under the "customer" key and closes the screen.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.ItineraryStaffBean
import com.dordanix.yuerduo.constant.URLConstant
import java.io.Serializable

class StaffChooseActivity : StaffBaseListActivity() {
    companion object{
        /**
         * Other classes can read this value, but only this class can assign it. onActivityResult
         * compares incoming results with it.
         */
        var REQUEST_CODE = 1001
            private set
    }

    private var url: String = URLConstant.GET_DEAlER_STAFF

    override fun getAdapter(): CommonDataListAdapter<ItineraryStaffBean, out RecyclerView.ViewHolder> {
        return StaffChooseListAdapter(this)
    }
    override fun getTitle_2(): String {
        return "选择提货人"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }
    override val hasSplitLine = true

    override val hasSearchBar = true

    /**
     * Keeps the staff whose name contains the search text. String.contains here is case-sensitive.
     */
    override val filterFunc: (bean: ItineraryStaffBean, text: String) -> Boolean = { bean, text ->  bean.staffName.contains(text) }

    override fun getUrl(): String {
        return url
    }

    /**
     * Replaces the endpoint that getUrl returns; the default is GET_DEAlER_STAFF.
     */
    fun setUrl(url: String) {
        this.url = url
    }

    override fun initParam() {
        super.initParam();
        // The parameter is set only when the extra exists; otherwise the parameters from
        // super.initParam stay unchanged.
        if(intent.getStringExtra("selectType")!=null){
            param.put("selectType",intent.getStringExtra("selectType"))
        }
    }

    fun onOk(customer: ItineraryStaffBean) {
        val intentAdd = Intent()
        // Called from a row click in StaffChooseListAdapter. The cast picks the Serializable
        // overload of putExtra, and the caller reads the bean back under "customer".
        intentAdd.putExtra("customer", customer as Serializable)
        setResult(Activity.RESULT_OK,intentAdd)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When a screen opened with REQUEST_CODE returns OK, this one finishes with OK as well,
        // but with no data intent.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
