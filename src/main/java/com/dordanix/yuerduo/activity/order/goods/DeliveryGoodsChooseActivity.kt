/*
 * Lets the user pick goods for one customer's delivery and hands the checked ones back to the
 * caller. onCreate reads the customer and the goods already chosen from the intent. If a customer
 * is given, it sets up the list, loads goods through initData and filters the shown rows by name
 * as the search text changes. initData drops goods equal to an entry in goodsList, so only new
 * goods are offered. showBagGoods and showCuxiaoInfo open detail panels over a mask, and isShow
 * with animateEnd closes them. sure collects the checked beans from beanList and returns them with
 * RESULT_OK.
 */
package com.dordanix.yuerduo.activity.order.goods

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
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.GoodsBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.UIUtils

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_goods_choose.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onTouch
import org.jetbrains.anko.toast

class DeliveryGoodsChooseActivity : BaseActivity() {
    /**
     * Goods loaded from the server, minus those already chosen. The search filter builds new lists
     * from this one and never changes it, so sure can still see every checked bean.
     */
    var beanList: MutableList<GoodsBean> = mutableListOf()
    var mGoodChooseListAdapter: DeliveryGoodsChooseListAdapter? = null
    var inputManager: InputMethodManager? = null
    var customerBean: ChannelRelationBean? = null
    /**
     * Goods the caller had already chosen. They are only used to remove matching entries from the
     * loaded list.
     */
    var goodsList: ArrayList<GoodsBean>? = null
    /**
     * True while a panel should stay open. The mask fade-out listener checks it, so a panel opened
     * again during the fade is not hidden when the fade ends.
     */
    var isShow: Boolean = false

    companion object {
        /**
         * The setter is private, so other classes can read this request code but cannot change it.
         */
        var REQUEST_CODE = 1003
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_choose)
        //头部
        topBar_title.text = "选择商品"
        topBar_right_button.visibility = View.VISIBLE
        topBar_right_button.text = "确认"
        topBar_right_button.onClick { sure() }
        // The retry button hides itself and repeats the same load.
        bt_reRequest.onClick {
            bt_reRequest.visibility = View.GONE
            initData()
        }
        // Sizes the detail panel to four fifths of the screen width and half its height. For
        // example, a 1080x1920 screen gives 864x960.
        val layoutParams = rl_bag.layoutParams
        layoutParams.width = UIUtils.getWidth(this) * 4 / 5
        layoutParams.height = UIUtils.getHeight(this) / 2
        customerBean = intent.getSerializableExtra("customer") as? ChannelRelationBean
        // as? gives null when the extra is missing or is not an ArrayList. The element type is not
        // checked.
        goodsList = intent.getSerializableExtra("goodsList") as? ArrayList<GoodsBean>
        if (this.goodsList == null) {
            goodsList = ArrayList()
        }

        // With no customer the adapter stays null and nothing is loaded, so confirming returns an
        // empty list.
        if (customerBean == null) {
            toast("请先选择客户")
        } else {
            recyclerView.layoutManager = LinearLayoutManager(this)
            mGoodChooseListAdapter = DeliveryGoodsChooseListAdapter()
            recyclerView.adapter = mGoodChooseListAdapter

            initData()
            setKeyboardVisibility()

            et_search.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                // Runs on every edit and scans all of beanList. The match is a case-sensitive
                // substring test on goodsName. For example, the key "奶" keeps every name
                // containing it. Empty text shows beanList itself.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val dataList: List<GoodsBean>
                    if (TextUtils.isEmpty(et_search.text)) {
                        dataList = beanList
                    } else {
                        val newList = mutableListOf<GoodsBean>()
                        val key = et_search.text.toString()

                        for (bean in beanList) {
                            if (bean.goodsName.contains(key)) {
                                newList.add(bean)
                            }
                        }
                        dataList = newList
                    }

                    mGoodChooseListAdapter?.dataList = dataList
                    mGoodChooseListAdapter?.notifyDataSetChanged()
                }
            })
        }
    }

    fun sure() {
        val result = ArrayList<GoodsBean>()
        // Reads the full loaded list, so a checked bean outside the current search filter is
        // still returned. If no customer was given, the adapter is null and an empty list is
        // returned.
        val dataList = mGoodChooseListAdapter?.let { beanList }
        dataList?.let { getCheckedItem(result, it) }
        val intent = Intent()
        intent.putExtra("goodsList", result as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Appends the checked beans to result in list order, without clearing what result already
     * holds.
     */
    fun getCheckedItem(result: MutableList<GoodsBean>, dataList: List<GoodsBean>) {
        for (bean in dataList) {
            if (bean.checked) {
                result.add(bean)
            }
        }
    }

    private fun initData() {
        val params = mapOf(
                "channelId" to customerBean?.channelid.toString(),
                "pagesize" to "-1",
                "pageno" to "1")
        HttpCall.request(this, URLConstant.CHANGE_GOODS_SELECT_GOODS, params, object : GsonDialogHttpCallback<GoodsBean>(this, "加载中...") {
            override fun onSuccess(result: ResultHolder<GoodsBean>) {
                super.onSuccess(result)
                bt_reRequest.visibility = View.GONE
                tv_load.visibility = View.GONE
                // Replaces beanList with the server's list. The loop then walks from the last
                // index down to 0, so removeAt never shifts an index that is still to be visited.
                // For example, with size 5 it checks 4, 3, 2, 1, 0.
                beanList = result.dataList
                if (beanList.size > 0) {
                    val size = beanList.size - 1
                    for (i in size downTo 0) {
                        if (-1 != goodsList?.indexOf(beanList[i])) {
                            beanList.removeAt(i)
                        }
                    }

                    mGoodChooseListAdapter?.dataList = beanList
                    mGoodChooseListAdapter?.notifyDataSetChanged()
                } else {
                    bt_reRequest.visibility = View.VISIBLE
                    tv_load.visibility = View.VISIBLE
                    tv_load.text = "没有数据"
                }
            }

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                // On failure the retry button and load text are shown, but the list keeps whatever
                // it held before.
                bt_reRequest.visibility = View.VISIBLE
                tv_load.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Tapping the mask over the search bar hides the mask and opens the keyboard. Touching the
     * list closes the keyboard and puts the mask back only when the search text is empty. The
     * touch handler returns false, so the list still gets the touch.
     */
    private fun setKeyboardVisibility() {
        //开启软键盘
        if (inputManager == null)
            inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        searchBarMask.onClick {
            searchBarMask.visibility = View.GONE
            (inputManager as InputMethodManager).showSoftInput(et_search, 0)
        }

        recyclerView.onTouch { v, event ->
            (inputManager as InputMethodManager).hideSoftInputFromWindow(et_search.windowToken, 0) //强制隐藏键盘
            if (TextUtils.isEmpty(et_search.text)) searchBarMask.visibility = View.VISIBLE
            false
        }

    }

    /**
     * The gift-pack and special-price sections are shown independently. When both flags are true,
     * the title ends as the special-price title because it is set last. A store price of exactly
     * 0.0 hides the original-price line, and a null unit or date prints as an empty string.
     */
    fun showBagGoods(goodsBean: GoodsBean) {
        isShow = true
        rl_bag.visibility = View.VISIBLE
        maskView.visibility = View.VISIBLE
        //商品信息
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
            if (goodsBean.goodsStorePrice == 0.0) {
                tv_goodsPrice_info.visibility = View.GONE
            } else {
                tv_goodsPrice_info.visibility = View.VISIBLE
                tv_goodsPrice_info.text = String.format("原价：￥%.2f", goodsBean.goodsStorePrice)
            }
            tv_numRremaining_info.text = String.format("余量：%d%s", goodsBean.numRremaining, if (goodsBean.currenctUnit == null) "" else goodsBean.currenctUnit)
            tv_expirationDate_info.text = String.format("截止：%s", if (goodsBean.expirationDate == null) "" else goodsBean.expirationDate)
        } else {
            ll_special_info.visibility = View.GONE
        }

        // Scales and fades the panel up to full size while fading in the mask.
        rl_bag.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .alpha(1.0f)
                .start()
        maskView.animate()
                .alpha(1.0f)
                .start()
        recyclerView_bag.layoutManager = LinearLayoutManager(this)

        val mBagListAdapter = DeliveryBagListAdapter()
        // A null gift list is shown as an empty list.
        var list = goodsBean.giftGoodsList
        if (list == null) {
            list = mutableListOf()
        }
        mBagListAdapter.dataList = list
        recyclerView_bag.adapter = mBagListAdapter
        ll_bag_info.onClick { }
        ll_special_info.onClick { }
        tv_title_bag.onClick { }
        // The OK button and the mask both close the panel. Their listeners are set again on every
        // call, replacing the previous ones.
        btn_ok.onClick {
            isShow = false
            animateEnd()
        }
        maskView.onClick {
            isShow = false
            animateEnd()
        }
    }


    fun showCuxiaoInfo(goodsBean: GoodsBean) {
        isShow = true
        rl_cuxiao.visibility = View.VISIBLE
        maskView.visibility = View.VISIBLE
        // The promotion text is rendered as HTML, and a null policy shows nothing.
        tv_cuxiao_content.text = Html.fromHtml(goodsBean.promotionPolicyStr ?: "")
        rl_cuxiao.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .alpha(1.0f)
                .start()
        maskView.animate()
                .alpha(1.0f)
                .start()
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
     * Shrinks both panels and fades the mask, whichever panel is open. The views become GONE only
     * when the mask fade ends and isShow is still false.
     */
    private fun animateEnd() {
        rl_bag.animate()
                .scaleX(0.0f)
                .scaleY(0.0f)
                .alpha(0.0f).start()
        rl_cuxiao.animate()
                .scaleX(0.0f)
                .scaleY(0.0f)
                .alpha(0.0f).start()
        maskView.animate()
                .alpha(0.0f).setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                if (!isShow) {
                    rl_bag.visibility = View.GONE
                    rl_cuxiao.visibility = View.GONE
                    maskView.visibility = View.GONE
                }
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }
        }).start()
    }

    /**
     * Any key pressed while the mask is visible closes the panels and is consumed. Otherwise the
     * key goes to the default handling, so back leaves the screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (maskView.visibility == View.VISIBLE) {
            isShow = false
            animateEnd()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }
}
