/*
 * Shows a searchable, unpaged list of customers from the temporary-visit endpoint, filtered
 * locally by company name. The "type" and "roleType" extras shape both the request parameters and
 * the adapter. A RESULT_OK from a child screen reloads the list.
 */
package com.dordanix.yuerduo.activity.visit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.constant.URLConstant
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class VisitTemporaryListActivity:CustomerBaseListActivity(){

    override fun getTitle_2() = "客户拜访"

    override fun getUrl(): String = URLConstant.GET_TEMPORARY_VISIT_CUSTOMERS

    override fun getAdapter(): CommonDataListAdapter<ChannelRelationBean, out RecyclerView.ViewHolder> = VisitCustomerListAdapter()

    override fun getHasSearchBar() = true

    override fun getPaging() = false

    /**
     * Filled only in initParam; the adapter gets whatever value this holds when onCreate copies
     * it.
     */
    var roleType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (adapterLocal as VisitCustomerListAdapter).topTitle = titleStr?:"客户拜访"
        var flag = intent.extras?.get("flag").toString()
        var type = intent.extras?.get("type")?:null
        (adapterLocal as VisitCustomerListAdapter).from = type.toString()
        (adapterLocal as VisitCustomerListAdapter).roleType = roleType
        // A missing "flag" extra becomes the text "null", so only an explicit "1" hides the plan
        // button.
        if("1"!=flag){
            findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
            findViewById<TextView>(R.id.topBar_right_button).setText("访销计划")
            findViewById<TextView>(R.id.topBar_right_button).onClick {
                startActivity<VisitCustomerListActivity>()
            }
        }else{
            findViewById<TextView>(R.id.topBar_right_button).visibility = View.GONE
        }
    }
    /**
     * Any exception while matching drops the customer instead of breaking the search.
     */
    override val filterFunc={customer:ChannelRelationBean,value:String->
        try {
            customer.channelCompanyName.contains(value)
        } catch (e: Exception) {
            false
        }
    }
    override fun initParam() {
        val type = intent.extras?.get("type").toString()
        roleType = intent.extras?.get("roleType").toString()
        // An absent extra reaches here as the text "null" via toString, and is turned into "" like
        // blank text.
        if(roleType.isBlank()||roleType=="null"){
            roleType = ""
        }
        // roleType is sent only for type "jzjl", and it may be sent as "".
        if("jzjl" == type){
            param.put("roleType",roleType)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any RESULT_OK reloads the list.
        if (resultCode == Activity.RESULT_OK) { // 刷新数据
            this.recyclerView.forceRefresh()
        }
    }

}
