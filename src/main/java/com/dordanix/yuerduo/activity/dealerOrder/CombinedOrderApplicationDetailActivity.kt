/*
 * Shows one combined-order application, passed in through the "bean" extra, and lets the user
 * accept or reject it. onCreate fills in the applicant's details, sets up the goods list and
 * starts getGoodsList_2. That request's success handler replaces the list contents and calls
 * setTotal. Agreeing or rejecting sends the application id to the server; on success the screen
 * returns RESULT_OK and closes. A popup made of rl_bag, rl_cuxiao and maskView is closed by the
 * next key press while maskView is visible, with isShow deciding whether animateEnd hides it at
 * the end.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.ApplicationGoodsOfLadingBean
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.GoodsBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.UIUtils
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class CombinedOrderApplicationDetailActivity : BaseActivity() {
    /**
     * Checked when the close animation ends; if it is true by then, the popup views are left
     * visible.
     */
    var isShow: Boolean = false
    /**
     * Set once in onCreate from the intent. Its id is the only identifier sent by all three
     * requests.
     */
    var staff: ApplicationGoodsOfLadingBean?=null
    /**
     * Starts as the adapter's list. Each successful load rebinds it to the loaded list, so
     * setTotal sums the rows that are on screen.
     */
    var goodsList = arrayListOf<GoodsBean>()
    private var orderGoodsListAdapter: DealerCombinedOrderGoodAdapter? = null
    /**
     * Request code that onActivityResult reacts to.
     */
    var REQUESTCODE = 10030

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dealer_combined_order_application_detail)


        findViewById<TextView>(R.id.topBar_title).text = "合单申请"
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.GONE
        // The cast is not nullable, so the screen expects the "bean" extra to hold an
        // ApplicationGoodsOfLadingBean.
        staff = intent.getSerializableExtra("bean") as ApplicationGoodsOfLadingBean
        findViewById<EditText>(R.id.customName).setText(staff?.applicantName)
        findViewById<EditText>(R.id.tv_telphone).setText(staff?.applicantStaffPhone)
        findViewById<ImageView>(R.id.icon_arrow).visibility = View.GONE

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        orderGoodsListAdapter = DealerCombinedOrderGoodAdapter()
        // The adapter shares the empty goodsList until the first load replaces it.
        orderGoodsListAdapter?.dataList = goodsList
        findViewById<RecyclerView>(R.id.recyclerView).adapter = orderGoodsListAdapter
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
                HorizontalDividerItemDecoration.Builder(this)
                        .color(getResColor(R.color.white))
                        .size(30)
                        .build())
        // Asynchronous; the list and totals fill in only when this request succeeds.
        getGoodsList_2()
        // With appobjType 1 the agree button is hidden, so only rejection is offered.
        if (staff?.appobjType==1){
            findViewById<Button>(R.id.btn_agree).visibility = View.GONE
        }

        findViewById<Button>(R.id.btn_agree).onClick {
            onAgree()
        }
        findViewById<Button>(R.id.btn_reject).onClick {
            onReject()
        }

        //修改布局弹窗布局属性
        val layoutParams = findViewById<RelativeLayout>(R.id.rl_bag).layoutParams
        // Multiplies before dividing to limit integer truncation, e.g. 1080 wide gives 864 and
        // 1920 tall gives 960 for the height.
        layoutParams.width = UIUtils.getWidth(this) * 4 / 5
        layoutParams.height = UIUtils.getHeight(this) / 2
    }

    /**
     * Sends the application id as a one-element "ids[]" parameter. On success it reports RESULT_OK
     * to the caller and closes; on failure it shows the server message and stays open.
     */
    private fun onAgree() {
        val params = mapOf(
                "ids[]" to staff?.id.toString()
        )
        HttpCall.request(
                this,
                URLConstant.DELIVERY_APPLICATION_AGREE,
                params, object : GsonDialogHttpCallback<BaseBean>(this, "加载中...") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("确认成功")
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }
    /**
     * Same flow as onAgree but against the cancel endpoint, with a different success toast.
     */
    private fun onReject() {
        val params = mapOf(
                "ids[]" to staff?.id.toString()
        )
        HttpCall.request(
                this,
                URLConstant.DELIVERY_APPLICATION_CANCEL,
                params, object : GsonDialogHttpCallback<BaseBean>(this, "加载中...") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("取消成功")
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }
    /**
     * Loads the goods of this application, with "type" fixed to "1".
     */
    private fun getGoodsList_2() {
        val params = mapOf(
                "type" to "1",
                "ids[]" to staff?.id.toString()
        )
        HttpCall.request(
                this,
                URLConstant.GET_DISTRIBUTION_GOODS,
                params, object : GsonDialogHttpCallback<GoodsBean>(this, "正在获取...") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<GoodsBean>) {
                super.onSuccess(result)
                // A null list leaves the current rows and totals unchanged.
                if (result.dataList != null) {
                    // The first time, this clears the shared initial goodsList; the adapter then
                    // takes the loaded list.
                    orderGoodsListAdapter?.dataList?.clear()
                    orderGoodsListAdapter?.dataList = result.dataList
                    // Rebound before setTotal so the totals use the new rows.
                    goodsList = result.dataList as ArrayList<GoodsBean>
                    orderGoodsListAdapter?.notifyDataSetChanged()
                    setTotal()
                }
            }
        })
    }

    /**
     * Builds "A+B". A is the sum of packing and base counts for goodsType "1", and B is that sum
     * for all other types. For example, a type "1" row with 2 and 3 and a type "2" row with 1 and
     * 0 give "5+1". The price total is shown with two decimals, and an empty list gives "0+0" and
     * 0.00.
     */
    fun setTotal() {
        var count = ""

        var totalPrice = goodsList.map { it.totalPrice }.sum()
        var totalNumCount = goodsList.map {
            if ("1" == it.goodsType) {
                it.packingUnitGoodsNum + it.baseUnitGoodsNum
            } else {
                0
            }
        }.sum()
        count = count + totalNumCount + "+" + goodsList.map {
            if ("1" != it.goodsType) {
                it.packingUnitGoodsNum + it.baseUnitGoodsNum
            } else {
                0
            }
        }.sum()
        findViewById<TextView>(R.id.tv_num_total).text = "已选：" + count + "件  " + "合计：" + "￥${String.format("%.2f", totalPrice)}" + "元"
    }


    /**
     * Shrinks and fades both popup panels and fades the mask. Only the mask's listener hides the
     * three views, and only if isShow is still false when the fade ends.
     */
    private fun animateEnd() {
        findViewById<RelativeLayout>(R.id.rl_bag).animate().scaleX(0f).scaleY(0f)
                .alpha(0f).start()
        findViewById<RelativeLayout>(R.id.rl_cuxiao).animate().scaleX(0f).scaleY(0f)
                .alpha(0f).start()
        findViewById<RelativeLayout>(R.id.maskView).animate().alpha(0f)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        if (!isShow) {
                            findViewById<RelativeLayout>(R.id.rl_bag).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.rl_cuxiao).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.maskView).visibility = View.GONE
                        }
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }
                })
                .start()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Any key, not just back, is consumed to close the popup while the mask is showing.
        if(findViewById<RelativeLayout>(R.id.maskView).visibility ==View.VISIBLE){
            isShow = false
            animateEnd()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes RESULT_OK on to this screen's caller and closes, but only for REQUESTCODE
        // results.
        if(resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE){
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
