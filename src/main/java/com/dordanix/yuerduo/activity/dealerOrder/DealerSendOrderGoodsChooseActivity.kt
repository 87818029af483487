/*
 * Lets the user pick goods from a server-loaded storage list and returns the checked ones to the
 * caller as the "goodsList" extra with RESULT_OK. The incoming "customer" and "goodsList" extras
 * decide whether anything loads and which goods are left out. beanList is the one list that both
 * the search filter and sure() read; filtered lists hold the same bean objects, so a bean checked
 * while filtering is still seen on confirm. Two overlay dialogs share one mask view and the isShow
 * flag: showBagGoods and showCuxiaoInfo set it, and animateEnd hides whichever dialog is open.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.DealerGoodsBean
import com.dordanix.yuerduo.bean.ItineraryStaffBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.UIUtils

import org.jetbrains.anko.onClick
import org.jetbrains.anko.onTouch
import org.jetbrains.anko.toast

class DealerSendOrderGoodsChooseActivity : BaseActivity() {

    companion object {
        /**
         * Readable from outside, but can only be assigned inside this companion.
         */
        var REQUEST_CODE = 1002
            private set
    }

    var customerBean: ItineraryStaffBean? = null
    /**
     * Goods the caller had already chosen; the load step removes them from the offered list.
     */
    var goodsList: ArrayList<DealerGoodsBean>? = null
    var mGoodChooseListAdapter: DealerSendOrderGoodsChooseListAdapter? = null
    var inputManager: InputMethodManager? = null

    /**
     * Full loaded list after that removal; search results are always rebuilt from it, never from
     * an earlier filtered result.
     */
    var beanList: MutableList<DealerGoodsBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_choose)
        (findViewById<TextView>(R.id.topBar_title)).text = "\u9009\u62e9\u5546\u54c1"
        (findViewById<TextView>(R.id.topBar_right_button)).visibility = View.VISIBLE
        (findViewById<TextView>(R.id.topBar_right_button)).text = "\u786e\u8ba4"
        (findViewById<TextView>(R.id.topBar_right_button)).onClick {
            sure()
        }
        (findViewById<Button>(R.id.bt_reRequest)).onClick {
            (findViewById<Button>(R.id.bt_reRequest)).visibility = View.GONE
            initData()
        }
        val layoutParams = (findViewById<RelativeLayout>(R.id.rl_bag)).layoutParams
        // Sizes the gift-bag dialog from the screen before the first layout pass, e.g. 1080x1920
        // gives 864x960.
        layoutParams.width = UIUtils.getWidth(this) * 4 / 5
        layoutParams.height = UIUtils.getHeight(this) / 2
        // Both extras may be absent and then read as null; the goods list cast is unchecked.
        customerBean = intent.getSerializableExtra("customer") as ItineraryStaffBean?
        goodsList = intent.getSerializableExtra("goodsList") as ArrayList<DealerGoodsBean>?
        if (goodsList == null) {
            // goodsList must be non-null before initData runs, because a null there would make the
            // removal test match every bean.
            goodsList = ArrayList()
        }
        // Without a customer, the list, adapter, load and search listener are all skipped, so
        // confirming returns an empty list.
        if (customerBean == null) {
            toast("\u8bf7\u5148\u9009\u62e9\u63d0\u8d27\u4eba")
        } else {
            (findViewById<RecyclerView>(R.id.recyclerView)).layoutManager = LinearLayoutManager(this)
            mGoodChooseListAdapter = DealerSendOrderGoodsChooseListAdapter()
            (findViewById<RecyclerView>(R.id.recyclerView)).adapter = mGoodChooseListAdapter
            initData()
            setKeyboardVisibility()
            (findViewById<EditText>(R.id.et_search)).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val dataList: MutableList<DealerGoodsBean>
                    // An empty query shows beanList itself rather than a copy.
                    if (TextUtils.isEmpty((findViewById<EditText>(R.id.et_search)).text)) {
                        dataList = beanList
                    } else {
                        dataList = ArrayList()
                        val str = (findViewById<EditText>(R.id.et_search)).text.toString()
                        for (bean in beanList) {
                            // Matching is a case-sensitive substring test on the name, e.g. "milk"
                            // does not match "Milk".
                            if (bean.goodsName.contains(str)) {
                                dataList.add(bean)
                            }
                        }
                    }
                    // Swapping the adapter's list does not touch the beans' checked flags, so
                    // selections survive changes to the query.
                    mGoodChooseListAdapter?.dataList = dataList
                    mGoodChooseListAdapter?.notifyDataSetChanged()
                }
            })
        }
    }

    /**
     * Beans are collected from the full loaded list, so checked beans hidden by the search filter
     * are kept. If the customer was missing, no adapter exists and an empty list is still returned
     * with RESULT_OK.
     */
    fun sure() {
        val result = ArrayList<DealerGoodsBean>()
        // Yields beanList only when an adapter exists, which happens only when a customer was
        // passed in.
        val dataList = mGoodChooseListAdapter?.let { beanList }
        if (dataList != null) {
            getCheckedItem(result, dataList)
        }
        val intent = Intent()
        intent.putExtra("goodsList", result)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    fun getCheckedItem(result: MutableList<DealerGoodsBean>, dataList: List<DealerGoodsBean>) {
        // Appends in the list's order and leaves beans already in result in place.
        dataList.filterTo(result) { it.checked }
    }

    private fun initData() {
        HttpCall.request(this, URLConstant.GET_DEAlER_STORAGE_GOODS_LIST, null,
                object : GsonDialogHttpCallback<DealerGoodsBean>(this@DealerSendOrderGoodsChooseActivity, "\u52a0\u8f7d\u4e2d...") {
                    override fun onFailure(msg: String, errorCode: Int) {
                        super.onFailure(msg, errorCode)
                        (findViewById<Button>(R.id.bt_reRequest)).visibility = View.VISIBLE
                        (findViewById<TextView>(R.id.tv_load)).visibility = View.VISIBLE
                    }

                    override fun onSuccess(result: ResultHolder<DealerGoodsBean>) {
                        super.onSuccess(result)
                        (findViewById<Button>(R.id.bt_reRequest)).visibility = View.GONE
                        (findViewById<TextView>(R.id.tv_load)).visibility = View.GONE
                        // Replaces the list outright, so after a retry the old beans and their
                        // checked flags are dropped.
                        beanList = result.dataList
                        if (beanList.size > 0) {
                            // drop goods that were already chosen
                            for (i in beanList.size - 1 downTo 0) {
                                // The loop runs backwards so that removeAt does not shift beans
                                // not yet visited. For example, with [A,B,C] and B already chosen,
                                // i=2 keeps C, i=1 removes B and i=0 keeps A. The match relies on
                                // DealerGoodsBean's equality.
                                if (-1 != goodsList?.indexOf(beanList[i])) {
                                    beanList.removeAt(i)
                                }
                            }
                            mGoodChooseListAdapter?.dataList = beanList
                            mGoodChooseListAdapter?.notifyDataSetChanged()
                        } else {
                            (findViewById<Button>(R.id.bt_reRequest)).visibility = View.VISIBLE
                            (findViewById<TextView>(R.id.tv_load)).visibility = View.VISIBLE
                            (findViewById<TextView>(R.id.tv_load)).text = "\u6ca1\u6709\u6570\u636e"
                        }
                    }
                })
    }

    private fun setKeyboardVisibility() {
        if (inputManager == null) {
            inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }
        (findViewById<RelativeLayout>(R.id.searchBarMask)).onClick {
            (findViewById<RelativeLayout>(R.id.searchBarMask)).visibility = View.GONE
            (inputManager as InputMethodManager).showSoftInput(findViewById<EditText>(R.id.et_search), 0)
        }
        (findViewById<RecyclerView>(R.id.recyclerView)).onTouch { view, motionEvent ->
            (inputManager as InputMethodManager).hideSoftInputFromWindow((findViewById<EditText>(R.id.et_search)).windowToken, 0)
            // The search hint mask comes back only when no query is typed, so an active filter
            // stays visible.
            if (TextUtils.isEmpty((findViewById<EditText>(R.id.et_search)).text)) {
                (findViewById<RelativeLayout>(R.id.searchBarMask)).visibility = View.VISIBLE
            }
            // Returning false leaves the touch unconsumed, so the list still scrolls and its rows
            // still get clicks.
            false
        }
    }

    var isShow = false

    fun showBagGoods(goodsBean: DealerGoodsBean) {
        isShow = true
        (findViewById<RelativeLayout>(R.id.rl_bag)).visibility = View.VISIBLE
        (findViewById<RelativeLayout>(R.id.maskView)).visibility = View.VISIBLE
        // A bean can be both a bag and special-priced; the special-price block runs second, so its
        // title wins.
        if (goodsBean.bag) {
            (findViewById<TextView>(R.id.tv_title_bag)).text = "\u793c\u5305\u8be6\u60c5"
            (findViewById<LinearLayout>(R.id.ll_bag_info)).visibility = View.VISIBLE
            (findViewById<TextView>(R.id.tv_numRremaining_bagInfo)).text =
                    String.format("\u4f59\u91cf:%d%s", goodsBean.numRremaining, goodsBean.currenctUnit ?: "")
            (findViewById<TextView>(R.id.tv_expirationDate_bagInfo)).text =
                    String.format("\u622a\u6b62:%s", goodsBean.expirationDate ?: "")
        } else {
            (findViewById<LinearLayout>(R.id.ll_bag_info)).visibility = View.GONE
        }
        if (goodsBean.specialPrice) {
            (findViewById<TextView>(R.id.tv_title_bag)).text = "\u7279\u4ef7\u8be6\u60c5"
            (findViewById<LinearLayout>(R.id.ll_special_info)).visibility = View.VISIBLE
            (findViewById<TextView>(R.id.tv_specialPrice_info)).text =
                    String.format("\u7279\u4ef7\uff1a\uffe5%.2f", goodsBean.goodsSpecialPrice)
            // A store price of exactly 0.0 hides the original-price row instead of showing zero.
            if (goodsBean.goodsStorePrice == 0.0) {
                (findViewById<TextView>(R.id.tv_goodsPrice_info)).visibility = View.GONE
            } else {
                (findViewById<TextView>(R.id.tv_goodsPrice_info)).visibility = View.VISIBLE
                (findViewById<TextView>(R.id.tv_goodsPrice_info)).text =
                        String.format("\u539f\u4ef7\uff1a\uffe5%.2f", goodsBean.goodsStorePrice)
            }
            (findViewById<TextView>(R.id.tv_numRremaining_info)).text =
                    String.format("\u4f59\u91cf\uff1a%d%s", goodsBean.numRremaining, goodsBean.currenctUnit ?: "")
            (findViewById<TextView>(R.id.tv_expirationDate_info)).text =
                    String.format("\u622a\u6b62\uff1a%s", goodsBean.expirationDate ?: "")
        } else {
            (findViewById<LinearLayout>(R.id.ll_special_info)).visibility = View.GONE
        }
        (findViewById<RelativeLayout>(R.id.rl_bag)).animate().scaleX(1f).scaleY(1f).alpha(1f).start()
        (findViewById<RelativeLayout>(R.id.maskView)).animate().alpha(1f).start()
        (findViewById<RecyclerView>(R.id.recyclerView_bag)).layoutManager = LinearLayoutManager(this)
        // A fresh adapter is built on each open, so the gift list always reflects the bean just
        // tapped.
        val mBagListAdapter = DealerOrderBagListAdapter()
        mBagListAdapter.dataList = goodsBean.giftGoodsList ?: ArrayList()
        (findViewById<RecyclerView>(R.id.recyclerView_bag)).adapter = mBagListAdapter
        // swallow clicks on the dialog content so they don't reach the mask
        (findViewById<LinearLayout>(R.id.ll_bag_info)).onClick { }
        (findViewById<LinearLayout>(R.id.ll_special_info)).onClick { }
        (findViewById<TextView>(R.id.tv_title_bag)).onClick { }
        (findViewById<TextView>(R.id.btn_ok)).onClick {
            isShow = false
            animateEnd()
        }
        (findViewById<RelativeLayout>(R.id.maskView)).onClick {
            // Each open replaces the mask's click listener, but every version does the same close,
            // so whichever dialog is open gets closed.
            isShow = false
            animateEnd()
        }
    }

    fun showCuxiaoInfo(goodsBean: DealerGoodsBean) {
        isShow = true
        (findViewById<RelativeLayout>(R.id.rl_cuxiao)).visibility = View.VISIBLE
        (findViewById<RelativeLayout>(R.id.maskView)).visibility = View.VISIBLE
        (findViewById<TextView>(R.id.tv_cuxiao_content)).text = Html.fromHtml(goodsBean.promotionPolicyStr ?: "")
        (findViewById<RelativeLayout>(R.id.rl_cuxiao)).animate().scaleX(1f).scaleY(1f).alpha(1f).start()
        (findViewById<RelativeLayout>(R.id.maskView)).animate().alpha(1f).start()
        (findViewById<TextView>(R.id.btn_ok_cuxiao)).onClick {
            isShow = false
            animateEnd()
        }
        (findViewById<RelativeLayout>(R.id.maskView)).onClick {
            isShow = false
            animateEnd()
        }
    }

    /**
     * Shrinks and fades both dialogs whichever is open; only the mask animation carries the
     * listener that finally hides them.
     */
    private fun animateEnd() {
        (findViewById<RelativeLayout>(R.id.rl_bag)).animate().scaleX(0f).scaleY(0f).alpha(0f).start()
        (findViewById<RelativeLayout>(R.id.rl_cuxiao)).animate().scaleX(0f).scaleY(0f).alpha(0f).start()
        (findViewById<RelativeLayout>(R.id.maskView)).animate().alpha(0f).setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                // ViewPropertyAnimator keeps this listener for later mask animations, including
                // the fade-in in the show methods, so this check stops those from hiding the
                // views. It also keeps a dialog reopened during the fade-out from vanishing.
                if (!isShow) {
                    (findViewById<RelativeLayout>(R.id.rl_bag)).visibility = View.GONE
                    (findViewById<RelativeLayout>(R.id.rl_cuxiao)).visibility = View.GONE
                    (findViewById<RelativeLayout>(R.id.maskView)).visibility = View.GONE
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }
        }).start()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Any key, not only back, closes an open dialog and is consumed. When no dialog is open,
        // the default handling applies, which lets back leave without a result.
        return if ((findViewById<RelativeLayout>(R.id.maskView)).visibility == View.VISIBLE) {
            isShow = false
            animateEnd()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }
}
