/*
 * Shows a list of orders loaded from the order-select endpoint and returns the ones the user ticks
 * to the calling screen. The adapter from getAdapter adds or removes orders in selectedList as
 * rows are tapped. The top-bar confirm button then joins their ids into the "ids" result extra and
 * finishes.
 */
package com.dordanix.yuerduo.activity.order

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.OrderBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dorbeza.lightdialog.picker.TimePickerView

import java.text.SimpleDateFormat

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class MyNeedOrderSelectListActivity : CommonListActivity<OrderBean>(){

    companion object {
    }

    lateinit var paramsState:String
    lateinit var paramsStartDate:String
    lateinit var paramsEndDate:String
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    lateinit var pvTime: TimePickerView
    var selectIds = ""

    /**
     * Never changed, so getPaging always reports false to the base list.
     */
    private var paging = false
    override val hasSplitLine = true

    override fun getTitle_2(): String {
        return "订单选择"
    }

    override fun getUrl(): String {
        return URLConstant.MY_NEED_ORDER_SELECT_LIST
    }

    override fun getAdapter(): CommonDataListAdapter<OrderBean, out RecyclerView.ViewHolder> {
        return MyNeedOrderSelectListAdapter(this)
    }

    override fun getPaging(): Boolean {
        return paging
    }


    /**
     * Only the adapter's row click handler fills and empties this list, in tap order. It alone
     * supplies the returned ids; the beans' checked flags are not read here.
     */
    var selectedList = ArrayList<OrderBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        (findViewById(R.id.topBar_right_button) as TextView).visibility = View.VISIBLE
        (findViewById(R.id.topBar_right_button) as TextView).text = "确定"
        (findViewById(R.id.topBar_right_button) as TextView).onClick {
            // Confirming with nothing selected shows a prompt and keeps the screen open without
            // setting a result.
            if(selectedList.isEmpty())
                toast("请选择")
            else{
                val intentAdd = Intent()
                // Ids keep selection order, so ticking orders with ids 7 then 3 sends "7,3".
                intentAdd.putExtra("ids", selectedList.map { it.orderId }.joinToString (","))
                setResult(RESULT_OK, intentAdd)
                finish()
            }
        }
    }
}
