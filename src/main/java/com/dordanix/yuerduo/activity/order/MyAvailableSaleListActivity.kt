/*
 * Shows the available-sale demand list without paging. It gives CommonListActivity a title, the
 * QUERY_AVAILABLE_SALE URL and a MyAvailableSaleListAdapter, and hides the top bar's right button
 * so this screen offers no filter action.
 */
package com.dordanix.yuerduo.activity.order

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.MyNeedBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dorbeza.lightdialog.picker.TimePickerView

import java.text.SimpleDateFormat

class MyAvailableSaleListActivity : CommonListActivity<MyNeedBean>() {
    lateinit var pvTime: TimePickerView
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    lateinit var paramsStartDate: String
    lateinit var paramsEndDate: String
    lateinit var paramsState: String
    var selectIds: String = ""
    // get data but not paging
    override fun getPaging(): Boolean = false

    // do we have a split line
    override val hasSplitLine = true

    override fun getTitle_2(): String = "可售需求"

    // get data url
    override fun getUrl(): String = URLConstant.QUERY_AVAILABLE_SALE

    /**
     * The adapter is built with this activity so it keeps a typed reference back to the screen
     * that owns it.
     */
    override fun getAdapter(): CommonDataListAdapter<MyNeedBean, *> = MyAvailableSaleListAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs after super.onCreate because findViewById can only find the top-bar button
        // once the base has set up the layout.
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.GONE
    }

    companion object {

    }
}
