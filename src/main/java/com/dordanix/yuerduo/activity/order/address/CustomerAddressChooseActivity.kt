package com.dordanix.yuerduo.activity.order.address

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.CustomerAddressBean
import com.dordanix.yuerduo.constant.URLConstant
import org.jetbrains.anko.onClick

/** Delivery-address picker of a customer ("customer" = its memberId); the tapped address returns as "address". */
class CustomerAddressChooseActivity : CommonListActivity<CustomerAddressBean>() {
    override fun getTitle_2() = "选择收货地址"
    override fun getUrl(): String = URLConstant.MANAGER_ADDRESS
    override fun getPaging() = true
    override val hasSplitLine = true
    override fun getAdapter(): CommonDataListAdapter<CustomerAddressBean, out RecyclerView.ViewHolder> = AddressAdapter()

    override fun initParam() {
        param["OA"] = "1"
        param["memberId"] = intent.getStringExtra("customer") ?: ""
    }

    inner class AddressAdapter : CommonDataListAdapter<CustomerAddressBean, AddressAdapter.Holder>() {
        override fun onCreateItemHolder(parent: ViewGroup?, viewType: Int) =
                Holder(LayoutInflater.from(this@CustomerAddressChooseActivity).inflate(R.layout.layout_item_customer_address, parent, false))

        override fun onBindViewHolder(holder: Holder, dataList: MutableList<CustomerAddressBean>, position: Int) {
            val bean = dataList[position]
            holder.itemView.tag = bean
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = "${bean.trueName ?: ""}  ${bean.mobPhone ?: ""}"
            holder.itemView.findViewById<TextView>(R.id.tv_address).text = "${bean.areaInfo ?: ""}${bean.address ?: ""}"
        }

        inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            init {
                itemView.onClick {
                    setResult(Activity.RESULT_OK, Intent().putExtra("address", itemView.tag as CustomerAddressBean))
                    finish()
                }
            }
        }
    }

    companion object {
        const val REQUEST_CODE = 1004
    }
}
