/*
 * Shows a read-only list of inspected assets for one record id, loaded from the asset-record list
 * endpoint. Tapping a row opens AssetInspectionAddActivity in detail mode. initParam copies the
 * "id" extra into the request params, and onCreate passes the page title to the adapter once the
 * base setup has run.
 */
package com.dordanix.yuerduo.activity.visit

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.ChannelAssetManageBean
import com.dordanix.yuerduo.constant.URLConstant
import org.jetbrains.anko.startActivity

class AssetInspectionDetailListActivity : CommonListActivity<ChannelAssetManageBean>() {

    override fun getTitle_2(): String {
        return "资产巡检"
    }
    override fun getUrl(): String {
        return URLConstant.VISIT_ASSET_RECORD_LIST
    }

    override fun getAdapter(): CommonDataListAdapter<ChannelAssetManageBean, out RecyclerView.ViewHolder> {
        return AssetInspectionDetailListAdapter(this)
    }

    override fun getPaging(): Boolean{
        return false
    }

    override fun getPageSize(): Int{
        return 999
    }

    override val hasSplitLine: Boolean get() {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (adapterLocal as AssetInspectionDetailListAdapter).titleStr = getTitle_2()
    }
    /**
     * Holds the record id from the launching intent and stays empty until initParam runs.
     */
    var id = ""

    override fun initParam() {
        super.initParam()
        id = intent.getStringExtra("id")
        param.put("id", id)
    }

    /**
     * Called from the adapter's row click; it passes the tapped bean with "isDetail" set to true.
     */
    fun itemOnClick(data: ChannelAssetManageBean){
        startActivity<AssetInspectionAddActivity>("data" to data, "isDetail" to true)
    }

}
