/*
 * Opens the plan-date screen in read-only form for the CheckReportPlanBean passed in the "bean"
 * intent extra. It sets the title and hides the add button, checkbox, bottom check bar and right
 * top-bar button, then shows the date text view.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.os.Bundle
import android.view.View
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.CheckReportPlanBean
import com.dordanix.yuerduo.bean.CheckReportSalesBean
import kotlinx.android.synthetic.main.activity_check_report_plan_date.*

class CheckReportStandardDateActivity : BaseActivity() {

    lateinit var planBean: CheckReportPlanBean
    var editable:Boolean = true

    var goods :ArrayList<CheckReportSalesBean> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_report_plan_date)

        // The launching intent must carry a CheckReportPlanBean under "bean". A missing or
        // different extra makes this cast throw and stops onCreate.
        planBean = intent.getSerializableExtra("bean") as CheckReportPlanBean
        topBar_title.text = "产品日期检查"
        // The add and check controls are hidden and tv_check_report_date is shown, so the dates
        // can be viewed but not edited here.
        topBar_right_button.visibility = View.GONE
        check_report_date_addbtn.visibility = View.GONE
        cb_check_report_date.visibility = View.GONE
        bottomCheckBar.visibility = View.GONE
        tv_check_report_date.visibility =View.VISIBLE

    }
}
