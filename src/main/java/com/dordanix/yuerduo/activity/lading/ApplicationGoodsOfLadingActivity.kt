/*
 * Shows a paged list of lading application records fetched from GOODS_LADING_APPLICATION_LIST. The
 * title comes from the "title" intent extra, or a default if it is missing. The adapter opens a
 * record's detail screen with request code ADD_CODE. When that screen returns RESULT_OK, the list
 * is force-refreshed. A year-month-day picker is built in onCreate.
 */
package com.dordanix.yuerduo.activity.lading

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView

import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.ApplicationGoodsOfLadingBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dorbeza.lightdialog.picker.TimePickerView

import java.text.SimpleDateFormat

class ApplicationGoodsOfLadingActivity : CommonListActivity<ApplicationGoodsOfLadingBean>() {

    val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")

    lateinit var pvTime: TimePickerView
    lateinit var paramsEndDate: String
    lateinit var paramsStartDate: String

    override fun getPaging() = true

    override val hasSplitLine get() = true

    override fun getTitle_2(): String {
        // getStringExtra returns null when the extra is absent, which triggers the default title
        // below.
        val title = intent.getStringExtra("title")
        val titleStr: String = title ?: "提货申请单"
        return titleStr
    }

    override fun getUrl() = URLConstant.GOODS_LADING_APPLICATION_LIST

    override fun getAdapter(): CommonDataListAdapter<ApplicationGoodsOfLadingBean, out RecyclerView.ViewHolder> = ApplicationGoodsOfLadingAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // pvTime is lateinit, so reading it before onCreate runs throws
        // UninitializedPropertyAccessException.
        pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == ADD_CODE) {
            recyclerView.forceRefresh()
        }
    }

    companion object {
        /**
         * The adapter passes this code when it launches the detail screen, so it must match the
         * check in onActivityResult.
         */
        val ADD_CODE = 10100
    }

}
