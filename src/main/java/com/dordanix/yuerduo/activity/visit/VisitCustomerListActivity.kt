package com.dordanix.yuerduo.activity.visit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.constant.URLConstant

/** 计划拜访: the customers planned for the user, nearest first; a tap starts a plan visit. */
class VisitCustomerListActivity : CustomerBaseListActivity() {
    override fun getTitle_2() = "计划拜访"
    override fun getUrl() = URLConstant.GET_VISIT_CUSTOMERS
    override fun getAdapter(): CommonDataListAdapter<ChannelRelationBean, *> = VisitCustomerListAdapter()
    override fun getHasSearchBar() = true
    override val filterFunc = { customer: ChannelRelationBean, value: String -> customer.channelCompanyName?.contains(value) ?: false }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (adapterLocal as VisitCustomerListAdapter).topTitle = titleStr ?: getTitle_2()
        (adapterLocal as VisitCustomerListAdapter).isPlan = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) recyclerView.forceRefresh()
    }
}
