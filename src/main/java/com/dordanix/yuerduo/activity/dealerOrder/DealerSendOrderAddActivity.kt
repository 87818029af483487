/*
 * Builds a new delivery order from a chosen customer and a list of goods, then posts it to the
 * server. The customer is picked in StaffChooseActivity and the goods in
 * DealerSendOrderGoodsChooseActivity. Both results come back through onActivityResult, which fills
 * the adapter's dataList and calls setTotal to refresh the totals. The chosen customer lives in
 * customName.tag, and goods can only be picked once it is set. Picking a new customer empties the
 * goods list. onNext checks both before saveOrder sends the customer's staffId, the totals and the
 * goods as JSON.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.DealerGoodsBean
import com.dordanix.yuerduo.bean.ItineraryStaffBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.UIUtils
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_dealer_send_order_add.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class DealerSendOrderAddActivity : BaseActivity() {

    private var orderGoodsListAdapter: DealerSendOrderAddAdapter? = null
    /**
     * Only compared in onActivityResult: a RESULT_OK for this code closes the screen with
     * RESULT_OK.
     */
    var REQUESTCODE: Int = 10030
    /**
     * Last price total computed by setTotal; saveOrder sends it as orderAmounts.
     */
    var totalPriceAmount: Double = 0.toDouble()
    /**
     * Read when the fade-out animation ends; the overlay views are hidden only if it is still
     * false then.
     */
    var isShow: Boolean = false
    var customer: ItineraryStaffBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dealer_send_order_add)

        (findViewById<TextView>(R.id.topBar_title)).text = "新增发货单"

        (findViewById<TextView>(R.id.topBar_right_button)).visibility = View.VISIBLE
        (findViewById<TextView>(R.id.topBar_right_button)).text = "添加商品"

        recyclerView.layoutManager = LinearLayoutManager(this)
        orderGoodsListAdapter = DealerSendOrderAddAdapter(this)
        recyclerView.adapter = orderGoodsListAdapter
        // A white 30-pixel divider, which works as blank spacing between rows.
        recyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(this).color(getResColor(R.color.white)).size(30).build())

        findViewById<View>(R.id.topBar_right_button).onClick { onSelectGoods() }
        customName.onClick { onSelectCustomer() }

        bt_next.onClick { onNext() }

        //购物车宽高
        val layoutParams = rl_bag.layoutParams
        // The cart panel takes 4/5 of the screen width and half its height; for example, a
        // 1080-pixel-wide screen gives 864 pixels.
        layoutParams.width = UIUtils.getWidth(this) * 4 / 5
        layoutParams.height = UIUtils.getHeight(this) / 2


        tv_tag_cuxiao.visibility = View.GONE

    }

    private fun onSelectCustomer() {

        startActivityForResult<StaffChooseActivity>(StaffChooseActivity.REQUEST_CODE)

    }

    private fun onSelectGoods() {
        // The tag is set only when a customer is returned in onActivityResult, so it stays null
        // until one is chosen.
        val customer = customName.tag as ItineraryStaffBean?

        if (customer == null) {
            toast("请先选择提货人")
        } else {
            val intent = Intent(this, DealerSendOrderGoodsChooseActivity::class.java)
            intent.putExtra("customer", customer)
            // Sends the goods already in the order along with the chosen customer.
            intent.putExtra("goodsList", orderGoodsListAdapter?.dataList)
            startActivityForResult(intent, DealerSendOrderGoodsChooseActivity.REQUEST_CODE)
        }

    }

    private fun onNext() {
        val customer = customName.tag as ItineraryStaffBean?

        if (customer == null) {
            toast("请先选择客户")
        } else if (orderGoodsListAdapter?.dataList!!.isEmpty()) {
            toast("请选择商品")
        } else {
            saveOrder(customer, orderGoodsListAdapter?.dataList!!)
        }


    }

    /**
     * The amount and count come from totalPriceAmount and tv_num_total, both written by setTotal.
     * The goods are serialized with Gson. staffId goes through toString, so a null customer would
     * be sent as the text "null".
     */
    private fun saveOrder(customer: ItineraryStaffBean?, goodList: ArrayList<DealerGoodsBean>) {
        val params = mapOf<String, String?>("deliveryStaffId" to customer?.staffId.toString(),
                "orderAmounts" to totalPriceAmount.toString(),
                "totalNum" to tv_num_total.text.toString(),
                "goodsInfoList" to Gson().toJson(goodList))
        HttpCall.request(this, URLConstant.GET_DEAlER_SAVE_DATA, params, object : GsonDialogHttpCallback<BaseBean>(this@DealerSendOrderAddActivity, "加载中...") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("保存成功")
                // Returns RESULT_OK to the screen that opened this one before closing.
                setResult(RESULT_OK)
                finish()

            }
        })
    }


    /**
     * indexOf matches by equals. When the goods are found, they are removed, the row removal is
     * animated and the totals are recalculated.
     */
    fun deleteCartGoods(goodsBean: DealerGoodsBean) {
        val index = orderGoodsListAdapter?.dataList?.indexOf(goodsBean)
        if (index != -1) {
            orderGoodsListAdapter?.dataList?.removeAt(index ?: 0)
            orderGoodsListAdapter?.notifyItemRemoved(index ?: 0)
            setTotal()
        }

    }

    /**
     * Worked example: with 2 packages of 12 plus 3 loose units at 1.5, the count adds 2 + 3 = 5
     * and the price is (2*12 + 3) * 1.5 = 40.5. The count adds packages and base units together
     * without converting them.
     */
    fun setTotal() {
        var totalNum = 0
        var totalPrice = 0.0
        for (goods in orderGoodsListAdapter!!.dataList) {
            totalNum += goods.packingUnitGoodsNum + goods.baseUnitGoodsNum
            totalPrice += (goods.packingUnitGoodsNum * goods.packingNum + goods.baseUnitGoodsNum) * goods.goodsPrice
        }

        // Rounds to two decimals for display only; totalPriceAmount keeps the full value.
        tv_price_total.text = String.format("￥%.2f", totalPrice)
        totalPriceAmount = totalPrice
        tv_num_total.text = totalNum.toString()


    }


    private fun animateEnd() {
        // Shrinks and fades the cart and promotion panels. Only the mask's animation has a
        // listener, so its end decides when all three views are hidden.
        rl_bag.animate().scaleX(0f).scaleY(0f).alpha(0f).start()
        rl_cuxiao.animate().scaleX(0f).scaleY(0f).alpha(0f).start()
        maskView.animate().alpha(0f).setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {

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

            override fun onAnimationRepeat(animation: Animator?) {

            }
        }).start()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While the mask is shown, any key closes the overlay and the key event is used up.
        if (maskView.visibility == View.VISIBLE) {
            isShow = false
            animateEnd()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == DealerSendOrderGoodsChooseActivity.REQUEST_CODE) {

                // The cast throws if no goodsList extra is returned.
                val goodsList = data?.getSerializableExtra("goodsList") as ArrayList<DealerGoodsBean>
                if (goodsList.size > 0) {
                    // new items are inserted after the existing ones
                    val size = orderGoodsListAdapter?.dataList?.size ?: 0
                    orderGoodsListAdapter?.dataList?.addAll(goodsList)
                    // The range starts at the old size, which was read before addAll.
                    orderGoodsListAdapter?.notifyItemRangeInserted(size, goodsList.size)
                    setTotal()
                }
            } else if (requestCode == StaffChooseActivity.REQUEST_CODE) {
                val customer = data?.getSerializableExtra("customer") as ItineraryStaffBean
                customName.setText(customer.staffName)
                customName.tag = customer
                tv_telphone.setText(customer.phonenum)
                // The goods were chosen for the previous customer, since the chooser is given the
                // customer, so they are dropped and the totals reset to zero.
                orderGoodsListAdapter?.dataList?.clear()
                orderGoodsListAdapter?.notifyDataSetChanged()
                setTotal()
            }else if(requestCode == REQUESTCODE){
                setResult(RESULT_OK)
                finish()
            }
        }
    }


}
