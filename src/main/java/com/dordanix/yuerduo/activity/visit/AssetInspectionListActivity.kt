/*
 * Lists one channel's assets for inspection and opens each in AssetInspectionAddActivity. The
 * edited bean comes back and is written into the list, and then every row is submitted with its
 * photos in one post. initParam reads the "customer" and "visitItem" extras and sets channelId for
 * the list request. The submit button refuses while any row has inspectState 0. On success, the
 * returned ids are stored in the visit item's billDefine, which is sent back to the caller as the
 * result.
 */
package com.dordanix.yuerduo.activity.visit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.ChannelAssetManageBean
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.VisitStrategyBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class AssetInspectionListActivity : CommonListActivity<ChannelAssetManageBean>() {

    companion object {
        /**
         * Request code for AssetInspectionAddActivity; onActivityResult acts only on results
         * carrying this code and RESULT_OK.
         */
        val TYPE_ADD = 10010
    }

    var channel: ChannelRelationBean? = null
    var visitItem : VisitStrategyBean.VisitItem? = null

    override fun getTitle_2(): String {
        return "资产巡检"
    }
    override fun getUrl(): String {
        return URLConstant.GET_VISIT_ASSET_LIST
    }

    override fun getAdapter(): CommonDataListAdapter<ChannelAssetManageBean, out RecyclerView.ViewHolder> {
        return AssetInspectionListAdapter(this)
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
        val topBarRightButton = findViewById<TextView>(R.id.topBar_right_button)
        topBarRightButton.visibility = View.VISIBLE
        topBarRightButton.text = "提交"
        // A single row with inspectState 0 blocks submission with a toast, so saveInfo runs only
        // when every row is inspected; an empty list goes straight to saveInfo.
        topBarRightButton.onClick {
            for (data in adapterLocal.dataList) {
                if(data.inspectState == 0){
                    toast("还有未巡检的设施")
                    return@onClick
                }
            }
            saveInfo()
        }
        (adapterLocal as AssetInspectionListAdapter).titleStr = getTitle_2()
    }

    override fun initParam(){
        super.initParam()
        channel = intent.getSerializableExtra("customer") as ChannelRelationBean
        param.put("channelId", channel?.channelid.toString())
        visitItem = intent.getSerializableExtra("visitItem") as VisitStrategyBean.VisitItem
    }

    fun itemOnClick(data: ChannelAssetManageBean){
        startActivityForResult<AssetInspectionAddActivity>(TYPE_ADD, "data" to data)
    }

    private fun saveInfo(){
        var saveList = adapterLocal.dataList
        var files = HashMap<String, List<File>>()
        // Each asset's id is copied to assetId and used to name its file parts, so id 7 gives
        // "beforePicture7" and "afterPicture7". The bean fields hold the same names as the file
        // map keys, which links each JSON row to its uploaded lists.
        for (item in saveList) {
            item.assetId = item.id
            item.beforePicture = "beforePicture${item.assetId}"
            item.afterPicture = "afterPicture${item.assetId}"
            files?.put("beforePicture${item.assetId}", item.beforePictureList as List<File>)
            files?.put("afterPicture${item.assetId}", item.afterPictureList as List<File>)
        }
        // Serialised after the loop, so the JSON includes the assetId and picture names just set.
        val params = mapOf( "saveList" to Gson().toJson(saveList))
        HttpCall.post(this,URLConstant.SAVE_VISIT_ASSET_RECORD, params, files,
        object : GsonDialogHttpCallback<Int>(this, "正在提交") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<Int>) {
                super.onSuccess(result)
                // Success requires a non-null dataList. Its ids go under "updateAssetRecordList"
                // in billDefine and return to the caller with RESULT_OK; otherwise a failure toast
                // shows and the screen stays open.
                if(result.dataList != null){
                    val ids = result.dataList as ArrayList<Int>
                    visitItem?.billDefine?.put("updateAssetRecordList", ids)
                    val intent = Intent()
                    intent.putExtra("billDefine", visitItem?.billDefine)
                    activity.setResult(Activity.RESULT_OK, intent)
                    activity.finish()
                }else{
                    toast("提交失败")
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode && TYPE_ADD == requestCode) {
            val resultData = data?.getSerializableExtra("data") as ChannelAssetManageBean
            // Rebuilds the list in its original order, swapping only the row whose id matches the
            // returned bean; rows with ids 1, 2, 3 and a result with id 2 yield 1, result, 3.
            val newlist = ArrayList<ChannelAssetManageBean>()
            for (data in adapterLocal.dataList) {
                if(data.id == resultData.id){
                    newlist.add(resultData)
                }else{
                    newlist.add(data)
                }
            }
            adapterLocal.dataList = newlist
            adapterLocal.notifyDataSetChanged()
        }
    }
}
