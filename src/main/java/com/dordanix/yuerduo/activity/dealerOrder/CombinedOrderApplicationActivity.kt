/*
 * Shows combined-order applications on the shared list screen. The list is unpaged, comes from a
 * fixed query URL and is drawn with split lines. CombinedOrderApplicationAdapter renders the rows,
 * and a row click opens the detail screen with ADD_CODE. When that screen returns RESULT_OK,
 * onActivityResult forces the list to reload.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.ApplicationGoodsOfLadingBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dorbeza.lightdialog.picker.TimePickerView
import java.text.SimpleDateFormat

class CombinedOrderApplicationActivity : CommonListActivity<ApplicationGoodsOfLadingBean>() {
    companion object {
        /**
         * Request code shared with the adapter's row click.
         */
        val ADD_CODE = 10100
    }

    override fun getTitle_2(): String {
            // Falls back to the default title when the launching intent has no "title" extra.
            return intent.getStringExtra("title")?:"合单申请"
        }

    override fun getUrl(): String = URLConstant.QUERY_DISTRIBUTION_LIST
    override fun getPaging(): Boolean =  false
    override fun getAdapter(): CommonDataListAdapter<ApplicationGoodsOfLadingBean, out RecyclerView.ViewHolder> = CombinedOrderApplicationAdapter(this)
    override val hasSplitLine: Boolean
        get() = true
    lateinit var pvTime: TimePickerView
    lateinit var paramsStartDate: String
    lateinit var paramsEndDate: String

    val sdf = SimpleDateFormat("yyyy-MM-dd")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // pvTime is lateinit and only assigned here, so reading it before onCreate throws
        // UninitializedPropertyAccessException.
        this.pvTime = TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks are needed: a cancelled result or another request code leaves the list
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == ADD_CODE){
            recyclerView.forceRefresh()
        }
    }
}
