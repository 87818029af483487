/*
 * Shows goods fetched over HTTP as a checkable list, filters them by name as the user types, and
 * returns the checked ones to the calling activity. initData fills beanList and hands that same
 * list to the adapter. The search watcher swaps the adapter's list for a filtered subset of the
 * same bean objects, so a check made while filtering lands on the bean held in beanList. sure()
 * scans beanList, not the adapter's list, and returns the checked beans under "goodsList". A mask
 * over the search bar, together with the list's touch handler, decides when the soft keyboard
 * shows or hides.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.CheckReportSalesBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder

import java.io.Serializable

import org.jetbrains.anko.onClick
import org.jetbrains.anko.onTouch

class SalesGoodsListActivity : BaseActivity() {
    /**
     * Created in onCreate before the first initData call. Its dataList is either beanList itself
     * or a filtered list built from it.
     */
    var goodsListAdapter : SalesGoodsListAdapter ?= null
    var strategyType : String ?= null
    var inputManager : InputMethodManager ?= null

    /**
     * The full result of the last successful load, replaced as a whole in onSuccess. Until then it
     * is empty, so typing shows no rows and confirming returns an empty list.
     */
    var beanList : ArrayList<CheckReportSalesBean> = ArrayList()

    companion object {
        val REQUEST_CODE = 1002
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_goods_list)
        findViewById<TextView>(R.id.topBar_title).text = "选择商品"
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).text = "确认"

        findViewById<TextView>(R.id.topBar_right_button).onClick{
            sure()
        }

        // The layout manager and adapter are set before initData, so onSuccess always finds an
        // adapter to fill.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        goodsListAdapter = SalesGoodsListAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = goodsListAdapter

        findViewById<Button>(R.id.btn_ok).visibility = View.GONE

        findViewById<Button>(R.id.bt_reRequest).onClick { initData() }
        initData()

        setKeyboardVisibility()

        findViewById<EditText>(R.id.et_search).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                var list:MutableList<CheckReportSalesBean> ?= null

                // An empty query shows beanList itself. Otherwise only beans whose goodsName
                // contains the text as a case-sensitive substring are kept, in the original order:
                // "milk" matches "Soy milk" but not "Milk".
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_search).text)) {
                    list = beanList
                } else {
                    list = ArrayList<CheckReportSalesBean>()
                    val text = findViewById<EditText>(R.id.et_search).text.toString()
                    for (i in beanList.indices) {
                        if (beanList[i].goodsName.contains(text)) {
                            list.add(beanList.get(i))
                        }
                    }
                }
                // Only the adapter's list reference changes; beanList stays whole for later
                // filtering and for sure().
                goodsListAdapter?.dataList = list
                goodsListAdapter?.notifyDataSetChanged()
            }
        })
    }

    /**
     * Collects checked beans from the full unfiltered list, so checked items hidden by the search
     * filter are still returned. With nothing checked the result is an empty list, still sent
     * with RESULT_OK.
     */
    private fun sure() {
        var result = ArrayList<CheckReportSalesBean>()
        getCheckedItem(result, beanList)

        var intent = Intent()
        intent.putExtra("goodsList", result as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Appends each bean whose checked flag is true to result, in dataList order, without clearing
     * what result already holds.
     */
    fun getCheckedItem(result: MutableList<CheckReportSalesBean>,
                       dataList: List<CheckReportSalesBean>) {
        for (bean in dataList) {
            if (bean.checked == true) {
                result.add(bean)
            }
        }
    }

    /**
     * Called from onCreate and by the retry button. A non-empty result shows the list and hides
     * the retry button and status text. A null or empty list shows "没有数据" with retry. A failure
     * shows retry and the status text.
     */
    fun initData() {
        var c = object : GsonDialogHttpCallback<CheckReportSalesBean>(this, "加载中...") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                findViewById<Button>(R.id.bt_reRequest).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_load).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_ok).visibility = View.GONE
            }

            override fun onSuccess(result: ResultHolder<CheckReportSalesBean>) {
                super.onSuccess(result)
                if (null != result.dataList) {
                    beanList = result.dataList as ArrayList<CheckReportSalesBean>
                    if (beanList.size > 0) {
                        // The adapter gets the full list even if search text is present; the
                        // filter runs again only on the next text change.
                        goodsListAdapter?.dataList = beanList
                        goodsListAdapter?.notifyDataSetChanged()

                        findViewById<Button>(R.id.bt_reRequest).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_load).visibility = View.GONE
                        findViewById<Button>(R.id.btn_ok).visibility = View.GONE
                    } else {
                        findViewById<Button>(R.id.bt_reRequest).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_load).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_load).text = "没有数据"
                        findViewById<Button>(R.id.btn_ok).visibility = View.GONE
                    }
                } else {
                    findViewById<Button>(R.id.bt_reRequest).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_load).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_load).text = "没有数据"
                    findViewById<Button>(R.id.btn_ok).visibility = View.GONE
                }
            }
        }

        // No parameters are sent. The callback's dialog shows the given loading text while the
        // request runs.
        HttpCall.request(this, URLConstant.MARKET_INSPECT_GET_SALE_GOODS,
                null, c)
    }

    /**
     * Fetches the input method service once and wires the search mask and list touch handlers that
     * show and hide the keyboard.
     */
    private fun setKeyboardVisibility() {
        if (inputManager == null) {
            inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }

        // Tapping the mask removes it so the search field beneath can take input, then asks for
        // the keyboard on that field.
        findViewById<RelativeLayout>(R.id.searchBarMask).onClick {
            findViewById<RelativeLayout>(R.id.searchBarMask).visibility = View.GONE
            (inputManager as InputMethodManager).showSoftInput(findViewById<EditText>(R.id.et_search), 0)
        }

        findViewById<RecyclerView>(R.id.recyclerView).onTouch { v, event ->
            (inputManager as InputMethodManager).hideSoftInputFromWindow(findViewById<EditText>(R.id.et_search).windowToken, 0)
            // The mask comes back only when the search is empty, so a typed query stays visible.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_search).text)) {
                findViewById<RelativeLayout>(R.id.searchBarMask).visibility = View.VISIBLE
            }
            // Returning false leaves the touch unconsumed, so the list still scrolls and its rows
            // still get clicks.
            false
        }
    }
}
