/*
 * Shows the merged goods of several selected orders for one staff member and submits them as one
 * combined order. onCreate reads the selected orders, the staff bean and the type from the
 * launching intent, sums the orders' totalAmount, fills the name and phone fields, and requests
 * the merged goods list. The reply refills the adapter and the summary line. The confirm button
 * sends one of two save requests depending on type, and either one finishes with RESULT_OK on
 * success. While the mask view is visible, key presses close the overlay instead of leaving the
 * screen.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.CombinedOrderBean
import com.dordanix.yuerduo.bean.GoodsBean
import com.dordanix.yuerduo.bean.ItineraryStaffBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.UIUtils
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import kotlinx.android.synthetic.main.activity_dealer_combined_order_add.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class DealerCombinedOrderAddGoodActivity : BaseActivity() {

    /**
     * Read when the mask's fade-out ends; the bag, promotion panel and mask are hidden only while
     * it is false.
     */
    var isShow = false
    var staff: ItineraryStaffBean? = null

    private var orderGoodsListAdapter: DealerCombinedOrderGoodAdapter? = null
    /**
     * Sum of totalAmount over the selected orders, computed once in onCreate and shown by setTotal
     * with two decimals.
     */
    var totalamount: Double = 0.0


    /**
     * Compared in onActivityResult; a matching OK result is passed on to this activity's caller.
     */
    var REQUESTCODE = 10030
    var selectedList = ArrayList<CombinedOrderBean>()
    var goodsList = ArrayList<GoodsBean>()

    /**
     * Picks the save request: 1 calls saveOrder and any other value calls saveOrder1; the intent
     * default is also 1.
     */
    var type = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dealer_combined_order_add)

        findViewById<TextView>(R.id.topBar_title).setText("合单发货")
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).setText("合单申请")
        // Both extras are cast without a null check, so the launching screen must put a
        // serializable list under "selectedList" and a staff bean under "staff".
        selectedList = intent.getSerializableExtra("selectedList") as ArrayList<CombinedOrderBean>
        staff = intent.getSerializableExtra("staff") as ItineraryStaffBean
        type = intent.getIntExtra("type", 1)
        // Adds each selected order's totalAmount; orders of 80.0 and 40.5 leave totalamount at
        // 120.5.
        selectedList.map {
            totalamount += it.totalAmount


        }

        findViewById<EditText>(R.id.customName).setText(staff?.staffName)
        findViewById<EditText>(R.id.tv_telphone).setText(staff?.phonenum)
        findViewById<ImageView>(R.id.icon_arrow).visibility = View.GONE
        recyclerView.layoutManager = LinearLayoutManager(this)
        orderGoodsListAdapter = DealerCombinedOrderGoodAdapter()
        // The adapter holds the same empty list object as goodsList until getGoodsList_2 replaces
        // both.
        orderGoodsListAdapter?.dataList = goodsList
        recyclerView.adapter = orderGoodsListAdapter
        recyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .color(getResColor(R.color.white))
                .size(30)
                .build())
        // Runs after the adapter is attached so the reply can refresh it directly.
        getGoodsList_2()
        topBar_right_button.onClick {
            startActivity<CombinedOrderApplicationActivity>()
        }
        bt_next.setText("确认")
        bt_next.onClick {

            onNext()

        }

        // Sizes the bag panel to four fifths of the screen width and half its height.
        var rlBag = rl_bag
        val layoutParams = rlBag.layoutParams
        layoutParams.width = UIUtils.getWidth(this) * 4 / 5
        layoutParams.height = UIUtils.getHeight(this) / 2
        tv_tag_cuxiao.visibility = View.GONE
    }

    private fun onNext() {
        if (type == 1) {
            saveOrder()

        } else {
            saveOrder1()
        }
    }

    /**
     * Sends type "2" and the selected orders' distribution bill codes joined by commas under
     * "discodes[]", so codes A1 and B2 give "A1,B2". A dialog with the merging message stays up
     * while waiting.
     */
    private fun getGoodsList_2() {
        val params = mapOf(
                "type" to "2",
                "discodes[]" to selectedList.map { it.distributionBillCode }.joinToString(separator = ",")
        )

        HttpCall.request(this, URLConstant.GET_DISTRIBUTION_GOODS, params, object : GsonDialogHttpCallback<GoodsBean>(this@DealerCombinedOrderAddGoodActivity, "正在合并...") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<GoodsBean>) {
                super.onSuccess(result)
                // A null list leaves the adapter and totals untouched; an empty list still
                // replaces them and shows a no-documents toast.
                if (result.dataList != null) {
                    orderGoodsListAdapter?.dataList?.clear()
                    orderGoodsListAdapter?.dataList = result.dataList
                    // goodsList is pointed at the same list the adapter now shows, so setTotal
                    // counts exactly the displayed goods.
                    goodsList = result.dataList as ArrayList<GoodsBean>
                    orderGoodsListAdapter?.notifyDataSetChanged()
                    setTotal()
                    if (result.dataList.size == 0) {
                        toast("暂无单据")
                    }

                }

            }
        })
    }

    /**
     * 保存合并订单
     */
    private fun saveOrder() {
        // Sends the staff id as text and the selected order ids joined by commas under
        // "orderIds[]"; a null staff yields the string "null".
        val params = mapOf(
                "staffId" to staff?.staffId.toString(),
                "orderIds[]" to selectedList.map { it.orderId }.joinToString(separator = ",")
        )

        HttpCall.request(this, URLConstant.DISTRIBUTION_SAVE, params, object : GsonDialogHttpCallback<BaseBean>(this@DealerCombinedOrderAddGoodActivity, "加载中...") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("保存成功")
                // On success the caller gets RESULT_OK and this screen closes; on failure it stays
                // open showing the server message.
                setResult(Activity.RESULT_OK)
                finish()

            }
        })
    }

    /**
     *发货单合单
     */
    private fun saveOrder1() {
        // Same parameters as saveOrder; only the endpoint differs.
        val params = mapOf(
                "staffId" to staff?.staffId.toString(),
                "orderIds[]" to selectedList.map { it.orderId }.joinToString(separator = ",")
        )

        HttpCall.request(this, URLConstant.SAVE_DISTRIBUTION_INVOICE, params, object : GsonDialogHttpCallback<BaseBean>(this@DealerCombinedOrderAddGoodActivity, "加载中...") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("保存成功")
                setResult(Activity.RESULT_OK)
                finish()

            }
        })
    }


    /**
     * Splits item counts by goodsType: items of type "1" add packing plus base units to the first
     * number, all others to the second. One type-"1" item with 2 and 3 units and another item with
     * 1 and 0 give "5+1"; with totalamount 120.5 the line reads "已选：5+1件  合计：￥120.50元". The amount
     * comes from the orders, not from goodsList.
     */
    fun setTotal() {
        var strCount = ""

        val totalNumCount = goodsList.sumBy { item ->
            if ("1" == item.goodsType) {
                (item.packingUnitGoodsNum + item.baseUnitGoodsNum)
            } else {
                0
            }
        }
        val totalNumCount2 = goodsList.sumBy { item ->
            if ("1" != item.goodsType) {
                (item.packingUnitGoodsNum + item.baseUnitGoodsNum)
            } else {
                0
            }
        }

        strCount = "$strCount$totalNumCount+$totalNumCount2"
        tv_num_total.text = "已选：$strCount" + "件" + "  合计：￥${String.format("%.2f", totalamount)}元"
    }

    /**
     * Shrinks and fades both panels and fades the mask. The views are set to GONE only when the
     * mask's fade ends, and only if isShow is still false then.
     */
    private fun animateEnd() {
        rl_bag.animate().scaleX(0f).scaleY(0f).alpha(0f).start()
        rl_cuxiao.animate().scaleX(0f).scaleY(0f).alpha(0f).start()
        maskView.animate()
                .alpha(0f)
                .setListener(object : Animator.AnimatorListener {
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
                })
                .start()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While the mask is visible, any key, not only back, closes the overlay and is consumed.
        return if (maskView.visibility == View.VISIBLE) {
            isShow = false
            animateEnd()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Relays the OK result for REQUESTCODE to this screen's caller and closes, so the
            // caller sees the flow as complete.
            if (requestCode == REQUESTCODE) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
