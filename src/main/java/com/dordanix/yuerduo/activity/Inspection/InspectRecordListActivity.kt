package com.dordanix.yuerduo.activity.Inspection

import android.os.Bundle
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.VisitRecordBean
import com.dordanix.yuerduo.constant.URLConstant

/** 巡检历史: the user's inspection records of one roleType, newest first, paged; a tap opens InspectStoreInfoActivity. */
class InspectRecordListActivity : CommonListActivity<VisitRecordBean>() {
    override fun getTitle_2() = "巡检历史"
    override fun getUrl() = URLConstant.GET_VISIT_RECORD_LIST
    override fun getPaging() = true
    override val hasSplitLine = true
    override fun getAdapter(): CommonDataListAdapter<VisitRecordBean, *> = InspectRecordListAdapter()

    override fun initParam() {
        super.initParam()
        param["roleType"] = intent.getStringExtra("roleType") ?: "2"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (adapterLocal as InspectRecordListAdapter).topTitle = titleStr ?: getTitle_2()
        (adapterLocal as InspectRecordListAdapter).roleType = intent.getStringExtra("roleType") ?: "2"
    }
}
