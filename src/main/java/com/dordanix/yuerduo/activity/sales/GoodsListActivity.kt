/*
 * Shows the goods of one customer's channel, lets the user filter them by name, merges report
 * entries returned from per-goods screens, and submits the goods that have entries. onCreate reads
 * the intent extras, wires the adapter and calls initData, which fetches every goods item into
 * beanList. beanList is the master list that the text watcher, onActivityResult and the submit
 * button all read. btn_ok becomes visible only after a non-empty load, and the watcher and submit
 * button both depend on that before touching beanList.
 */
package com.dordanix.yuerduo.activity.sales

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.google.gson.Gson
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.SalesBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.SystemEnv

import kotlinx.android.synthetic.main.activity_sales_goods_list.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onTouch
import org.jetbrains.anko.toast

class GoodsListActivity : BaseActivity() {

    /**
     * Always "1" or "2" after onCreate. It is sent with both requests and passed to the adapter.
     */
    var strategyType: String? = null
    var customerBean: ChannelRelationBean? = null
    var goodsListAdapter: GoodsListAdapter? = null
    /**
     * Filled only by a successful non-empty or non-null load. Reading it earlier throws, so
     * callers guard on btn_ok being visible.
     */
    lateinit var beanList: MutableList<SalesBean>
    var inputManager: InputMethodManager? = null

    companion object {
        val REQUEST_CODE = 1002
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_goods_list)

        // Any value other than "1", including a missing extra, is normalized to "2".
        strategyType = intent.getStringExtra("type")
        if(strategyType == "1"){
            topBar_title.text = "选择盘点商品"
        }else{
            strategyType = "2"
            topBar_title.text = "选择上报商品"
        }
        // Hides the retry button before reloading so a repeated tap cannot queue a second request
        // while the first is in flight.
        bt_reRequest.onClick { bt_reRequest.visibility = View.GONE; initData() }
        // A hard cast, so the caller must put a ChannelRelationBean under "customer" or the
        // activity crashes here.
        customerBean = intent.getSerializableExtra("customer") as ChannelRelationBean

        recyclerView.layoutManager = LinearLayoutManager(this)
        goodsListAdapter = GoodsListAdapter()
        recyclerView.adapter = goodsListAdapter
        goodsListAdapter?.strategyType = strategyType

        initData()

        setKeyboardVisibility()

        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // btn_ok is only visible after beanList has been loaded with at least one item, so
                // this check stops typing before then from touching the uninitialized list.
                if(btn_ok.visibility == View.VISIBLE){
                    val dataList: MutableList<SalesBean>
                    if (TextUtils.isEmpty(et_search.text)) {
                        dataList = beanList
                    } else {
                        dataList = mutableListOf()
                        val str = et_search.text.toString()
                        for (bean in beanList) {
                            // A case-sensitive substring match, so "ab" matches "cab" but not
                            // "Ab".
                            if (bean.goodsName.contains(str)) {
                                dataList.add(bean)
                            }
                        }
                    }

                    goodsListAdapter?.dataList = dataList
                    goodsListAdapter?.notifyDataSetChanged()
                }
            }

        })


        btn_ok.onClick {
            // Ends up holding the type of the last bean in the list. It stays "1" only when the
            // list is empty.
            var type = "1"
            for (bean in beanList){
                type = bean.type
            }
            // Only goods with at least one sales or stock entry are submitted. With three goods
            // where one has two sales entries, one goods is sent.
            val reportGoodsList: MutableList<SalesBean> = beanList.filter { it.salesReportList.size > 0 || it.stockReportList.size > 0 }.toMutableList()

            if(reportGoodsList.size > 0){

                val stype = if (strategyType.isNullOrEmpty()) "" else strategyType.toString()
                val params = mapOf(
                        "id" to customerBean?.id.toString(),
                        "channelId" to customerBean?.channelid.toString(),
                        "strategyType" to stype,
                        "type" to type,
                        "reportGoodsList" to Gson().toJson(reportGoodsList))
                // On success the caller receives RESULT_OK and this screen closes. On failure the
                // screen stays open with the server message shown.
                HttpCall.request(this@GoodsListActivity,URLConstant.REPORT_SALES,params, object : GsonDialogHttpCallback<SalesBean>(this@GoodsListActivity,"上报数据...") {
                    override fun onFailure(msg: String, errorCode: Int) {
                        super.onFailure(msg, errorCode)
                        toast(msg)
                    }
                    override fun onSuccess(result: ResultHolder<SalesBean>) {
                        super.onSuccess(result)
                        toast("上报成功")
                        this@GoodsListActivity.setResult(Activity.RESULT_OK)
                        this@GoodsListActivity.finish()
                    }
                })
            }else{
                toast("请先填写数据再提交")
            }
        }
    }

    private fun initData() {
        // A null strategyType is sent as an empty string rather than the text "null".
        val stype= if (strategyType.isNullOrEmpty()) "" else strategyType.toString()
        var login = SystemEnv.getLogin(this)
        val params = mapOf(
                "memberId" to login.memberId.toString(),
                "channelId" to customerBean?.channelid.toString(),
                "strategyType" to stype,
                "pageSize" to "9999",
                "pageNo" to "1")
        HttpCall.request(this, URLConstant.INVENTORY_OR_SALES_Goods ,params, object : GsonDialogHttpCallback<SalesBean>(this,"加载中...") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                // Each failure path shows retry and the status text and hides btn_ok. This keeps
                // the filter and submit logic away from beanList.
                bt_reRequest.visibility = View.VISIBLE
                tv_load.visibility = View.VISIBLE
                btn_ok.visibility = View.GONE
            }

            override fun onSuccess(result: ResultHolder<SalesBean>) {
                super.onSuccess(result)
                if(result.dataList != null){
                    // The adapter receives the same list instance, so later edits to beanList
                    // items show in the adapter.
                    beanList = result.dataList
                    if(beanList.size>0){
                        bt_reRequest.visibility = View.GONE
                        tv_load.visibility = View.GONE
                        btn_ok.visibility = View.VISIBLE
                        goodsListAdapter?.dataList = beanList
                        goodsListAdapter?.notifyDataSetChanged()
                    }else{
                        bt_reRequest.visibility = View.VISIBLE
                        tv_load.visibility = View.VISIBLE
                        tv_load.text = "没有数据"
                        btn_ok.visibility = View.GONE
                    }
                }else{
                    bt_reRequest.visibility = View.VISIBLE
                    tv_load.visibility = View.VISIBLE
                    tv_load.text = "没有数据"
                    btn_ok.visibility = View.GONE
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 1000 returns sales entries and 1001 returns stock entries. Each replaces only its
        // own list on every item whose goodsId matches the returned bean.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            val goodsBean = data?.getSerializableExtra("salesBean") as? SalesBean
            if (goodsBean != null) {
                for (i in 0..beanList.size-1) {
                    if (beanList[i].goodsId == goodsBean.goodsId) {
                        beanList[i].salesReportList = goodsBean.salesReportList
                    }
                }
                // Re-applies the current search text so the visible list stays filtered after the
                // merge.
                goodsListAdapter?.dataList = if (TextUtils.isEmpty(et_search.text)) beanList else beanList.filter { it.goodsName.contains(et_search.text.toString()) }.toMutableList()
                goodsListAdapter?.notifyDataSetChanged()
            }
        }else if(requestCode == 1001 && resultCode == Activity.RESULT_OK){
            val goodsBean = data?.getSerializableExtra("salesBean") as? SalesBean
            if (goodsBean != null) {
                for (i in 0..beanList.size-1) {
                    if (beanList[i].goodsId == goodsBean.goodsId) {
                        beanList[i].stockReportList = goodsBean.stockReportList
                    }
                }
                goodsListAdapter?.dataList = if (TextUtils.isEmpty(et_search.text)) beanList else beanList.filter { it.goodsName.contains(et_search.text.toString()) }.toMutableList()
                goodsListAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * The mask over the search bar is removed on tap to reveal the field and open the keyboard.
     */
    private fun setKeyboardVisibility() {
        if (inputManager == null) {
            inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        }
        searchBarMask.onClick {
            searchBarMask.visibility = View.GONE
            (inputManager as InputMethodManager).showSoftInput(et_search, 0)
        }

        // Any touch on the list hides the keyboard. The mask comes back only if the search text is
        // empty.
        recyclerView.onTouch { view, motionEvent ->
            (inputManager as InputMethodManager).hideSoftInputFromWindow(et_search.getWindowToken(), 0) //强制隐藏键盘
            if (TextUtils.isEmpty(et_search.text)) {
                searchBarMask.visibility = View.VISIBLE
            }
            // Returning false leaves the touch unconsumed, so the list still scrolls and handles
            // clicks.
            false
        }
    }
}
