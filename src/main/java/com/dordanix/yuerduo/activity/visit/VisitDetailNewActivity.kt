/*
 * Runs one visit to a channel. It reads the channel, strategy, item list and any interrupted draft
 * from the intent, shows the items in a list, and keeps a local draft stored under the channel id.
 * Ending the visit checks the required items, swaps each image list in the bill definitions for a
 * random key that points into a multipart file map, and posts everything; on success it deletes
 * the draft and closes with RESULT_OK. When the screen stops and a draft still exists, the draft
 * goes to the interrupt endpoint. While a submit is running, the back key cancels that call.
 */
package com.dordanix.yuerduo.activity.visit

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.LocalVisitInfoBean
import com.dordanix.yuerduo.bean.LocationBean
import com.dordanix.yuerduo.bean.VisitStrategyBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.GsonProgressHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.PreferenceUtil

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.UUID

import okhttp3.Call

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

open class VisitDetailNewActivity : BaseActivity() {

    /**
     * Taken when the activity is built. For a planned visit this one value is the start date in
     * the adapter, the new draft and the submit, so all three agree.
     */
    val startTime = System.currentTimeMillis()
    var channel: ChannelRelationBean? = null
    var visitStrategy: VisitStrategyBean? = null
    var isCalling: Boolean = false
    var call: Call? = null
    /**
     * Stays "-1" when the intent has no strategyId. It is sent as is.
     */
    var strategyId: String = "-1"
    var lastData: LocalVisitInfoBean? = null
    var visitList: List<VisitStrategyBean.VisitItem> = ArrayList()
    var isPlan: Boolean = false
    var roleType: String = ""
    /**
     * Only read from the intent for visits that are not planned. Those visits use it in place of
     * startTime.
     */
    var timeLong: String = ""
    var location: LocationBean? = null
    var from: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visit_detail)
        from = intent.getStringExtra("from");
        roleType = intent.getStringExtra("roleType") ?: ""
        isPlan = intent.getBooleanExtra("isPlan", false)
        if (!isPlan) {
            timeLong = intent.getStringExtra("timeLong")
        }
        visitStrategy = intent.getSerializableExtra("visitStrategy") as? VisitStrategyBean
        lastData = intent.getSerializableExtra("lastData") as? LocalVisitInfoBean
        channel = intent.getSerializableExtra("channel") as? ChannelRelationBean
        location = intent.getSerializableExtra("location") as? LocationBean
        strategyId = intent.getStringExtra("strategyId") ?: "-1"
        // The screen is closed before any view setup when there is no channel, so the channel!!
        // below cannot fail.
        if (channel == null) {
            toast("数据异常")
            finish()
            return
        }
        findViewById<TextView>(R.id.topBar_title).setText(channel?.channelCompanyName ?: "")
        findViewById<ImageButton>(R.id.topBar_back).visibility = View.GONE
        // This list is shown first. An interrupted draft can replace it further down.
        visitList = intent.getSerializableExtra("visitList") as List<VisitStrategyBean.VisitItem>

        findViewById<RecyclerView>(R.id.recyclerView_visit_list).layoutManager = LinearLayoutManager(this)
        val visitItemListAdapter = VisitItemListNewAdapter(visitList, this)
        findViewById<RecyclerView>(R.id.recyclerView_visit_list)
                .adapter = visitItemListAdapter

        visitStrategy?.let { visitItemListAdapter.visitStrategy = it }
        visitItemListAdapter.channel = channel!!
        // Chooses the same start value that the draft and endVisit use for this kind of visit.
        if (isPlan) {
            visitItemListAdapter.startTime = startTime.toString()
        } else {
            visitItemListAdapter.startTime = timeLong
        }
        if ("2" == roleType) {
            findViewById<Button>(R.id.bt_end_visit).text = "结束巡检"
        } else if ("1" == roleType) {
            findViewById<Button>(R.id.bt_end_visit).text = "结束监理"
        }
        findViewById<Button>(R.id.bt_end_visit).onClick {
            endVisit()
        }
        PreferenceUtil.saveStringValue(this@VisitDetailNewActivity, "channelId", channel?.id.toString())

        // A resumed draft replaces both the adapter's list and visitList. Because of this,
        // endVisit checks and submits the resumed items, not the ones from the intent.
        if (lastData != null) { //如果有中断的巡检数据
            lastData?.visitItemList?.let {
                visitItemListAdapter.visitList = it
                visitList = it
                visitItemListAdapter.notifyDataSetChanged()
            }
        } else {
            // A fresh visit saves its starting state right away. That gives onStop a draft to
            // upload if the user leaves before ending.
            val startDate = if (isPlan) startTime.toString() else timeLong
            val localVisitInfoBean = LocalVisitInfoBean(channel?.id.toString(),
                    "", startDate, visitList)
            PreferenceUtil.save(this@VisitDetailNewActivity, localVisitInfoBean, channel?.id.toString())
        }
    }
    private fun endVisit() {
        // A single unfinished required item blocks ending.
        val checked = visitList.all {
            // Optional items always pass. For example, a required finished item plus an optional
            // unfinished one gives true, but one required unfinished item gives false.
            if (!it.necessary) true else it.necessary && it.finished
        }
        if (!checked) {
            toast("必需项未完成，不能结束")
            return
        }
        val params = HashMap<String, String>()
        params["channelId"] = channel?.channelid.toString()
        params["utilityField"] = channel?.attributions.toString()
        if (isPlan) {
            params["startDate"] = startTime.toString()
            // This flag is sent only for planned visits.
            params["isCheckFrequencyInfo"] = 2.toString()
        } else {
            params.put("startDate", timeLong)
        }
        params["endDate"] = System.currentTimeMillis().toString()
        params["strategyId"] = strategyId
        params["roleType"] = roleType
        val fileMap = HashMap<String, List<File>>()
        // Rewrites every bill definition in place. It has to run before visitList is turned into
        // JSON, so the sent billDefine carries the file-map keys.
        visitList.forEach {
            doWithBillImage(it.billDefine as MutableMap<Any?, Any?>, fileMap)
        }
        params["billDefine"] = Gson().toJson(visitList)
        params["location"] = Gson().toJson(location)
        // Set before posting so that onKeyDown can cancel this call. onFinish clears it.
        isCalling = true
        call = HttpCall.post(this@VisitDetailNewActivity, URLConstant.SAVE_VISIT_DATA, params, fileMap, object : GsonProgressHttpCallback<BaseBean>(this@VisitDetailNewActivity, "正在提交") {
            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("提交成功")
                // Removing the draft before finish means the onStop that follows finds nothing to
                // upload as interrupted.
                PreferenceUtil.delete(this@VisitDetailNewActivity, channel?.id.toString(), LocalVisitInfoBean::class.java)
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFinish() {
                super.onFinish()
                isCalling = false
            }

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                // A call the user cancelled with the back key shows a cancel message instead of
                // the server's message.
                if (call == null || !call!!.isCanceled) {
                    activity.toast(msg)
                } else {
                    activity.toast("取消提交")
                }
            }
        })
    }

    @Suppress("UNCHECKED_CAST")
    private fun doWithBillImage(billDefine: MutableMap<Any?, Any?>, fileMap: HashMap<String, List<File>>) {
        // If the definition has no itemList list, the whole method returns and leaves the map
        // unchanged.
        val itemList = billDefine["itemList"] as? List<Any?> ?: return
        itemList.forEach {
            val item = it as? MutableMap<Any?, Any?>
            // The definitions come from untyped Gson parsing, which reads JSON numbers as Double,
            // so types are compared as 4.0, 6.0, 8.0 and 10.0.
            if (item?.get("type") == 4.0) {
                //提交时将file序列化后传
                val define = item?.get("define") as? MutableMap<Any?, Any?>
                // After an earlier submit, data holds an upload key and the files are in dataCache;
                // they are uploaded again under a new key.
                if (define == null) {
                    return@forEach
                }
                val fileListId = UUID.randomUUID().toString()
                // On a first submit, data holds the file list. Once data has been replaced by a
                // string key, the as? cast fails, and the list saved earlier in dataCache is used.
                val fileList = define["data"] as? List<Any?> ?: define["dataCache"] as? List<Any?> ?: listOf()
                val fileListJson = Gson().toJson(fileList)
                // A JSON round trip turns the parsed generic entries into a List<File> for the
                // multipart upload.
                val realFileList: List<File> = Gson().fromJson(fileListJson, object : TypeToken<List<File>>() {}.type)
                // Each image item gets its own UUID key, so several image groups in one submit
                // never share a map entry.
                fileMap.put(fileListId, realFileList)
                define.put("data", fileListId)
                // Keeps the original list, so a later submit can rebuild the files from dataCache.
                define.put("dataCache", fileList)
            } else if (item?.get("type") == 6.0) { //独立对账单
                //递归
                val define = item?.get("billDefine") as? MutableMap<Any?, Any?>
                if (define != null) {
                    doWithBillImage(define, fileMap)
                }
            } else if (item?.get("type") == 8.0) { //系列对账单
                //递归
                val billList = item?.get("billList") as? List<Any?>
                // Each entry of billList is treated as a bill definition and handled recursively,
                // so nested images also reach fileMap.
                billList?.forEach {
                    doWithBillImage(it as MutableMap<Any?, Any?>, fileMap)
                }
            } else if (item?.get("type") == 10.0) {
                val define = item?.get("define") as? MutableMap<Any?, Any?>
                if (define != null) {
                    val fileListId = UUID.randomUUID().toString()
                    // Unlike type 4, this branch prefers dataCache. A first submit with no
                    // dataCache falls back to data.
                    val fileList = (define["dataCache"] ?: define["data"]) as? List<Any?> ?: listOf()
                    val fileListJson = Gson().toJson(fileList)
                    val realFileList: List<File> = Gson().fromJson(fileListJson, object : TypeToken<List<File>>() {}.type)
                    fileMap.put(fileListId, realFileList)
                    define.put("data", fileListId)
                    define.put("dataCache", fileList)
                }
            }
        }
    }

    override fun finish() {
        super.finish()
    }

    // Leaving the screen with the visit not ended (the draft is deleted once it is ended) sends the draft to the server.
    override fun onStop() {
        super.onStop()
        // Only a draft that still exists is posted. A successful submit or an earlier successful
        // upload deletes it, so nothing is sent after those.
        PreferenceUtil.find(this, channel?.id.toString(), LocalVisitInfoBean::class.java)?.let { uploadData(it) }
    }

    fun uploadData(localVisitInfo: LocalVisitInfoBean) {
        val params = HashMap<String, String>()
        params["channelId"] = channel?.channelid.toString()
        // The whole draft, including the item list, travels as one JSON string.
        params["saveData"] = localVisitInfo.toGson()
        HttpCall.post(this@VisitDetailNewActivity, URLConstant.SAVE_VISIT_INTERRUPT_DATA, params, null,
                object : GsonHttpCallback<BaseBean>() {

                    override fun onSuccess(result: ResultHolder<BaseBean>) {
                        // The draft is deleted only on success. After a failure it stays on the
                        // device, to be resumed or uploaded again.
                        PreferenceUtil.delete(this@VisitDetailNewActivity, channel?.id.toString(), LocalVisitInfoBean::class.java)
                    }

                    override fun onFinish() {
                        super.onFinish()
                    }

                    override fun onFailure(msg: String, errorCode: Int) {
                    }
                })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // A back press during a submit cancels the call and consumes the key. onFailure then sees
        // a cancelled call and shows the cancel message.
        return if (keyCode == KeyEvent.KEYCODE_BACK && isCalling) {
            call?.cancel()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * super is never called, so back never closes this screen, and the top bar's back button is
     * hidden too. When the screen was opened with from "jzjl", a toast asks the user to end the
     * visit instead.
     */
    override fun onBackPressed() {
        if("jzjl"==from){
            if("2"==roleType){
                toast("请结束巡检")
            }else{
                toast("请结束监理")
            }
        }

    }
}
