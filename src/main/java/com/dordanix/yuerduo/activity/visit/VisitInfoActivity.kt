package com.dordanix.yuerduo.activity.visit

import android.os.Bundle
import kotlinx.android.synthetic.main.activity_facility_inspection_info.*

/** A customer's details and the start of a store visit: the facility info screen with the store's labels. */
class VisitInfoActivity : FacilityInspectionInfoActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        if (intent.getStringExtra("roleType") == null) intent.putExtra("roleType", "")
        if (intent.getStringExtra("title").isNullOrEmpty()) intent.putExtra("title", "客户拜访")
        super.onCreate(savedInstanceState)
        tv_title1.text = "客户地址："
        tv_title2.text = "客户类型："
        bt_start_visit.text = "开始拜访"
    }
}
