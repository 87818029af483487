/*
 * Builds and submits an intentional order: the user picks a customer, a delivery address, a
 * priority and a list of goods, then the whole selection is posted to the order endpoint. The
 * chosen customer and address are kept as tags on their EditTexts, so those views act as the
 * screen's selection state. Sub-screens are opened with startActivityForResult, and
 * onActivityResult merges their results back in. Choosing a customer clears the address and the
 * goods, then fetches the customer's first address. Two overlay popups, goods/gift details and
 * promotion text, share one mask view and one closing animation, coordinated through isShow.
 */
package com.dordanix.yuerduo.activity.intentionalOrder

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.activity.constants.customer.CustomerChooseActivity
import com.dordanix.yuerduo.activity.goods.BagListAdapter
import com.dordanix.yuerduo.activity.goods.GoodsChooseActivity
import com.dordanix.yuerduo.activity.order.address.CustomerAddressChooseActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.CustomerAddressBean
import com.dordanix.yuerduo.bean.CustomerBean
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.GoodsBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.UIUtils
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import java.io.Serializable

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class MyIntentionalOrderAddActivity : BaseActivity() {
    /**
     * Holds the goods list shown in the RecyclerView. Its dataList is what gets serialized into
     * goodsJson on submit, and it is passed to the goods chooser.
     */
    private var orderGoodsListAdapter: MyIntentionalOrderGoodsListAdapter? = null
    private var priorityType = 1//优先级（3最优，2次优，1普通）
    private var accountType = 0//0 未选择 1个人账户 2客户账户
    /**
     * Set to true while a popup is meant to be open. The fade-out listener checks it, so a popup
     * reopened mid-animation is not hidden when the old animation ends.
     */
    var isShow: Boolean = false
    /**
     * Only checked in onActivityResult, where a RESULT_OK for this code closes the screen with
     * RESULT_OK.
     */
    var REQUESTCODE = 10030
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order_add)
        findViewById<TextView>(R.id.topBar_title).setText("新增意向单")
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).setText("添加商品")
        // Hidden until setTotal finds a non-empty list whose first item does not hide its price.
        findViewById<LinearLayout>(R.id.total_price_area).visibility = View.GONE
        // An optional customer passed under "user" prefills the customer field and tag, then
        // starts the default-address lookup, as if it had been chosen manually.
        val customer = intent.getSerializableExtra("user") as ChannelRelationBean?
        if (customer != null) {
            findViewById<EditText>(R.id.customName).setText(customer.storeName)
            findViewById<EditText>(R.id.customName).tag = customer
            chooseAddress(customer.memberId)
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        orderGoodsListAdapter = MyIntentionalOrderGoodsListAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = orderGoodsListAdapter
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
                HorizontalDividerItemDecoration.Builder(this)
                        .color(this.getResColor(R.color.white))
                        .size(30)
                        .build())
        findViewById<EditText>(R.id.customName).onClick {
            onSelectCustomer()
        }
        findViewById<EditText>(R.id.tv_address).onClick {
            onSelectAddress()
        }
        findViewById<TextView>(R.id.topBar_right_button).onClick {
            onSelectGoods()
        }
        findViewById<TextView>(R.id.tv_priority).setText("一般")
        findViewById<TextView>(R.id.tv_priority).onClick {
            onSelectPriority()
        }
        findViewById<TextView>(R.id.bt_next).setText("提交")
        findViewById<TextView>(R.id.bt_next).onClick {
            onNext()
        }
        //设置大小
        val layoutParams = findViewById<RelativeLayout>(R.id.rl_bag).layoutParams
        // The gift popup is sized from UIUtils dimensions. For example, a width of 1000 and a
        // height of 2000 give a popup of 800 by 1000.
        layoutParams.width = UIUtils.getWidth(this) * 4 / 5
        layoutParams.height = UIUtils.getHeight(this) / 2
        // The promotion tag starts hidden. onActivityResult shows it only when the chosen customer
        // has a promotion policy.
        findViewById<TextView>(R.id.tv_tag_cuxiao).visibility = View.GONE
        findViewById<TextView>(R.id.tv_tag_cuxiao).onClick {
            showCuxiaoInfo()
        }
    }

    private fun onSelectPriority() {
        val valueList = arrayListOf("高", "中", "一般")
        // Action-sheet position maps to priority: 0 (高) → 3, 1 (中) → 2, 2 (一般) → 1. Cancelling
        // leaves priorityType and the label unchanged.
        AlertView("优先级", null, "取消", null, valueList.toTypedArray(), this, AlertView.Style.ActionSheet, OnItemClickListener { o, position ->
            when (position) {
                0 -> {
                    findViewById<TextView>(R.id.tv_priority).setText(valueList.get(position))
                    priorityType = 3//优先级（3最优，2次优，1普通）
                }
                1 -> {
                    findViewById<TextView>(R.id.tv_priority).setText(valueList.get(position))
                    priorityType = 2//优先级（3最优，2次优，1普通）
                }
                2 -> {
                    findViewById<TextView>(R.id.tv_priority).setText(valueList.get(position))
                    priorityType = 1//优先级（3最优，2次优，1普通）
                }
            }
        }).show()
    }

    private fun onSelectAccount() {
        val valueList = arrayListOf("个人账户", "客户账户")
        // Position 0 sets accountType 1 and position 1 sets 2. accountType stays 0 until a choice
        // is made.
        AlertView("下单账户", null, "取消", null, valueList.toTypedArray(), this, AlertView.Style.ActionSheet, OnItemClickListener { o, position ->
            when (position) {
                0 -> {
                    findViewById<TextView>(R.id.tv_account).setText(valueList.get(position))
                    accountType = 1//0 未选择 1个人账户 2客户账户
                }
                1 -> {
                    findViewById<TextView>(R.id.tv_account).setText(valueList.get(position))
                    accountType = 2//0 未选择 1个人账户 2客户账户
                }
            }
        }).show()
    }

    private fun onSelectCustomer() {
        startActivityForResult<CustomerChooseActivity>(CustomerChooseActivity.REQUEST_CODE)
    }

    private fun onSelectAddress() {
        // The customer tag is the only record of the selection. An address can only be picked once
        // it exists, because the chooser needs the customer's memberId.
        val customer = findViewById<EditText>(R.id.customName).tag as ChannelRelationBean?
        if (customer == null) {
            toast("请先选客户")
        } else {
            val intent = Intent(this, CustomerAddressChooseActivity::class.java)
            intent.putExtra("customer", customer.memberId.toString())
            startActivityForResult(intent, CustomerAddressChooseActivity.REQUEST_CODE)
        }
    }

    private fun onSelectGoods() {
        val customer = findViewById<EditText>(R.id.customName).tag as ChannelRelationBean?
        if (customer == null) {
            toast("请先选择客户")
        } else {
            val intent = Intent(this, GoodsChooseActivity::class.java)
            // The current goods list goes along with the customer, so the chooser receives what is
            // already in the order. Whatever it returns is appended in onActivityResult.
            intent.putExtra("customer", customer)
            intent.putExtra("goodsList", orderGoodsListAdapter?.dataList as Serializable?)
            startActivityForResult(intent, GoodsChooseActivity.REQUEST_CODE)
        }
    }

    private fun onNext() {
        // Validation order is address first, then a non-empty goods list. Either failure shows a
        // toast and sends nothing.
        val address = findViewById<EditText>(R.id.tv_address).tag as CustomerAddressBean?
        if (address == null) {
            toast("请先收货地址")
            return
        }
        if (orderGoodsListAdapter?.dataList!!.isEmpty()) {
            toast("请选择商品")
            return
        }
        // Runs before serialization, so any item left at count 0 is submitted with count 1.
        checkGoodsNum()
        val params: HashMap<String, String> = HashMap()

        // The address tag is only set after a customer tag exists, and choosing a new customer
        // clears it. So a non-null address here implies a customer tag.
        val customer = findViewById<EditText>(R.id.customName).tag as ChannelRelationBean
        val gson = Gson()
        // Every value is sent as a string. Coupon, invoice, memo and strategy fields are sent
        // empty or with fixed values, so only customer, address, priority and goods vary per
        // submission.
        val param = mapOf(
                "customerId" to "" + customer.memberId,
                "addressId" to "" + address.addressId,
                "priority" to "" + priorityType,
                "goodsJson" to gson.toJson(orderGoodsListAdapter?.dataList),
                "cashCouponId" to "",
                "goodsCouponId" to "",
                "cashCouponType" to "",
                "goodsCouponType" to "",
                "memo" to "",
                "invoiceTitle" to "",
                "needInvoice" to "" + false,
                "taxpayerNum" to "",
                "openingBank" to "",
                "bankAccount" to "",
                "invoiceTel" to "",
                "invoiceAddress" to "",
                "invoiceType" to "" + 0,
                "type" to "" + 2,
                "strategyGoodsMap" to "",
                "rebateStrategyGoodsMap" to "",
                "cashCouponGoodsJson" to "",
                "goodsCouponGoodsJson" to "",
                "goodsRebateGoodsJson" to "",
                "rebateCategoryId" to "",
                "orderType" to "10"
        )
        params.putAll(param)
        HttpCall.request(this, URLConstant.ADD_ORDER, params, object : GsonDialogHttpCallback<BaseBean>(this, "正在提交") {
            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("提交成功")
                // RESULT_OK tells the caller an order was created before this screen closes.
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                // Errors other than code 5 only get a toast. Code 5 gets a non-cancelable alert
                // with the server message, posted with a 500 ms delay after the base failure
                // handling has run.
                if (errorCode != 5) {
                    toast(msg)
                } else {
                    Handler().postDelayed({
                        AlertView("提示", "" + msg, "确定", null, null, this@MyIntentionalOrderAddActivity, AlertView.Style.Alert, null).apply {
                            setCancelable(false)
                        }.show()
                    }, 500)
                }
            }
        })
    }

    /**
     * Removes the first element that equals goodsBean, notifies that single position and
     * recomputes the totals. Nothing happens when the item is not found (index -1).
     */
    fun deleteCartGoods(goodsBean: GoodsBean) {
        val index = orderGoodsListAdapter?.dataList?.indexOf(goodsBean)
        if (index != -1) {
            orderGoodsListAdapter?.dataList?.removeAt(index ?: 0)
            orderGoodsListAdapter?.notifyItemRemoved(index ?: 0)
            setTotal()
        }
    }

    /**
     * Each item contributes price × count, where price is goodsSpecialPrice when specialPrice is
     * set and goodsStorePrice otherwise. Example: a special item at 9.5 × 2 plus a normal item at
     * 3.0 × 4 gives 31.0, shown as "￥31.00".
     */
    fun setTotal() {
        var totalPrice = 0.0
        var totalNum = 0
        orderGoodsListAdapter!!.dataList.forEach { goods ->
            totalPrice += if (goods.specialPrice)
                goods.goodsSpecialPrice * goods.count
            else
                goods.goodsStorePrice * goods.count
            totalNum += goods.count
        }
        findViewById<TextView>(R.id.tv_price_total).text = String.format("￥%.2f", totalPrice)
        // Only the first item's hidePrice flag decides whether the total area is shown. An empty
        // list always hides it.
        if (orderGoodsListAdapter!!.dataList.isEmpty() || (orderGoodsListAdapter!!.dataList!![0]?.hidePrice ?: false)) {
            findViewById<LinearLayout>(R.id.total_price_area).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.total_price_area).visibility = View.VISIBLE
        }
    }

    //检查所有商品数量是否已设置
    fun checkGoodsNum() {
        // Mutates the items in place, so the change is visible both in the adapter and in the
        // later Gson serialization.
        orderGoodsListAdapter!!.dataList.forEach { goods ->
            if (goods.count == 0) {
                goods.count = 1
            }
        }
        orderGoodsListAdapter?.notifyDataSetChanged()
    }

    /**
     * Requests page 1 with up to 20 addresses for memberId and takes the first one as the default.
     * An empty result clears both the address text and the tag, so onNext will ask for an address.
     */
    private fun chooseAddress(memberId: Int) {
        val params: HashMap<String, String> = HashMap()
        params["OA"] = "1"
        params["pageNo"] = "1"
        params["pageSize"] = "20"
        params["memberId"] = memberId.toString()
        HttpCall.request(this, URLConstant.MANAGER_ADDRESS, params, object : GsonHttpCallback<CustomerAddressBean>() {
            override fun onSuccess(result: ResultHolder<CustomerAddressBean>) {
                val addressList = result.dataList
                // A null or empty dataList counts as "no address".
                if (addressList != null && addressList.size > 0) {
                    val address = addressList[0]
                    findViewById<EditText>(R.id.tv_address).setText(address.areaInfo + address.address)
                    findViewById<EditText>(R.id.tv_address).tag = address
                } else {
                    findViewById<EditText>(R.id.tv_address).setText("")
                    findViewById<EditText>(R.id.tv_address).tag = null
                }
            }

            override fun onFailure(msg: String, errorCode: Int) {
                // On failure the fields are left as they are. When called after a customer change,
                // they were already cleared, so the user must pick an address manually.
                toast("获取地址失败，请手动选择")
            }
        })
    }

    /*
 弹窗: 礼包*/


    fun showBagGoods(goodsBean: GoodsBean) {
        // Must be set before the views become visible. The shared mask animation listener from
        // animateEnd stays attached and fires again when this popup fades in, and isShow keeps it
        // from hiding the views.
        isShow = true
        findViewById<RelativeLayout>(R.id.rl_bag).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.maskView).visibility = View.VISIBLE
        //礼包
        if (goodsBean.bag) {
            findViewById<TextView>(R.id.tv_title_bag).setText("礼包详情")
            findViewById<LinearLayout>(R.id.ll_bag_info).visibility = View.VISIBLE
            // A null currency unit prints as nothing, e.g. 5 with no unit shows "余量:5".
            findViewById<TextView>(R.id.tv_numRremaining_bagInfo).text = String.format("余量:%d%s", goodsBean.numRremaining, if (goodsBean.currenctUnit == null) "" else goodsBean.currenctUnit)
            findViewById<TextView>(R.id.tv_expirationDate_bagInfo).text = String.format("截止:%s", goodsBean.expirationDate ?: "")
        } else {
            findViewById<LinearLayout>(R.id.ll_bag_info).visibility = View.GONE
        }
        //特价
        if (goodsBean.specialPrice) {
            findViewById<TextView>(R.id.tv_title_bag).setText("特价详情")
            findViewById<LinearLayout>(R.id.ll_special_info).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_specialPrice_info).text = String.format("特价：￥%.2f", goodsBean.goodsSpecialPrice)
            // An original price of exactly 0.0 hides the original-price line instead of showing
            // "原价：￥0.00".
            if (goodsBean.goodsOriginalPrice == 0.0) {
                findViewById<TextView>(R.id.tv_goodsPrice_info).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_goodsPrice_info).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_goodsPrice_info).text = String.format("原价：￥%.2f", goodsBean.goodsOriginalPrice)
            }
            findViewById<TextView>(R.id.tv_numRremaining_info).text = String.format("余量：%d%s", goodsBean.numRremaining, if (goodsBean.currenctUnit == null) "" else goodsBean.currenctUnit)
            findViewById<TextView>(R.id.tv_expirationDate_info).text = String.format("截止：%s", goodsBean.expirationDate ?: "")
        } else {
            findViewById<LinearLayout>(R.id.ll_special_info).visibility = View.GONE
        }

        // The popup and mask animate up to full scale and opacity. animateEnd shrinks them back to
        // 0, so these values must mirror each other.
        findViewById<RelativeLayout>(R.id.rl_bag).animate().scaleX(1f).scaleY(1f).alpha(1f).start()
        findViewById<RelativeLayout>(R.id.maskView).animate().alpha(1f).start()
        findViewById<RecyclerView>(R.id.recyclerView_bag).layoutManager = LinearLayoutManager(this)
        val mBagListAdapter = BagListAdapter()
        // A null gift list is replaced with an empty list, so the inner RecyclerView always gets a
        // non-null dataList.
        val list = goodsBean.giftGoodsList ?: ArrayList<GoodsBean>()
        mBagListAdapter.dataList = list
        findViewById<RecyclerView>(R.id.recyclerView_bag).adapter = mBagListAdapter
        // Registering handlers makes these views clickable, so taps on them are consumed here.
        findViewById<LinearLayout>(R.id.ll_bag_info).onClick {
            // ignore click
        }
        findViewById<LinearLayout>(R.id.ll_special_info).onClick {
            // ignore click
        }
        findViewById<TextView>(R.id.tv_title_bag).onClick {
            // ignore click
        }
        findViewById<TextView>(R.id.btn_ok).onClick {
            isShow = false
            animateEnd()
        }
        // Tapping the mask closes whichever popup is open. The same handler is registered again by
        // showCuxiaoInfo.
        findViewById<RelativeLayout>(R.id.maskView).onClick {
            isShow = false
            animateEnd()
        }
    }

    /**
     * 促销信息
     */
    fun showCuxiaoInfo(info: String? = null) {
        isShow = true
        findViewById<RelativeLayout>(R.id.rl_cuxiao).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.maskView).visibility = View.VISIBLE
        val customer = findViewById<EditText>(R.id.customName).tag as ChannelRelationBean?
        findViewById<TextView>(R.id.tv_cuxiao_content).text = Html.fromHtml(info ?: customer?.promotionPolicyStr ?: "")
        findViewById<RelativeLayout>(R.id.rl_cuxiao).animate().scaleX(1f).scaleY(1f).alpha(1f).start()
        findViewById<RelativeLayout>(R.id.maskView).animate().alpha(1f).start()
        findViewById<TextView>(R.id.btn_ok_cuxiao).onClick {
            isShow = false
            animateEnd()
        }
        findViewById<RelativeLayout>(R.id.maskView).onClick {
            isShow = false
            animateEnd()
        }
    }

    /**
     * Both popups are always animated closed, whichever one is open. Views are set to GONE only in
     * the mask's end callback, and only if no popup was reopened in the meantime (isShow still
     * false).
     */
    private fun animateEnd() {
        findViewById<RelativeLayout>(R.id.rl_bag).animate().scaleX(0f).scaleY(0f).alpha(0f).start()
        findViewById<RelativeLayout>(R.id.rl_cuxiao).animate().scaleX(0f).scaleY(0f).alpha(0f).start()
        // The listener is set on the mask view's animator, so it stays attached and also runs when
        // a popup's fade-in ends. This is why onAnimationEnd checks isShow.
        findViewById<RelativeLayout>(R.id.maskView).animate().alpha(0f).setListener(object : Animator.AnimatorListener {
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
        }).start()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While the mask is visible, any key closes the popups and is consumed. Otherwise the key
        // goes to the default handling, so Back only leaves the screen when no popup is open.
        return if (findViewById<RelativeLayout>(R.id.maskView).visibility == View.VISIBLE) {
            isShow = false
            animateEnd()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed sub-screens change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == CustomerChooseActivity.REQUEST_CODE) {
            // A new customer invalidates the old selection. The address is cleared and refetched,
            // and the goods are emptied, since the goods chooser received the previous customer.
            val customer = data?.getSerializableExtra("customer") as ChannelRelationBean
            findViewById<EditText>(R.id.customName).setText(customer.storeName)
            findViewById<EditText>(R.id.customName).tag = customer
            findViewById<EditText>(R.id.tv_address).setText("")
            findViewById<EditText>(R.id.tv_address).tag = null
            chooseAddress(customer.memberId)
            // Clearing the goods here means setTotal below hides the total area.
            orderGoodsListAdapter?.dataList?.clear()
            orderGoodsListAdapter?.notifyDataSetChanged()
            if (customer.havePromotionPolicy) {
                findViewById<TextView>(R.id.tv_tag_cuxiao).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_tag_cuxiao).visibility = View.GONE
            }
            setTotal()
        } else if (requestCode == GoodsChooseActivity.REQUEST_CODE) {
            // Returned goods are appended, not merged, so an item can appear twice if the chooser
            // returns it again.
            val goodsList = data?.getSerializableExtra("goodsList") as ArrayList<GoodsBean>
            if (goodsList.size > 0) {
                // position where the new goods start
                val insertStart = orderGoodsListAdapter?.dataList?.size ?: 0
                orderGoodsListAdapter?.dataList?.addAll(goodsList)
                orderGoodsListAdapter?.notifyItemRangeInserted(insertStart, goodsList.size)
                setTotal()
            }
        } else if (requestCode == CustomerAddressChooseActivity.REQUEST_CODE) {
            // A manually chosen address replaces the default one loaded by chooseAddress, in both
            // the text and the tag.
            val address = data?.getSerializableExtra("address") as CustomerAddressBean
            findViewById<EditText>(R.id.tv_address).setText(address.areaInfo + address.address)
            findViewById<EditText>(R.id.tv_address).tag = address
        } else if (requestCode == REQUESTCODE) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
