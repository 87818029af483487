/*
 * Shows the user's own demand list from MY_NEED_LIST, unpaged, through MyNeedListAdapter, with a
 * filter button in the top bar. Tapping the button opens MyNeedOrderSelectListActivity under
 * request code 1002. When that screen returns RESULT_OK, onActivityResult takes the "ids" extra,
 * stores it in param and calls getOrderData. getOrderData re-posts to MY_NEED_LIST with only those
 * ids and swaps the adapter's whole list for the response.
 */
package com.dordanix.yuerduo.activity.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.MyNeedBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dorbeza.lightdialog.picker.TimePickerView

import java.text.SimpleDateFormat

import org.jetbrains.anko.toast
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult

class MyNeedListActivity : CommonListActivity<MyNeedBean>() {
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

    override fun getTitle_2(): String = "我的需求"

    // get data url
    override fun getUrl(): String = URLConstant.MY_NEED_LIST

    override fun getAdapter(): CommonDataListAdapter<MyNeedBean, *> = MyNeedListAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).text = "筛选"

        // The request code 1002 here must match the check in onActivityResult, or the selected ids
        // are ignored.
        findViewById<TextView>(R.id.topBar_right_button).onClick {
            startActivityForResult<MyNeedOrderSelectListActivity>(1002)
        }
    }

    /**
     * This makes a separate request rather than going through the base loader, sending only
     * orderIds[] with the given ids string.
     */
    fun getOrderData(ids:String){
        val params = mapOf(
                "orderIds[]" to ids
        )
        HttpCall.request(this, URLConstant.MY_NEED_LIST, params, object : GsonDialogHttpCallback<MyNeedBean>(this, "") {
            override fun onSuccess(result: ResultHolder<MyNeedBean>) {
                super.onSuccess(result)
                val asign = result
                // The response replaces the adapter's list outright instead of appending to it.
                // The cast assumes the parsed list is an ArrayList, and notifyDataSetChanged
                // redraws every row.
                adapterLocal.dataList = asign.dataList as ArrayList<MyNeedBean>
                adapterLocal.notifyDataSetChanged()
            }

            // On failure the server message is shown as a toast and the current list stays as it
            // was.
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from other requests, or a cancelled selection, fall through and leave the list
        // unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1002)    {
            val stringExtra = data?.getStringExtra("ids")
            // If the ids extra is missing, toString() on null yields the text "null", which is
            // then stored and sent.
            param.put("orderIds[]",stringExtra.toString())
            getOrderData(stringExtra.toString())
        }
    }


    companion object {

    }
}
