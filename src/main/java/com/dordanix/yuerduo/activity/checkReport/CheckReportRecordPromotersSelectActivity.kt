/*
 * Shows the subjects of the CheckReportRecordBean passed in the "bean" extra, keeping only those
 * with subjectType 1 for choosing a promoter. setOk opens CheckReportRecordDetailActivity for
 * result with the chosen subject. When that screen returns RESULT_OK, its "data" extra is copied
 * into this activity's own result, and this screen finishes.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.CheckReportRecordBean
import com.dorbeza.draggablerecyclerview.DraggableRecyclerView

class CheckReportRecordPromotersSelectActivity : BaseActivity() {

    companion object {
        val REQUEST_CODE = 10013
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_staff_notice_list)

        (findViewById(R.id.topBar_title) as TextView).text = "请选择促销员"
        (findViewById(R.id.topBar_right_button) as TextView).visibility = View.GONE

        // The cast throws when the "bean" extra is missing or is of another type.
        val bean = intent.getSerializableExtra("bean") as CheckReportRecordBean

        (findViewById(R.id.recyclerView) as DraggableRecyclerView).layoutManager = LinearLayoutManager(this)


        // The adapter is attached to the list and given addTime before dataList is filled.
        val adapter = CheckReportRecordPromotersSelectAdapter().apply {
            (findViewById(R.id.recyclerView) as DraggableRecyclerView).adapter = this
            addTime = bean.addTimeStr
        }
        adapter.dataList = bean.subjectList.filter { it.subjectType == 1 }.toMutableList()
    }


    fun setOk(bean: CheckReportRecordBean.SubjectItem) {
        val intentN = Intent(this, CheckReportRecordDetailActivity::class.java)
        intentN.putExtra("bean", bean)
        // The request code 11221 must match the check in onActivityResult, or the result is
        // ignored.
        startActivityForResult(intentN, 11221)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled detail screen, or any other request code, leaves this list open with no
        // result set.
        if (resultCode == Activity.RESULT_OK && requestCode == 11221) {
            val intent = Intent()
            // When data is null, a null "data" extra is passed back.
            intent.putExtra("data", data?.getSerializableExtra("data"))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
