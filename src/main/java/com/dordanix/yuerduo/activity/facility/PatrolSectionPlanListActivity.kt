/*
 * Lists planned patrol sections from GET_PLAN_LINE_LIST, with a keyword search bar and no paging,
 * using PatrolSectionListAdapter. On creation it asks the server for an unfinished patrol record.
 * If the record has an id, a dialog lets the user either continue it in the map screen or end it.
 * Ending the record posts its save id and, on success, refreshes the list. A RESULT_OK return from
 * the map screen also refreshes the list. sectionBean holds the fetched record between the request
 * and the dialog choice.
 */
package com.dordanix.yuerduo.activity.facility

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.common.CommonDataListAdapter
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.PatrolSectionBean
import com.dordanix.yuerduo.bean.PatrolSectionPointBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.alert
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.toast

class PatrolSectionPlanListActivity : PatrolSectionBaseListActivity() {
    var sectionBean:PatrolSectionPointBean? = null
    override fun getTitle_2(): String = "计划巡线"

    override fun getUrl(): String  = URLConstant.GET_PLAN_LINE_LIST

    override fun getAdapter(): CommonDataListAdapter<PatrolSectionBean, out RecyclerView.ViewHolder> =PatrolSectionListAdapter()

    override fun getHasSearchBar(): Boolean  = true

    override fun getPaging(): Boolean =false

    override fun initParam() {
    }

    /**
     * A row matches when cruiseName contains the keyword (case-sensitive). Any exception thrown
     * while matching makes the row simply not match instead of breaking the filter.
     */
    override val filterFunc = { it :PatrolSectionBean,keyword:String->
        var result:Boolean
        try {
            result =it.cruiseName.contains(keyword)
        } catch (e: Exception) {
            result =false
        }
        result
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (adapterLocal as PatrolSectionListAdapter).topTitle = titleStr?:"巡线上报"
        // The right-hand top-bar button is hidden on this screen.
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.GONE
        getLastRecordInfo()
    }
    var roleType:String =""

    /**
     * 上次巡线巡查记录信息
     */
    private fun getLastRecordInfo(){
        // No parameters are sent; the server decides which unfinished record to return.
        HttpCall.request(this,URLConstant.GET_NOT_OVER_SAVE_INFO_LINE,null,object: GsonHttpCallback<PatrolSectionPointBean>(){
            override fun onSuccess(result: ResultHolder<PatrolSectionPointBean>) {
                sectionBean = result.data
                // The prompt appears only when both the record and its id are non-null. Otherwise
                // the list is left as loaded.
                if(sectionBean!=null&&sectionBean?.id!=null){
                    // Index 1 opens the map screen to continue the record. Any other index ends it
                    // through uploadEndData with the record's saveInfoId.
                    alert(this@PatrolSectionPlanListActivity,"提示","上次有未结束的巡线记录，是否继续","结束","继续",{index, _ -> if(index==1){
                        // Starts the map screen with request code 1001, passing the record as
                        // "data" and isNew=false so it resumes rather than starts a patrol.
                        AnkoInternals.internalStartActivityForResult(this@PatrolSectionPlanListActivity, PatrolSectionMapActivity::class.java, 1001, arrayOf<Pair<String, Any?>>("data" to sectionBean!!,"isNew" to false))
                    }else{
                        uploadEndData(sectionBean?.saveInfoId)
                    }})
                }
            }

            // If the lookup fails, the screen shows the message and closes.
            override fun onFailure(msg: String, errorCode: Int) {
                toast(msg)
                finish()
            }

        })
    }
    /**
     * 结束巡检路线
     */
    fun uploadEndData(saveInfoId: Int?) {
        val params = hashMapOf<String,String>()
        // A null saveInfoId becomes the string "null" through toString.
        params.put("saveId", saveInfoId.toString())
        params.put("isOver", "2")
        HttpCall.request(this, URLConstant.GET_SAVE_POINT_PATROL, params, object : GsonHttpCallback<BaseBean>(){
            override fun onSuccess(info: ResultHolder<BaseBean>) {
                // Only result == 1 confirms the record ended. Any other result shows nothing and
                // leaves the list unchanged.
                if (info.result == 1) {
                    toast("历史巡线已结束")
                    recyclerView!!.forceRefresh()
                }
            }

            override fun onFailure(msg: String, errorCode: Int) {
                toast(msg)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any child screen returning RESULT_OK triggers a
        // reload.
        if(resultCode==RESULT_OK){
            recyclerView.forceRefresh()
        }
    }
}
