/*
 * Lets the user pick goods for the customer passed in the intent and returns the checked beans
 * with RESULT_OK. initData loads the customer's goods, drops beans equal to any in the incoming
 * goodsList, and stores the rest in beanList. The search box filters beanList by name into the
 * adapter, while sure() always reads beanList so hidden checked beans are kept. showBagGoods and
 * showCuxiaoInfo open detail popups over maskView; animateEnd shrinks them and, through the isShow
 * flag, hides them only if no popup was reopened meanwhile.
 */
package com.dordanix.yuerduo.activity.goods

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.CustomerBean
import com.dordanix.yuerduo.bean.GoodsSpecialBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.SystemEnv
import com.dordanix.yuerduo.util.UIUtils

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_goods_choose.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onTouch
import org.jetbrains.anko.toast

class GoodsSpecialChooseActivity : BaseActivity() {

    /**
     * Its dataList is swapped between beanList itself and filtered copies built by the search
     * listener.
     */
    var mGoodChooseListAdapter: GoodsSpecialChooseListAdapter? = null
    var inputManager: InputMethodManager? = null    // 软键盘管理类
    /**
     * Goods the caller already chose; loaded beans equal to any of these, by GoodsSpecialBean's
     * equals via indexOf, are removed in onSuccess.
     */
    var goodsList: ArrayList<GoodsSpecialBean>? = null
    var customerBean: CustomerBean? = null // 接收选择客户信息
    /**
     * Full loaded list after exclusion; the search filter and sure() both read from it, not from
     * the adapter's current list.
     */
    var beanList: MutableList<GoodsSpecialBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_choose)

        topBar_title.text = "选择商品"

        // 右上角确定点击事件
        topBar_right_button.visibility = View.VISIBLE
        topBar_right_button.text = "确认"

        topBar_right_button.onClick {
            sure()
        }

        bt_reRequest.onClick {
            bt_reRequest.visibility = View.GONE
            initData()
        }

        // Integer math sizes the detail box; with a width of 1080 and a height of 1920 from
        // UIUtils it becomes 864 by 960.
        rl_bag.layoutParams.width = UIUtils.getWidth(this)*4/5
        rl_bag.layoutParams.height = UIUtils.getHeight(this)/2

        customerBean = intent.getSerializableExtra("customer") as CustomerBean?

        // 已选择的商品，加载后从列表中排除
        goodsList = intent.getSerializableExtra("goodsList") as ArrayList<GoodsSpecialBean>?
        if (goodsList == null){
            goodsList = ArrayList()
        }

        // Returning here leaves the adapter null and skips loading and the search listener, so
        // sure() then returns an empty list.
        if (customerBean == null){
            toast("请先选择客户")
            return
        }

        recyclerView.setLayoutManager(LinearLayoutManager(this@GoodsSpecialChooseActivity))
        mGoodChooseListAdapter = GoodsSpecialChooseListAdapter()
        recyclerView.setAdapter(mGoodChooseListAdapter)

        initData()
        setKeyboardVisibility()


        // Each change rebuilds the list from beanList, keeping beans whose goodsName contains the
        // text as an exact, case-sensitive substring; clearing the text restores beanList itself.
        et_search.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(et_search.text)) {// 文本框内没有内容
                    mGoodChooseListAdapter?.dataList = beanList
                } else {
                    val tempList = ArrayList<GoodsSpecialBean>()
                    val filterStr = et_search.text.toString()
                    for (goodsBean in beanList) {
                        if (goodsBean.goodsName.contains(filterStr)) {
                            tempList.add(goodsBean)
                        }
                    }
                    mGoodChooseListAdapter?.dataList = tempList
                }
                mGoodChooseListAdapter?.notifyDataSetChanged()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    /**
     * 确定根据选中状态添加list
     */
    fun sure() {
        var result: MutableList<GoodsSpecialBean> = ArrayList<GoodsSpecialBean>()
        // The full loaded list is scanned, so checked beans hidden by a search filter are kept.
        val dataList = mGoodChooseListAdapter?.let { beanList }
        if (dataList != null) {
            getCheckedItem(result, dataList)
        }
        val intent = Intent()
        // Sent back under the same key onCreate reads as its exclusion list.
        intent.putExtra("goodsList", result as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Appends checked beans in list order, after anything already in result.
     */
    fun getCheckedItem(result: MutableList<GoodsSpecialBean>, dataList: List<GoodsSpecialBean>) {
        for (bean in dataList) {
            if (bean.checked) {
                result.add(bean)
            }
        }
    }

    private fun initData() {
        val login = SystemEnv.getLogin(this)
        var orderType = ""
        // orderType is "2" only when isCarSale is true, otherwise empty.
        if (intent.getBooleanExtra("isCarSale", false)) {
            orderType = "2"
        }
        var paramsMap = mapOf(
                Pair("memberId", customerBean?.memberId.toString()),
                Pair("storeId", login.storeId.toString()),
                Pair("loginId", login.memberId.toString()),
                Pair("memberType", customerBean?.memberType?.toString() ?: ""),
                Pair("orderType", orderType),
                Pair("pagesize", "-1"),
                Pair("pageno", "1"))
        var params = paramsMap.toMutableMap()
        val showGiftBag = intent.getIntExtra("showGiftBag", 1)
        // The default is 1; only an explicit 0 adds showGiftBag and overrides memberType with "1".
        if (showGiftBag == 0) {
            params.put("showGiftBag", showGiftBag.toString())
            params.put("memberType", "1")
        }
        HttpCall.request(this,
                URLConstant.CustomerGoods,
                params,
                object : GsonDialogHttpCallback<GoodsSpecialBean>(this, "加载中...") {
                    override fun onFailure(msg: String, errorCode: Int) {
                        super.onFailure(msg, errorCode)
                        // Shows the retry button, whose click hides itself and calls initData
                        // again.
                        bt_reRequest.visibility = View.VISIBLE
                        tv_load.visibility = View.VISIBLE
                    }

                    override fun onSuccess(result: ResultHolder<GoodsSpecialBean>) {
                        super.onSuccess(result)
                        bt_reRequest.visibility = View.GONE
                        tv_load.visibility = View.GONE
                        // The server list becomes beanList directly and is then trimmed in place.
                        beanList = result.dataList
                        if (beanList.size > 0) {
                            // Walking backwards keeps removeAt from shifting unvisited indices:
                            // with size 3, removing index 2 and then 1 leaves index 0 in place.
                            var i = beanList.size - 1
                            while (i >= 0) {
                                if (-1 != goodsList?.indexOf(beanList[i])) {
                                    beanList.removeAt(i)
                                }
                                i--
                            }
                            // The emptiness check runs before exclusion, so a response whose every
                            // bean is excluded shows an empty list instead of the no-data label.
                            mGoodChooseListAdapter?.dataList = beanList
                            mGoodChooseListAdapter?.notifyDataSetChanged()
                        } else {
                            bt_reRequest.visibility = View.VISIBLE
                            tv_load.visibility = View.VISIBLE
                            tv_load.text = "没有数据"
                        }
                    }
                })
    }

    private fun setKeyboardVisibility() {
        // The service is fetched once and reused by both handlers below.
        if (inputManager == null) {
            inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }
        // The mask covers the search box; tapping it reveals the box and opens the keyboard.
        searchBarMask.onClick {
            searchBarMask.visibility = View.GONE
            (inputManager as InputMethodManager).showSoftInput(et_search, 0)
        }
        // Touching the list hides the keyboard and restores the mask only when the search text is
        // empty; returning false lets the list still handle the touch.
        recyclerView.onTouch{v, event ->
            (inputManager as InputMethodManager).hideSoftInputFromWindow(et_search.windowToken, 0)
            if (TextUtils.isEmpty(et_search.text)) {
                searchBarMask.visibility = View.VISIBLE
            }
            false
        }
    }

    /**
     * True while a popup should stay open; animateEnd's end callback hides the views only while
     * this is false.
     */
    var isShow: Boolean = false

    /**
     * The bag and special-price sections are independent; when both flags are set, the title ends
     * as the special-price one because it is written second, and when neither is set the title
     * keeps its previous text.
     */
    fun showBagGoods(goodsBean: GoodsSpecialBean) {
        isShow = true
        rl_bag.visibility = View.VISIBLE
        maskView.visibility = View.VISIBLE

        if (goodsBean.bag) {
            tv_title_bag.text = "礼包详情"
            ll_bag_info.visibility = View.VISIBLE
            tv_numRremaining_bagInfo.text = String.format("余量:%d%s", goodsBean.numRremaining, if (goodsBean.currenctUnit == null) "" else goodsBean.currenctUnit)
            tv_expirationDate_bagInfo.text = String.format("截止:%s", if (goodsBean.expirationDate == null) "" else goodsBean.expirationDate)
        } else {
            ll_bag_info.visibility = View.GONE
        }
        if (goodsBean.specialPrice) {
            tv_title_bag.text = "特价详情"
            ll_special_info.visibility = View.VISIBLE
            tv_specialPrice_info.text = String.format("特价：￥%.2f", goodsBean.goodsSpecialPrice)
            // An original price of exactly 0.0 hides the original-price line.
            if (goodsBean.goodsOriginalPrice == 0.0) {
                tv_goodsPrice_info.visibility = View.GONE
            } else {
                tv_goodsPrice_info.visibility = View.VISIBLE
                tv_goodsPrice_info.text = String.format("原价：￥%.2f", goodsBean.goodsOriginalPrice)
            }
            tv_numRremaining_info.text = String.format("余量：%d%s", goodsBean.numRremaining, if (goodsBean.currenctUnit == null) "" else goodsBean.currenctUnit)
            tv_expirationDate_info.text = String.format("截止：%s", if (goodsBean.expirationDate == null) "" else goodsBean.expirationDate)
        } else {
            ll_special_info.visibility = View.GONE
        }

        // Grows the box to full size and opacity; animateEnd runs the reverse down to zero.
        rl_bag.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).start()
        maskView.animate().alpha(1.0f).start()
        recyclerView_bag.setLayoutManager(LinearLayoutManager(this))
        var mBagListAdapter = GoodsSpecialBagListAdapter()
        var listData = goodsBean.giftGoodsList
        // A null gift list is replaced by an empty one so the adapter always receives a list.
        if (listData == null) {
            listData = ArrayList()
        }
        mBagListAdapter.dataList = listData
        recyclerView_bag.setAdapter(mBagListAdapter)
        // Empty handlers make these views consume taps so they do not reach views behind them.
        ll_bag_info.onClick {  }
        ll_special_info.onClick {  }
        tv_title_bag.onClick {  }
        // Handlers are reassigned on every open, replacing those set by earlier calls.
        btn_ok.onClick {
            isShow = false
            animateEnd()
        }
        maskView.onClick {
            isShow = false
            animateEnd()
        }
    }

    /**
     * 展示促销政策
     *
     * @param goodsBean
     */
    fun showCuxiaoInfo(goodsBean: GoodsSpecialBean) {
        isShow = true
        rl_cuxiao.visibility = View.VISIBLE
        maskView.visibility = View.VISIBLE
        // The policy text is rendered as HTML; null shows as empty.
        tv_cuxiao_content.text = Html.fromHtml(if (goodsBean.promotionPolicyStr == null) "" else goodsBean.promotionPolicyStr)
        rl_cuxiao.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).start()
        maskView.animate().alpha(1.0f).start()

        btn_ok_cuxiao.onClick {
            isShow = false
            animateEnd()
        }
        maskView.onClick {
            isShow = false
            animateEnd()
        }
    }

    /**
     * Shrinks both popups whichever one is open, then fades the mask.
     */
    private fun animateEnd() {
        rl_bag.animate().scaleX(0.0f).scaleY(0.0f).alpha(0.0f).start()
        rl_cuxiao.animate().scaleX(0.0f).scaleY(0.0f).alpha(0.0f).start()
        // The listener stays on maskView's animator, so it also fires after the fade-in started by
        // the show methods; the isShow check keeps that fade-in from hiding the popup.
        maskView.animate().alpha(0.0f).setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                if (!isShow) {
                    rl_bag.visibility = View.GONE
                    rl_cuxiao.visibility = View.GONE
                    maskView.visibility = View.GONE
                }
            }

            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {

            }

        }).start()
    }

    /**
     * Any key, not only back, closes an open popup and is consumed while the mask is visible.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (maskView.visibility == View.VISIBLE) {
            isShow = false
            animateEnd()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        /**
         * Readable from other classes, but the private setter lets only this class change it.
         */
        var REQUEST_CODE = 1002
            private set
    }

}
