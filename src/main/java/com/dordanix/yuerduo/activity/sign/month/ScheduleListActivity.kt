/*
 * Shows the list of scheduling strategies for one day and lets the user replace the current
 * strategy with another one. onCreate reads the current strategy id and the day from the intent
 * and gives the id to ScheduleListAdapter as the starting selection. initData then loads all
 * strategies into the adapter. Each load result shows or hides the retry button, the status text
 * and the confirm button through isShowView and noMessageShow. Confirming sends the day, the old
 * id and the adapter's selected id, then on success returns RESULT_OK and closes.
 */
package com.dordanix.yuerduo.activity.sign.month

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.SalesBean
import com.dordanix.yuerduo.bean.ScheduleStrategyBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder

import kotlinx.android.synthetic.main.activity_schedule_list.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class ScheduleListActivity : BaseActivity() {
    /**
     * Id of the strategy now applied to the day; it is 0 when the intent has no "id" extra, the
     * same value the confirm check treats as nothing chosen.
     */
    var strategyOldId: Int? = 0
    var listAdapter: ScheduleListAdapter? = null
    var day: String? = null

    lateinit var beanList:List<ScheduleStrategyBean>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule_list)
        strategyOldId = intent.getIntExtra("id",0)
        day = intent.getStringExtra("day")
        topBar_title.text = "排班策略"
        listAdapter = ScheduleListAdapter()
        // Setting the selection before the data loads makes the current strategy appear checked
        // once the list arrives.
        listAdapter?.setSelectId(strategyOldId)
        recyclerView.adapter =  listAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)

        // The retry button is shown only after a failed or empty load; it hides itself so it can't
        // be tapped again while the reload runs.
        bt_reRequest.onClick {
            bt_reRequest.visibility = View.GONE
            initData()
        }
        btn_ok.onClick {
            val newId = listAdapter?.getSelectId()
            // 0 means no strategy is selected, as when the activity opened without an id and no
            // row has been tapped.
            if( newId ==0){
                toast("请先选择策略")
                return@onClick
            }
            //修改排班策略
            val parms = mapOf("day" to day.toString(),"oldStrategyId" to strategyOldId.toString(),"newStrategyId" to newId.toString())
            // All map values are strings; a missing "day" extra is sent as the text "null" because
            // toString is called on a null String?.
            var url = URLConstant.GET_CHANGE_SCHEDULE
            HttpCall.request(this, url, parms, object : GsonDialogHttpCallback<SalesBean>(this, "修改数据...") {
                override fun onFailure(msg: String, errorCode: Int) {
                    super.onFailure(msg, errorCode)
                    toast(msg)
                }

                override fun onSuccess(result: ResultHolder<SalesBean>) {
                    super.onSuccess(result)
                    toast("修改成功")
                    // Tells a caller that started this activity for a result that the schedule
                    // changed, before the screen closes.
                    setResult(RESULT_OK)
                    finish()
                }
            })

        }
        initData()
    }

    private fun initData() {
        var url = URLConstant.GET_ALL_SCHEDULE_STRATEGY
        HttpCall.request(this, url, null, object : GsonDialogHttpCallback<ScheduleStrategyBean>(this, "加载中...") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                isShowView(false)
            }

            override fun onSuccess(result: ResultHolder<ScheduleStrategyBean>) {
                super.onSuccess(result)
                // A null list and an empty list both lead to the no-data state, so the confirm
                // button stays hidden when there is nothing to pick.
                if (result.dataList != null) {
                    beanList = result.dataList
                    if(beanList.size >0) {
                        listAdapter?.dataList = beanList.toMutableList()
                        listAdapter?.notifyDataSetChanged()
                        isShowView(true)
                    }else{
                        noMessageShow()
                    }
                } else {
                    noMessageShow()
                }
            }
        })
    }
    /**
     * Called with true after a non-empty load and with false after a failed request; in the false
     * case tv_load keeps whatever text it already had.
     */
    fun isShowView(isOk:Boolean){
        if(isOk){
            bt_reRequest.visibility =View.GONE
            tv_load.visibility =View.GONE
            btn_ok.visibility =View.VISIBLE
        }else{
            bt_reRequest.visibility =View.VISIBLE
            tv_load.visibility =View.VISIBLE
            btn_ok.visibility =View.GONE
        }
    }

    /**
     * Works like isShowView(false) but also sets tv_load to the no-data message; nothing resets
     * that text later, but a later successful load hides the view.
     */
    fun noMessageShow(){
        bt_reRequest.visibility =View.VISIBLE
        tv_load.visibility =View.VISIBLE
        tv_load.text ="没有数据"
        btn_ok.visibility =View.GONE
    }


}
