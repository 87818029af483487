/*
 * Shows a searchable customer list loaded from the car-sale channel endpoint, and a tap on a row,
 * passed in by the adapter through onOk, either returns the chosen customer to the caller or opens
 * MyCarSaleAddActivity for it. The "type" launch extra picks the path. With "add", this screen
 * waits for the add screen and closes itself with RESULT_OK once that succeeds; otherwise it
 * closes at once with the customer in the result.
 */
package com.dordanix.yuerduo.activity.carsale

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView

import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.visit.CustomerBaseListActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.constant.URLConstant

import java.io.Serializable

import org.jetbrains.anko.startActivityForResult

class CarSaleCustomerChooseActivity : CustomerBaseListActivity(){
    companion object {
        /**
         * Code of the MyCarSaleAddActivity launch, checked again in onActivityResult; others may
         * read it but only this class can change it.
         */
        var REQUEST_CODE = 1001
            private set
    }
    override fun getUrl(): String = URLConstant.CAR_SALE_CHANNEL_LIST
    override fun getTitle_2(): String = "选择客户"
    override val hasSplitLine: Boolean
        get() = true

    override fun getHasSearchBar(): Boolean = true

    /**
     * The search matches when the typed text occurs anywhere in storeName; the check is
     * case-sensitive.
     */
    override val filterFunc: (ChannelRelationBean, String) -> Boolean = { bean, str ->
            bean.storeName.contains(str)
        }

    override fun getAdapter(): CommonDataListAdapter<ChannelRelationBean, out RecyclerView.ViewHolder> = CarSaleCustomerChooseListAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    fun onOk(customer:ChannelRelationBean){
        val extras = intent.extras
        // Missing extras or a missing "type" give null, which falls to the return-to-caller
        // branch.
        val s = extras?.get("type")?.toString()
        if ("add" == s) {
            startActivityForResult<MyCarSaleAddActivity>(REQUEST_CODE,"user" to customer)
        } else {
            val intent = Intent()
            intent.putExtra("customer", customer as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful add closes this list; a cancelled add leaves the user here to pick
        // again.
        if(resultCode ==Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    }
