/*
 * Lets the user pick goods to transfer from an outgoing channel customer to an incoming one, and
 * returns the picks to the caller. onCreate reads both ChannelRelationBean extras and a list of
 * goods already chosen, then initData loads every goods item for that pair in one request and
 * drops those that indexOf finds in the chosen list. The loaded list backs a name search box, and
 * sure() returns the checked items through setResult. Two detail popups, rl_bag and rl_cuxiao,
 * share maskView and the isShow flag. animateEnd closes them, and onKeyDown closes them before any
 * other key handling.
 */
package com.dordanix.yuerduo.activity.transferOrder.goods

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
import com.dordanix.yuerduo.activity.order.goods.DeliveryBagListAdapter
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.GoodsBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.UIUtils
import org.jetbrains.anko.onClick
import org.jetbrains.anko.onTouch
import org.jetbrains.anko.toast
import java.util.ArrayList

class TransferGoodsChooseActivity : BaseActivity() {

    /**
     * Loaded goods minus the ones already chosen. It is replaced on each successful load and is
     * the source for both search filtering and sure().
     */
    var beanList: MutableList<GoodsBean> = ArrayList<GoodsBean>()

    var customerOutBean: ChannelRelationBean? = null
    var customerInBean: ChannelRelationBean? = null
    var goodsList: ArrayList<GoodsBean>? = null

    var mGoodChooseListAdapter: TransferGoodsChooseListAdapter? = null
    var inputManager: InputMethodManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_choose)

        (findViewById<TextView>(R.id.topBar_title)).setText("选择商品")
        (findViewById<TextView>(R.id.topBar_right_button)).setVisibility(View.VISIBLE)
        (findViewById<TextView>(R.id.topBar_right_button)).setText("确认")
        (findViewById<TextView>(R.id.topBar_right_button)).onClick {
            sure()
        }

        (findViewById<Button>(R.id.bt_reRequest)).onClick {
            (findViewById<Button>(R.id.bt_reRequest)).setVisibility(View.GONE)
            initData()
        }

        // The popup is sized from the screen: 4/5 of the width and half the height, e.g. 1080x1920
        // gives 864x960.
        val width = 4 * UIUtils.getWidth(this@TransferGoodsChooseActivity) / 5
        val height = UIUtils.getHeight(this@TransferGoodsChooseActivity) / 2
        val param = (findViewById<RelativeLayout>(R.id.rl_bag)).getLayoutParams()
        param.width = width
        param.height = height

        // as? yields null instead of throwing on a missing or wrong-typed extra; the
        // ArrayList<GoodsBean> cast is unchecked, so element types are not verified.
        customerOutBean = intent.getSerializableExtra("customerOut") as? ChannelRelationBean
        customerInBean = intent.getSerializableExtra("customerIn") as? ChannelRelationBean
        goodsList = intent.getSerializableExtra("goodsList") as? ArrayList<GoodsBean>
        if (goodsList == null) {
            goodsList = ArrayList<GoodsBean>()
        }

        // Returning here leaves the screen open with no adapter, no search listener and no load;
        // sure() then returns an empty list because the adapter is null.
        if (customerOutBean == null) {
            toast("请选择调出客户")
            return
        }
        if (customerInBean == null) {
            toast("请选择调入客户")
            return
        }

        (findViewById<RecyclerView>(R.id.recyclerView)).setLayoutManager(LinearLayoutManager(this@TransferGoodsChooseActivity))
        mGoodChooseListAdapter = TransferGoodsChooseListAdapter()
        (findViewById<RecyclerView>(R.id.recyclerView)).setAdapter(mGoodChooseListAdapter)

        initData()
        setKeyboardVisibility()

        (findViewById<EditText>(R.id.et_search)).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Runs on every edit: an empty box restores beanList, otherwise it keeps names
            // containing the text as a case-sensitive substring, e.g. "ilk" matches "Milk Powder"
            // but not "MILK".
            override fun onTextChanged(searchKey: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val list = if (TextUtils.isEmpty((findViewById<EditText>(R.id.et_search)).getText())) {
                    beanList
                } else {
                    val search = ArrayList<GoodsBean>()
                    val key = (findViewById<EditText>(R.id.et_search)).getText().toString()
                    for (bean in beanList) {
                        if (bean.goodsName.contains(key)) {
                            search.add(bean)
                        }
                    }
                    search
                }

                // The filtered list holds the same GoodsBean objects as beanList, so checked flags
                // set while filtering are still seen by sure().
                mGoodChooseListAdapter?.dataList = list
                mGoodChooseListAdapter?.notifyDataSetChanged()
            }
        })
    }

    /**
     * Collects checked items from the full loaded list, so items hidden by a search key are kept.
     * An empty result is still returned with RESULT_OK.
     */
    fun sure() {
        val result = ArrayList<GoodsBean>()
        // let serves only as a null check on the adapter; the value it yields is beanList itself,
        // not the adapter's current dataList.
        val datalist = mGoodChooseListAdapter?.let { beanList }
        if (datalist != null) {
            getCheckedItem(result, datalist)
        }
        val data = Intent()
        data.putExtra("goodsList", result)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * Appends matches in dataList order, so the returned list keeps the loaded order.
     */
    fun getCheckedItem(result: MutableList<GoodsBean>, dataList: List<GoodsBean>) {
        for (bean in dataList) {
            if (bean.checked) {
                result.add(bean)
            }
        }
    }

    private fun initData() {
        // initData is reached from onCreate only after both customer beans passed the null checks;
        // pagesize is sent as -1 with page 1.
        val params: Map<String, String> = mapOf(
                "inChannelId" to (customerInBean?.channelid.toString()),
                "outChannelId" to (customerOutBean?.channelid.toString()),
                "pagesize" to "-1",
                "pageno" to "1")

        // The callback shows a loading dialog; a failure reveals the retry button and load text,
        // and a retry click hides the button before calling here again.
        HttpCall.request(this@TransferGoodsChooseActivity, URLConstant.SHIPPING_ORDER_SELECT_GOODS, params, object : GsonDialogHttpCallback<GoodsBean>(this@TransferGoodsChooseActivity, "加载中...") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                (findViewById<Button>(R.id.bt_reRequest)).setVisibility(View.VISIBLE)
                (findViewById<TextView>(R.id.tv_load)).setVisibility(View.VISIBLE)
            }

            override fun onSuccess(result: ResultHolder<GoodsBean>) {
                super.onSuccess(result)
                (findViewById<Button>(R.id.bt_reRequest)).setVisibility(View.GONE)
                (findViewById<TextView>(R.id.tv_load)).setVisibility(View.GONE)
                // beanList now holds the response list itself. The loop walks backwards so
                // removeAt never shifts an index still to be visited, e.g. with size 3, removing
                // index 2 and then index 0 both hit the intended items.
                beanList = result.dataList
                // An empty response shows the retry button and "no data" text, but a response
                // whose items were all removed this way just shows an empty list.
                if (beanList.size > 0) {
                    for (i in (beanList.size - 1) downTo 0 step 1) {
                        if (-1 != goodsList?.indexOf(beanList[i])) {//存在则删除
                            beanList.removeAt(i)
                        }
                    }
                    mGoodChooseListAdapter?.dataList = beanList
                    mGoodChooseListAdapter?.notifyDataSetChanged()
                } else {
                    (findViewById<Button>(R.id.bt_reRequest)).setVisibility(View.VISIBLE)
                    (findViewById<TextView>(R.id.tv_load)).setVisibility(View.VISIBLE)
                    (findViewById<TextView>(R.id.tv_load)).setText("没有数据")
                }

            }
        })
    }

    private fun setKeyboardVisibility() {
        if (inputManager == null) {
            // The input method manager is fetched once and reused by both listeners below.
            inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }
        (findViewById<RelativeLayout>(R.id.searchBarMask)).onClick {
            (findViewById<RelativeLayout>(R.id.searchBarMask)).setVisibility(View.GONE)
            (inputManager as InputMethodManager).showSoftInput((findViewById<EditText>(R.id.et_search)), 0)
        }

        (findViewById<RecyclerView>(R.id.recyclerView)).onTouch { v, event ->
            (inputManager as InputMethodManager).hideSoftInputFromWindow((findViewById<EditText>(R.id.et_search)).getWindowToken(), 0)
            // Touching the list hides the keyboard and brings the search mask back only when no
            // search text is left.
            if (TextUtils.isEmpty((findViewById<EditText>(R.id.et_search)).getText())) {
                (findViewById<RelativeLayout>(R.id.searchBarMask)).setVisibility(View.VISIBLE)
            }
            // Returning false lets the RecyclerView still handle the touch for scrolling and item
            // clicks.
            false
        }
    }

    /**
     * True while a popup should stay shown; animateEnd's end listener checks it so a popup opened
     * during a fade-out is not hidden.
     */
    var isShow = false

    /**
     * The same rl_bag popup serves gift-bag and special-price details; every call rebuilds its
     * list adapter and reassigns its click listeners.
     */
    fun showBagGoods(goodsBean: GoodsBean) {
        isShow = true
        (findViewById<RelativeLayout>(R.id.rl_bag)).setVisibility(View.VISIBLE)
        (findViewById<RelativeLayout>(R.id.maskView)).setVisibility(View.VISIBLE)

        if (goodsBean.bag) {
            (findViewById<TextView>(R.id.tv_title_bag)).setText("礼包详情")
            (findViewById<LinearLayout>(R.id.ll_bag_info)).setVisibility(View.VISIBLE)

            (findViewById<TextView>(R.id.tv_numRremaining_bagInfo)).setText(String.format("余量:%d%s", goodsBean.numRremaining, goodsBean.currenctUnit ?: ""))
            (findViewById<TextView>(R.id.tv_expirationDate_bagInfo)).setText(String.format("截止:%s", goodsBean.expirationDate ?: ""))
        } else {
            (findViewById<LinearLayout>(R.id.ll_bag_info)).setVisibility(View.GONE)
        }

        // When a bean is both a bag and special-priced, both sections show and this title replaces
        // the bag title.
        if (goodsBean.specialPrice) {
            (findViewById<TextView>(R.id.tv_title_bag)).setText("特价详情")
            (findViewById<LinearLayout>(R.id.ll_special_info)).setVisibility(View.VISIBLE)
            (findViewById<TextView>(R.id.tv_specialPrice_info)).setText(String.format("特价：￥%.2f", goodsBean.goodsSpecialPrice))
            // The original price is hidden only when the store price is exactly 0.0.
            if (goodsBean.getGoodsStorePrice() == 0.0) {
                (findViewById<TextView>(R.id.tv_goodsPrice_info)).setVisibility(View.GONE)
            } else {
                (findViewById<TextView>(R.id.tv_goodsPrice_info)).setVisibility(View.VISIBLE)
                (findViewById<TextView>(R.id.tv_goodsPrice_info)).setText(String.format("原价：￥%.2f", goodsBean.getGoodsStorePrice()))
            }
            (findViewById<TextView>(R.id.tv_numRremaining_info)).setText(String.format("余量：%d%s", goodsBean.numRremaining, goodsBean.currenctUnit ?: ""))
            (findViewById<TextView>(R.id.tv_expirationDate_info)).setText(String.format("截止：%s", goodsBean.expirationDate ?: ""))
        } else {
            (findViewById<LinearLayout>(R.id.ll_special_info)).setVisibility(View.GONE)
        }

        (findViewById<RelativeLayout>(R.id.rl_bag)).animate().scaleX(1f).scaleY(1f).alpha(1f).start()
        (findViewById<RelativeLayout>(R.id.maskView)).animate().alpha(1f).start()

        (findViewById<RecyclerView>(R.id.recyclerView_bag)).setLayoutManager(LinearLayoutManager(this@TransferGoodsChooseActivity))
        val mBagListAdapter = DeliveryBagListAdapter()
        // A null gift list shows as an empty list.
        mBagListAdapter.dataList = goodsBean.giftGoodsList ?: ArrayList<GoodsBean>()
        (findViewById<RecyclerView>(R.id.recyclerView_bag)).setAdapter(mBagListAdapter)

        // Consume clicks inside the popup so they don't fall through to the mask
        (findViewById<LinearLayout>(R.id.ll_bag_info)).onClick {  }
        (findViewById<LinearLayout>(R.id.ll_special_info)).onClick { }
        (findViewById<TextView>(R.id.tv_title_bag)).onClick { }

        (findViewById<TextView>(R.id.btn_ok)).onClick {
            isShow = false
            animateEnd()
        }
        (findViewById<RelativeLayout>(R.id.maskView)).onClick {
            isShow = false
            animateEnd()
        }
    }

    /**
     * Shows the promotion popup with promotionPolicyStr rendered as HTML, or empty text when it is
     * null, over the same mask as showBagGoods.
     */
    fun showCuxiaoInfo(goodsBean: GoodsBean) {
        (findViewById<RelativeLayout>(R.id.rl_cuxiao)).setVisibility(View.VISIBLE)
        (findViewById<RelativeLayout>(R.id.maskView)).setVisibility(View.VISIBLE)
        isShow = true
        (findViewById<TextView>(R.id.tv_cuxiao_content)).setText(Html.fromHtml(goodsBean.promotionPolicyStr ?: ""))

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
     * Shrinks and fades both popups whichever one is open, then fades the mask; the popups and
     * mask are set to GONE only after the mask animation ends.
     */
    private fun animateEnd() {
        (findViewById<RelativeLayout>(R.id.rl_bag)).animate().scaleX(0f).scaleY(0f).alpha(0f).start()
        (findViewById<RelativeLayout>(R.id.rl_cuxiao)).animate().scaleX(0f).scaleY(0f).alpha(0f).start()

        (findViewById<RelativeLayout>(R.id.maskView)).animate().alpha(0f).setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {
            }

            // The listener stays on the mask's property animator, so it also fires after later
            // show animations; isShow being true then keeps the new popup visible.
            override fun onAnimationEnd(p0: Animator?) {
                if (!isShow) {
                    (findViewById<RelativeLayout>(R.id.rl_bag)).setVisibility(View.GONE)
                    (findViewById<RelativeLayout>(R.id.rl_cuxiao)).setVisibility(View.GONE)
                    (findViewById<RelativeLayout>(R.id.maskView)).setVisibility(View.GONE)
                }
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationStart(p0: Animator?) {
            }
        }
        ).start()
    }

    /**
     * While the mask is visible, any key closes the popups and is consumed, so Back does not leave
     * the screen until the popups are closed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if ((findViewById<RelativeLayout>(R.id.maskView)).getVisibility() == View.VISIBLE) {
            isShow = false
            animateEnd()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    companion object {
        /**
         * Readable from outside but only settable within the companion.
         */
        var REQUEST_CODE = 1003
            private set
    }
}
