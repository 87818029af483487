/*
 * Shows a searchable list of customers loaded from the URL given in the launching intent, sending
 * that intent's month and token as request parameters. A tap reaches onClick through the adapter,
 * and the chosen bean goes back to the caller under the key data with RESULT_OK.
 */
package com.dordanix.yuerduo.activity.task

import android.content.Intent
import android.os.Bundle

import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.TaskResultBean

class CustomerDistrListActivity : CommonListActivity<TaskResultBean>() {
    val result = ArrayList<TaskResultBean>()

    override fun getTitle_2(): String = "客户列表"
    override fun getUrl(): String = intent.getStringExtra("url")
    override fun getAdapter(): CommonDataListAdapter<TaskResultBean, *> = CustomerDistrListAdapter(this)
    override val hasSplitLine: Boolean
        get() = true
    override fun getHasSearchBar(): Boolean = true
    /**
     * The search keeps beans whose name contains the typed text, case-sensitively: "Li" keeps
     * "Lina" but not "lina".
     */
    override var filterFunc: (TaskResultBean, String) -> Boolean = { bean, str -> bean.name.contains(str) }

    override fun initParam() {
        param["month"] = intent.getStringExtra("month")
        param["token"] = intent.getStringExtra("token")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    fun onClick(data: TaskResultBean) {
        val intent = Intent()
        intent.putExtra("data", data)
        setResult(RESULT_OK, intent)
        finish()
    }
}
