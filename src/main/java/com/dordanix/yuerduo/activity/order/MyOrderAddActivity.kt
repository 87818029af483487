/*
 * Builds a new order or edits an existing one. The user picks a customer, a delivery address and
 * goods, then the goods go as JSON to MyOrderDiscountAddActivity together with the address,
 * customer, priority and edit flag. The chosen customer and address are kept as the tags of
 * customName and tv_address, and the goods live in the adapter's dataList. Every selection path
 * reads or writes these, and setTotal recomputes the price bar after each change. Child screens
 * report back through onActivityResult by request code, and two detail overlays share maskView,
 * isShow and animateEnd.
 */
package com.dordanix.yuerduo.activity.order

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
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
import com.dordanix.yuerduo.bean.GoodsBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.extention.orFalse
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.SystemEnv
import com.dordanix.yuerduo.util.UIUtils
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_my_order_add.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class MyOrderAddActivity : BaseActivity() {

    /**
     * True while an overlay should stay open. animateEnd's end listener hides the views only when
     * this is false, so an overlay reopened before the fade ends stays visible.
     */
    var isShow = false
    private var orderGoodsListAdapter: MyOrderGoodsListAdapter? = null
    /**
     * Request code for MyOrderDiscountAddActivity. When that screen returns RESULT_OK, this
     * activity also returns RESULT_OK and finishes.
     */
    var REQUESTCODE = 10030
    /**
     * Priority code passed on by onNext: 3 for high, 2 for medium, 1 for normal. It starts at 1 to
     * match the "一般" label set in onCreate.
     */
    private var priorityType: Int = 1
    /**
     * Set to 1 or 2 by onSelectAccount and stays 0 until a choice is made.
     */
    private var accountType: Int = 0
    /**
     * Holds the customer passed in the intent. onCreate and filterGoodsForEdit read it; customers
     * picked later are held only in customName.tag.
     */
    var customer: CustomerBean? = null
    /**
     * Read from the intent. It locks the customer field and is forwarded to the next step.
     */
    var isEdit = false
    var isAdd = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order_add)
        findViewById<TextView>(R.id.topBar_title).text = "新增订单"
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).text = "添加商品"
        findViewById<LinearLayout>(R.id.total_price_area).visibility = View.GONE
        // The safe cast yields null when the extra is missing or has another type, and then both
        // pre-fill branches below are skipped.
        customer = intent.getSerializableExtra("user") as? ChannelRelationBean
        val goodlist = intent.getSerializableExtra("goodsList") as ArrayList<GoodsBean>?
        val address = intent.getSerializableExtra("address") as CustomerAddressBean?
        isEdit = intent.getBooleanExtra("isEdit", false)
        recyclerView.layoutManager = LinearLayoutManager(this)
        orderGoodsListAdapter = MyOrderGoodsListAdapter(this)
        recyclerView.adapter = orderGoodsListAdapter
        recyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .color(getResColor(this, R.color.white))
                .size(30)
                .build())
        customName.onClick { onSelectCustomer() }
        tv_address.onClick { onSelectAddress() }
        topBar_right_button.onClick { onSelectGoods() }
        tv_priority.text = "一般"
        tv_priority.onClick { onSelectPriority() }
        bt_next.onClick { onNext() }

        val layoutParams = rl_bag.layoutParams
        // Sizes the detail overlay to four fifths of the screen width and half its height. For
        // example, a 1080x1920 screen gives an 864x960 panel.
        layoutParams.width = UIUtils.getWidth(this) * 4 / 5
        layoutParams.height = UIUtils.getHeight(this) / 2
        tv_tag_cuxiao.visibility = View.GONE
        tv_tag_cuxiao.onClick { showCuxiaoInfo() }
        // isAdd starts true and is never changed here, so outside edit mode a customer passed in
        // always pre-fills the name and triggers the default address lookup. memberId!! throws if
        // it is null.
        if (isAdd && !isEdit) {
            customer?.let {
                customName.setText(it.storeName)
                customName.tag = it
                chooseAddress(it.memberId!!)
            }
        }
        // In edit mode the customer cannot be changed. The address comes from the intent or, if
        // absent, from a default lookup, and the passed goods are reloaded into the list.
        if (isEdit) {
            customer?.let {
                customName.setText(it.storeName)
                customName.tag = it
                customName.isEnabled = false
                if (address != null) {
                    tv_address.setText("${address.areaInfo}${address.address}")
                    tv_address.tag = address
                } else {
                    chooseAddress(customer!!.memberId!!)
                }
            }
            if (goodlist != null && goodlist.size > 0) {
                val ref = ArrayList<GoodsBean>()
                // Copies each order line's quantity, unit and price into the fields that the
                // adapter and setTotal read. goodsPrice fills both the store and special price, so
                // the total is the same whichever price flag the item carries.
                for (bean in goodlist) {
                    bean.count = bean.goodsNum
                    bean.currenctUnit = bean.currentUnit
                    bean.goodsStorePrice = bean.goodsPrice
                    bean.goodsSpecialPrice = bean.goodsPrice
                    ref.add(bean)
                }
                // This request sets the adapter's list again in its success callback, keeping only
                // goods still offered to this customer and in stock.
                filterGoodsForEdit(ref)
                orderGoodsListAdapter?.dataList = ref
                orderGoodsListAdapter?.notifyDataSetChanged()
                setTotal()
            }
        }
    }

    /**
     * Re-checks goods from the order being edited against the customer's current goods list from
     * URLConstant.CustomerGoods. Only matching goods that are not marked lack are kept.
     */
    private fun filterGoodsForEdit(goodList: ArrayList<GoodsBean>) {
        val login = SystemEnv.getLogin(this)
        var orderType = ""
        // orderType is "2" for a car sale and an empty string otherwise.
        if (intent.getBooleanExtra("isCarSale", false)) {
            orderType = "2"
        }
        var mtype = ""
        // Leaves memberType empty instead of sending "null" when the customer has none.
        if (customer?.memberType != null) {
            mtype = customer?.memberType.toString()
        }
        val params = mapOf(
                "memberId" to (customer?.memberId.toString()),
                "storeId" to login.storeId.toString(),
                "loginId" to login.memberId.toString(),
                "orderType" to orderType,
                "memberType" to mtype,
                "pagesize" to (-1).toString(),
                "pageno" to "1"
        )
        HttpCall.request(this, URLConstant.CustomerGoods, params, object : GsonDialogHttpCallback<GoodsBean>(this, "加载中...") {
            // Only the base handling runs here, so the adapter keeps the list that onCreate set.
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
            }

            override fun onSuccess(result: ResultHolder<GoodsBean>) {
                super.onSuccess(result)
                val goodsListTemp = result.dataList
                val ref = ArrayList<GoodsBean>()
                // Keeps an edited line only when some catalogue entry has the same goodsId and is
                // not lacking. For example, three lines where one is missing from the catalogue
                // and one is lacking leave one line.
                for (bean in goodList) {
                    if (goodsListTemp != null) {
                        //当列表里的商品能在请求后的商品列表中找到 && 并且 商品是在货的时候才显示
                        for (temp in goodsListTemp) {
                            if (temp.goodsId == bean.goodsId && !temp.lack) ref.add(bean)
                        }
                    }
                }
                orderGoodsListAdapter?.dataList = ref
                orderGoodsListAdapter?.notifyDataSetChanged()
                setTotal()

            }
        })
    }

    /**
     * Action sheet whose index maps to priorityType: 0 (高) gives 3, 1 (中) gives 2, 2 (一般) gives 1.
     * Cancelling leaves the label and code unchanged.
     */
    private fun onSelectPriority() {
        val valueList = arrayListOf("高", "中", "一般")
        val ss = valueList.toTypedArray()
        val style = AlertView.Style.ActionSheet
        val m = this
        val alert = AlertView("优先级", null, "取消", null, ss, m, style, object : OnItemClickListener {
            override fun onItemClick(obj: Any?, index: Int) {
                when (index) {
                    0 -> {
                        tv_priority.text = valueList[index]
                        priorityType = 3
                    }
                    1 -> {
                        tv_priority.text = valueList[index]
                        priorityType = 2
                    }
                    2 -> {
                        tv_priority.text = valueList[index]
                        priorityType = 1
                    }
                }
            }

        })
        alert.show()
    }

    /**
     * Action sheet that sets tv_account and accountType: index 0 gives 1 and index 1 gives 2.
     */
    private fun onSelectAccount() {
        val valueList = arrayListOf("个人账户", "客户账户")
        val ss = valueList.toTypedArray()
        val style = AlertView.Style.ActionSheet
        val m = this
        val alert = AlertView("下单账户", null, "取消", null, ss, m, style, object : OnItemClickListener {
            override fun onItemClick(obj: Any?, index: Int) {
                when (index) {
                    0 -> {
                        tv_account.text = valueList[index]
                        accountType = 1
                    }
                    1 -> {
                        tv_account.text = valueList[index]
                        accountType = 2
                    }
                }
            }
        })
        alert.show()
    }

    private fun onSelectCustomer() {
        // The chosen customer is handled in onActivityResult under
        // CustomerChooseActivity.REQUEST_CODE.
        startActivityForResult<CustomerChooseActivity>(CustomerChooseActivity.REQUEST_CODE)
    }

    /**
     * Requires a customer in customName.tag and passes its memberId as a string. The picked
     * address comes back through onActivityResult.
     */
    private fun onSelectAddress() {
        val customer = customName.tag as ChannelRelationBean?
        if (customer == null) {
            toast("请先选客户")
            return
        }
        val intent = Intent(this, CustomerAddressChooseActivity::class.java)
        intent.putExtra("customer", customer.memberId.toString())
        startActivityForResult(intent, CustomerAddressChooseActivity.REQUEST_CODE)

    }

    /**
     * Requires a customer and sends it with the current goods list. The goods returned are
     * appended, not substituted, in onActivityResult.
     */
    private fun onSelectGoods() {
        val customer = customName.tag as ChannelRelationBean?
        if (customer == null) {
            toast("请先选择客户")
            return
        }
        val intent = Intent(this, GoodsChooseActivity::class.java)
        intent.putExtra("customer", customer as Serializable)
        intent.putExtra("goodsList", orderGoodsListAdapter?.dataList as Serializable?)
        startActivityForResult(intent, GoodsChooseActivity.REQUEST_CODE)

    }


    /**
     * Validates in order: an address must be set, then the goods list must be non-empty. Zero
     * quantities are then raised to 1 before the list is serialized and the discount step starts.
     */
    private fun onNext() {
        val address = tv_address.tag as CustomerAddressBean?
        if (address == null) {
            toast("请先收货地址")
            return
        }
        val dataList = orderGoodsListAdapter!!.dataList!!
        if (dataList.isEmpty()) {
            toast("请选择商品")
            return
        }
        // Must run before Gson serializes the list, so that no line leaves this screen with
        // quantity 0.
        checkGoodsNum()
        var i = REQUESTCODE
        // hidePrice is taken from the first goods line only, and orFalse turns a missing value
        // into false.
        startActivityForResult<MyOrderDiscountAddActivity>(i,
                "goodsListJson" to Gson().toJson(orderGoodsListAdapter?.dataList),
                "address" to tv_address.tag,
                "customer" to customName.tag,
                "priorityType" to priorityType,
                "hidePrice" to (orderGoodsListAdapter?.dataList?.get(0)?.hidePrice).orFalse(),
                "isEdit" to isEdit)
    }

    /**
     * Removes the line by equality, notifies only that position and recomputes the total.
     */
    fun deleteCartGoods(goodsBean: GoodsBean) {

        val indexOf = orderGoodsListAdapter?.dataList?.indexOf(goodsBean)
        if (indexOf != -1) {
            orderGoodsListAdapter?.dataList?.removeAt(indexOf ?: 0)
            orderGoodsListAdapter?.notifyItemRemoved(indexOf ?: 0)
            setTotal()
        }
    }

    /**
     * Sums count times the special price for lines flagged specialPrice, otherwise count times the
     * store price. For example, 2 at special price 9.5 plus 3 at store price 4.0 gives ￥31.00.
     * totalNum is counted but not shown.
     */
    fun setTotal() {
        val dataList = orderGoodsListAdapter!!.dataList!!
        var totalPrice = 0.0
        var totalNum = 0

        dataList.forEach {
            totalPrice += if (it.specialPrice) {
                it.goodsSpecialPrice * it.count
            } else {
                it.goodsStorePrice * it.count
            }
            totalNum += it.count

        }
        tv_price_total.text = String.format("￥%.2f", totalPrice)
        // The first line's hidePrice decides visibility for the whole list. An empty list also
        // hides the price bar.
        if (dataList.isNotEmpty() && !dataList[0].hidePrice) {
            total_price_area.visibility = View.VISIBLE
        } else {
            total_price_area.visibility = View.GONE
        }
    }

    /**
     * Raises any quantity of 0 to 1 and refreshes the whole list. Other values, including
     * negatives, are left as they are.
     */
    fun checkGoodsNum() {
        val dataList = orderGoodsListAdapter!!.dataList!!
        for (bean in dataList) {
            if (bean.count == 0) {
                bean.count = 1
            }
        }
        orderGoodsListAdapter!!.notifyDataSetChanged()
    }

    /**
     * Fetches the first 20 addresses and takes the first one as the default. An empty result
     * clears the tag, so onNext will ask for an address. A failure clears it as well.
     */
    private fun chooseAddress(memberId: Int) {
        val params = HashMap<String, String>()
        params.put("OA", "1")
        params.put("pageNo", "1")
        params.put("pageSize", "20")
        params.put("memberId", memberId.toString())
        HttpCall.request(this, URLConstant.MANAGER_ADDRESS, params, object : GsonHttpCallback<CustomerAddressBean>() {
            override fun onFailure(msg: String, errorCode: Int) {
                tv_address.setText("")
                tv_address.tag = null
                toast("获取地址失败，请手动选择")
            }

            override fun onSuccess(result: ResultHolder<CustomerAddressBean>) {
                val addressList = result.dataList
                if (addressList != null && addressList.size > 0) {
                    val address = addressList[0]
                    tv_address.setText("${address.areaInfo}${address.address}")
                    tv_address.tag = address
                } else {
                    tv_address.setText("")
                    tv_address.tag = null
                }

            }
        })
    }

    /**
     * Fills the shared overlay for one goods line: the gift section when bag is set, the
     * special-price section when specialPrice is set. If both are set, the title ends as 特价详情
     * because it is written second.
     */
    fun showBagGoods(goodsBean: GoodsBean) {
        isShow = true
        rl_bag.visibility = View.VISIBLE
        maskView.visibility = View.VISIBLE
        if (goodsBean.bag) {
            tv_title_bag.setText("礼包详情")
            ll_bag_info.visibility = View.VISIBLE
            tv_numRremaining_bagInfo.setText(String.format("余量:%d%s", goodsBean.numRremaining, if (goodsBean.currenctUnit == null) "" else goodsBean.currenctUnit))
            tv_expirationDate_bagInfo.setText(String.format("截止:%s", goodsBean.expirationDate
                    ?: ""))
        } else {
            ll_bag_info.visibility = View.GONE
        }
        if (goodsBean.specialPrice) {
            tv_title_bag.setText("特价详情")


            ll_special_info.visibility = View.VISIBLE
            tv_specialPrice_info.setText(String.format("特价：￥%.2f", goodsBean.goodsSpecialPrice))
            // The original price row is hidden only when the store price is exactly 0.
            if (goodsBean.goodsStorePrice == 0.00) {
                tv_goodsPrice_info.visibility = View.GONE
            } else {
                tv_goodsPrice_info.visibility = View.VISIBLE
                tv_goodsPrice_info.setText(String.format("原价：￥%.2f", goodsBean.goodsStorePrice))
            }
            tv_numRremaining_info.setText(String.format("余量：%d%s", goodsBean.numRremaining, if (goodsBean.currenctUnit == null) "" else goodsBean.currenctUnit))
            tv_expirationDate_info.setText(String.format("截止：%s", goodsBean.expirationDate
                    ?: ""))
        } else {
            ll_special_info.visibility = View.GONE
        }
        // Animates scale and alpha back to 1 from the zero values animateEnd leaves after a close.
        rl_bag.animate().scaleX(1f).scaleY(1f).alpha(1f).start()
        maskView.animate().alpha(1f).start()
        recyclerView_bag.layoutManager = LinearLayoutManager(this)
        val mBagListAdapter = BagListAdapter()
        // A line without gift goods shows an empty list.
        mBagListAdapter.dataList = goodsBean.giftGoodsList ?: ArrayList()
        recyclerView_bag.adapter = mBagListAdapter

        ll_bag_info.onClick { }
        ll_special_info.onClick { }
        tv_title_bag.onClick {  }
        // The OK button and a tap on the mask both close the overlay the same way.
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
     * Shows the given text, or else the selected customer's promotionPolicyStr, rendered as HTML.
     * It shows nothing when neither is present.
     */
    fun showCuxiaoInfo(info: String?=null) {
        isShow = true
        rl_cuxiao.visibility = View.VISIBLE
        maskView.visibility = View.VISIBLE
        val customer = customName.tag as ChannelRelationBean?
        tv_cuxiao_content.setText(Html.fromHtml(info?:customer?.promotionPolicyStr?:""))
        rl_cuxiao.animate().scaleX(1f).scaleY(1f).alpha(1f).start()
        maskView.animate().alpha(1f).start()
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
     * Shrinks and fades both panels and the mask together. The views become GONE only when the
     * mask animation ends and no overlay has been reopened.
     */
    private fun animateEnd() {
        rl_bag.animate().scaleX(0f).scaleY(0f).alpha(0f).start()
        rl_cuxiao.animate().scaleX(0f).scaleY(0f).alpha(0f).start()
        // A ViewPropertyAnimator listener persists for later animations on maskView, so it also
        // fires after fade-ins. There isShow is true and nothing is hidden.
        maskView.animate().alpha(0f).setListener(object : Animator.AnimatorListener {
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
     * While the mask is visible, any key closes the overlay and is consumed, so Back dismisses the
     * overlay instead of the screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (maskView.visibility == View.VISIBLE) {
            isShow = false
            animateEnd()
            true
        } else
            super.onKeyDown(keyCode, event)
    }

    /**
     * Only RESULT_OK results are handled. Cancelled child screens change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CustomerChooseActivity.REQUEST_CODE) {
                // A new customer triggers a fresh default-address lookup and empties the goods
                // list.
                val customer = data?.getSerializableExtra("customer") as ChannelRelationBean
                customName.setText(customer.storeName)
                customName.tag = customer
                chooseAddress(customer.memberId)
                orderGoodsListAdapter?.dataList?.clear()
                orderGoodsListAdapter?.notifyDataSetChanged()
                // The promotion tag is shown only for customers with a promotion policy.
                tv_tag_cuxiao.visibility = if (customer.havePromotionPolicy) View.VISIBLE else View.GONE
                setTotal()
            } else if (requestCode == GoodsChooseActivity.REQUEST_CODE) {
                val goodsList = data?.getSerializableExtra("goodsList") as ArrayList<GoodsBean>
                if (goodsList.size > 0) {
                    orderGoodsListAdapter?.dataList?.addAll(goodsList)
                    // Notifies only the appended range. For example, 2 existing lines plus 3
                    // returned lines give start position 2 and count 3.
                    orderGoodsListAdapter?.notifyItemRangeInserted((orderGoodsListAdapter?.dataList?.size ?: 0) - goodsList.size, goodsList.size)
                    setTotal()
                }
            } else if (requestCode == CustomerAddressChooseActivity.REQUEST_CODE) {
                val address = data?.getSerializableExtra("address") as CustomerAddressBean
                tv_address.setText("${address.areaInfo}${address.address}")
                tv_address.tag = address
            } else if (requestCode == REQUESTCODE) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }


}
