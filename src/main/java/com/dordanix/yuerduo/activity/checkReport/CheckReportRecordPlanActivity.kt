/*
 * Lists the subjects of a CheckReportRecord from the "bean" extra in a vertical RecyclerView and
 * opens a follow-up screen for a chosen subject. recordBean must be set before initView builds the
 * adapter from its subjectList. getPlanItem picks the screen and request code from subjectType.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.CheckReportRecordBean

import kotlinx.android.synthetic.main.activity_visit_detail.*

import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class CheckReportRecordPlanActivity : BaseActivity() {

    var recordBean: CheckReportRecordBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visit_detail)
        // A missing or wrong-typed extra gives null; the activity then closes, and return skips
        // the later steps.
        recordBean = intent.getSerializableExtra("bean") as? CheckReportRecordBean
        if (recordBean == null) {
            toast("数据异常")
            finish()
            return
        }
        topBar_title.text = recordBean?.channelName ?: ""
        recyclerView_visit_list.layoutManager = LinearLayoutManager(this)
        initView()
        bt_end_visit.visibility = View.GONE
    }

    private fun initView() {
        val visitItemListAdapter = CheckReportRecordItemListAdapter(recordBean?.subjectList!!, this)
        recyclerView_visit_list.adapter = visitItemListAdapter
    }

    fun getPlanItem(item: CheckReportRecordBean.SubjectItem) {
        // Type 1 sends the whole record with code 222; types 2 to 4 send the single subject to the
        // two-page view.
        when (item.subjectType) {
            1 -> {
                startActivityForResult<CheckReportRecordPromotersSelectActivity>(222, "bean" to recordBean!!)
            }

            2, 3, 4 -> {
                startActivityForResult<CheckReportRecordPageActivity>(111, "bean" to item)
            }

            else -> {
                startActivityForResult<CheckReportRecordDetailActivity>(333, "bean" to item)
            }
        }
    }
}
