/*
 * Shows patrol line sections as a searchable, unpaged list whose rows are drawn by
 * PatrolSectionListAdapter, and checks on opening whether a patrol record was left unfinished. The
 * list itself is loaded by the base activity from GET_ALL_LINE_LIST. After the base onCreate it
 * asks the server for an unfinished record. If one exists, a dialog either resumes it in
 * PatrolSectionMapActivity or closes it through uploadEndData. The list reloads when the record is
 * closed or when a started activity returns RESULT_OK.
 */
package com.dordanix.yuerduo.activity.facility

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.PatrolSectionBean
import com.dordanix.yuerduo.bean.PatrolSectionPointBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.alert
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder

import java.util.HashMap

import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 * 巡线列表界面
 */
class PatrolSectionListActivity : PatrolSectionBaseListActivity() {
    override fun getTitle_2(): String = "巡线上报"

    override fun getUrl(): String = URLConstant.GET_ALL_LINE_LIST
    /**
     * Paging is off, so the whole line list comes back from one request.
     */
    override fun getPaging(): Boolean = false

    override fun getAdapter(): CommonDataListAdapter<PatrolSectionBean, *> {
        return PatrolSectionListAdapter();
    }

    override fun initParam() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (adapterLocal as PatrolSectionListAdapter).topTitle = getTitleStr() ?: "巡线上报"

        findViewById<TextView>(R.id.topBar_right_button).visibility = View.GONE
        getLastRecordInfo()

    }

    /**
     * Search is a case-sensitive substring test on cruiseName, so "A1" matches "Line A1". Any
     * exception thrown here, such as a null name, counts as no match instead of failing the
     * filter.
     */
    override val filterFunc: (PatrolSectionBean, String) -> Boolean = { bean: PatrolSectionBean, str: String ->
        try {
            bean.cruiseName.contains(str)
        } catch (e: Exception) {
            false
        }
    }
    override fun getHasSearchBar(): Boolean = true

    var roleType = ""

    var sectionBean: PatrolSectionPointBean? = null

    private fun getLastRecordInfo() {
        // No parameters are sent, and a null data field means there is no unfinished record, so no
        // dialog appears.
        HttpCall.request(this, URLConstant.GET_NOT_OVER_SAVE_INFO_LINE, null, object : GsonHttpCallback<PatrolSectionPointBean?>() {
            override fun onSuccess(result: ResultHolder<PatrolSectionPointBean?>) {
                sectionBean = result.data
                sectionBean?.run {
                    // Button index 1 is the second button; every other choice ends the old record.
                    this@PatrolSectionListActivity.alert("提示", "上次有未结束的巡线记录，是否继续", "结束", "继续") { index, _ ->
                        if (index == 1) {
                            // Passing isNew as false reopens the saved record instead of starting
                            // a new one, and a RESULT_OK return reloads the list in
                            // onActivityResult.
                            startActivityForResult<PatrolSectionMapActivity>(1001, "data" to sectionBean!!, "isNew" to false)

                        } else {
                            uploadEndData(sectionBean?.saveInfoId)
                        }

                    }
                }

            }

            // A failed check closes the whole screen, not just the dialog.
            override fun onFailure(msg: String, errorCode: Int) {
                toast(msg)
                finish()
            }

        })
    }

    fun uploadEndData(saveInfoId: Int?) {
        val params: MutableMap<String, String> = HashMap()
        // A null id becomes the text "null" through Kotlin's Int?.toString().
        params["saveId"] = saveInfoId.toString()
        params["isOver"] = "2"
        HttpCall.request(this, URLConstant.GET_SAVE_POINT_PATROL, params as HashMap<String, String>?, object : GsonHttpCallback<BaseBean?>() {
            override fun onSuccess(result: ResultHolder<BaseBean?>) {
                // Only result code 1 counts as success; any other code is ignored without a
                // message.
                if (result.result == 1) {
                    toast("历史巡线已结束")
                    recyclerView.forceRefresh()
                }

            }

            override fun onFailure(msg: String, errorCode: Int) {
                toast(msg)
            }
        })
    }

    /**
     * The request code is not checked, so both this activity's 1001 and the adapter's request code
     * 1 refresh the list on RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            recyclerView.forceRefresh()
        }
    }

}
