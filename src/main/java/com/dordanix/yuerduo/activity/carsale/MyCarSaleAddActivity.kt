/*
 * Builds a new car-sale order: the user picks a customer, a delivery address (auto-filled from the
 * customer's first address), a priority and goods, then hands everything to
 * MyCarSaleDiscountAddActivity. The chosen customer and address live as view tags on customName
 * and tv_address, and the goods live in the adapter's dataList; onNext reads all three. Chooser
 * screens report back through onActivityResult, which updates the tags or the list and recomputes
 * the total with setTotal. The bag/special panel and the promotion panel share maskView and the
 * isShow flag, and animateEnd hides them only if isShow is still false when the fade ends.
 */
package com.dordanix.yuerduo.activity.carsale

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.activity.goods.BagListAdapter
import com.dordanix.yuerduo.activity.goods.GoodsChooseActivity
import com.dordanix.yuerduo.activity.order.address.CustomerAddressChooseActivity
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.CustomerAddressBean
import com.dordanix.yuerduo.bean.GoodsBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.extention.orFalse
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.UIUtils
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import kotlinx.android.synthetic.main.activity_my_car_sale_add.*
import org.jetbrains.anko.sdk15.listeners.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class MyCarSaleAddActivity : BaseActivity() {


    /**
     * Starts at 1 to match the default "一般" label set in onCreate; onSelectPriority stores 3, 2 or
     * 1 for 高, 中 or 一般.
     */
    private var priorityType: Int = 1
    /**
     * Starts at 0, and only onSelectAccount changes it: to 1 for 个人账户 or 2 for 客户账户.
     */
    private var accountType: Int = 0

    /**
     * Request code for the discount screen; a RESULT_OK returned on it makes this activity finish
     * with RESULT_OK as well.
     */
    var REQUESTCODE = 10030

    /**
     * Its dataList is the only store of the order's goods; adding, deleting, totals and onNext all
     * work on it.
     */
    private var orderGoodsListAdapter: MyCarSaleGoodsListAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_car_sale_add)
        topBar_title.text = "新增车销单"
        topBar_right_button.visibility = View.VISIBLE
        topBar_right_button.text = "添加商品"
        total_price_area.visibility = View.GONE
        (intent.getSerializableExtra("user") as ChannelRelationBean?)?.let { customName.setText(it.storeName); customName.tag = it; chooseAddress(it.memberId) }
        customName.onClick {
            onSelectCustomer()
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        orderGoodsListAdapter = MyCarSaleGoodsListAdapter(this)
        recyclerView.adapter = orderGoodsListAdapter
        recyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .color(getResColor(this, R.color.white))
                .size(30).build())
        customName.onClick {
            onSelectCustomer()
        }
        tv_address.onClick {
            onSelectAddress()
        }
        topBar_right_button.onClick {
            onSelectGoods()
        }
        tv_priority.text = "一般"
        tv_priority.onClick {
            onSelectPriority()
        }
        bt_next.onClick {
            onNext()
        }
        // Sizes the bag panel to 4/5 of the screen width and half the height, e.g. 864 by 960 on a
        // 1080 by 1920 screen.
        val layoutParams = rl_bag.layoutParams
        layoutParams.width = UIUtils.getWidth(this) * 4 / 5
        layoutParams.height = UIUtils.getHeight(this) / 2
        tv_tag_cuxiao.visibility = View.GONE
        tv_tag_cuxiao.onClick {
            showCuxiaoInfo()
        }
    }

    private fun onSelectPriority() {
        val valueList = arrayListOf("高", "中", "一般")

        AlertView("优先级", null, "取消",
                null,
                valueList.toTypedArray(), this@MyCarSaleAddActivity, AlertView.Style.ActionSheet, object : OnItemClickListener {
            override fun onItemClick(o: Any?, position: Int) {
                // Maps the list index to a priority number: index 0 (高) gives 3, 1 (中) gives 2 and
                // 2 (一般) gives 1. Any other position changes nothing.
                when (position) {
                    0 -> {
                        tv_priority.text = valueList[position]
                        priorityType = 3
                    }
                    1 -> {
                        tv_priority.text = valueList[position]
                        priorityType = 2
                    }
                    2 -> {
                        tv_priority.text = valueList[position]
                        priorityType = 1
                    }
                    else -> {

                    }
                }
            }
        }).show()
    }

    private fun onSelectAccount() {
        val valueList = arrayListOf("个人账户", "客户账户")

        AlertView("下单账户", null, "取消",
                null,
                valueList.toTypedArray(), this@MyCarSaleAddActivity, AlertView.Style.ActionSheet, object : OnItemClickListener {
            override fun onItemClick(o: Any?, position: Int) {
                when (position) {
                    0 -> {
                        tv_account.text = valueList[position]
                        accountType = 1
                    }
                    1 -> {
                        tv_account.text = valueList[position]
                        accountType = 2
                    }
                    else -> {

                    }
                }
            }
        }).show()
    }

    private fun onSelectCustomer() {
        startActivityForResult<CarSaleCustomerChooseActivity>(CarSaleCustomerChooseActivity.REQUEST_CODE)
    }

    private fun onSelectAddress() {
        // The tag is set either from the launch intent or from the customer chooser's result;
        // without it there are no addresses to list.
        val customer = customName.tag as ChannelRelationBean?
        if (customer == null) {
            toast("请先选客户")
            return
        }
        val intent = Intent(this, CustomerAddressChooseActivity::class.java)
        // Only the memberId is sent, as a string, whereas onSelectGoods sends the whole customer
        // bean.
        intent.putExtra("customer", customer.memberId.toString())
        startActivityForResult(intent, CustomerAddressChooseActivity.REQUEST_CODE)
    }

    private fun onSelectGoods() {
        val customer = customName.tag as ChannelRelationBean?
        if (customer == null) {
            toast("请先选择客户")
            return
        }
        val intent = Intent(this, GoodsChooseActivity::class.java)
        intent.putExtra("customer", customer)
        intent.putExtra("isCarSale", true)
        // The current list is passed so the chooser can see what is already in the order; the
        // goods it returns are appended in onActivityResult.
        intent.putExtra("goodsList", orderGoodsListAdapter?.dataList)
        startActivityForResult(intent, GoodsChooseActivity.REQUEST_CODE)
    }

    private fun onNext() {
        if (customName.tag as ChannelRelationBean? == null) {
            toast("请先选择客户")
            return
        }
        if (tv_address.tag as CustomerAddressBean? == null) {
            toast("请先收货地址")
            return
        }
        // dataList is dereferenced with !!, which relies on the adapter created in onCreate.
        if (orderGoodsListAdapter?.dataList!!.isEmpty()) {
            toast("请选择商品")
            return
        }
        // Runs before serialising, so any item still at count 0 is sent with count 1.
        checkGoodsNum()
        // hidePrice is taken from the first item only; the emptiness check above makes get(0) safe
        // to reach, and orFalse turns a null into false.
        startActivityForResult<MyCarSaleDiscountAddActivity>(REQUESTCODE,
                "goodsListJson" to Gson().toJson(orderGoodsListAdapter?.dataList),
                "address" to tv_address.tag,
                "customer" to customName.tag,
                "priorityType" to priorityType,
                "hidePrice" to (orderGoodsListAdapter?.dataList?.get(0)?.hidePrice.orFalse()))
    }

    fun deleteCartGoods(goodsBean: GoodsBean) {
        // indexOf finds the first element equal to goodsBean and returns -1 when it is absent, so
        // nothing is removed in that case.
        val indexOf = orderGoodsListAdapter?.dataList?.indexOf(goodsBean)
        if (indexOf != -1) {
            orderGoodsListAdapter?.dataList?.removeAt(indexOf ?: 0)
            // Only the removed row is notified, then the totals are recomputed from what remains.
            orderGoodsListAdapter?.notifyItemRemoved(indexOf ?: 0)
            setTotal()
        }
    }

    /**
     * Sums the special price times count for special-price items and the store price times count
     * for the rest. For example, 5.0 × 2 plus 3.5 × 1 shows "￥13.50".
     */
    fun setTotal() {
        var totalPrice = 0.0
        var totalNum = 0
        (orderGoodsListAdapter!!.dataList).forEach {
            totalPrice += if (it.specialPrice) (it.goodsSpecialPrice * it.count)
            else (it.goodsStorePrice * it.count)
            totalNum += it.count
        }
        findViewById<TextView>(R.id.tv_price_total).text = String.format("￥%.2f", totalPrice)
        // The total area is shown only when the list is non-empty and its first item does not hide
        // prices; an empty list hides it.
        if (orderGoodsListAdapter!!.dataList.orEmpty().isNotEmpty() && !orderGoodsListAdapter!!.dataList[0].hidePrice)
            total_price_area.visibility = View.VISIBLE
        else
            total_price_area.visibility = View.GONE
    }


    /**
     * Raises any count of 0 to 1, then refreshes every row because any item may have changed.
     */
    fun checkGoodsNum() {
        (orderGoodsListAdapter!!.dataList).forEach {
            if (it.count == 0) {
                it.count = 1
            }
        }
        orderGoodsListAdapter?.notifyDataSetChanged()
    }


    /**
     * Asks for page 1 of up to 20 addresses of this member, and the first one returned becomes the
     * selected address.
     */
    private fun chooseAddress(memberId: Int) {

        val params = HashMap<String, String>()
        params["OA"] = "1"
        params["pageNo"] = "1"
        params["pageSize"] = "20"
        params["memberId"] = "$memberId"

        HttpCall.request(this, URLConstant.MANAGER_ADDRESS, params, object : GsonHttpCallback<CustomerAddressBean>() {
            override fun onFailure(msg: String, errorCode: Int) {
                // A failed request clears both the text and the tag, so onNext blocks until an
                // address is picked by hand.
                tv_address.setText("")
                tv_address.tag = null
                toast("获取地址失败，请手动选择")
            }

            override fun onSuccess(result: ResultHolder<CustomerAddressBean>) {

                val addressList = result.dataList
                if (addressList?.isNotEmpty() == true) {
                    val address = addressList[0]
                    tv_address.setText(address.areaInfo + address.address)
                    tv_address.tag = address
                } else {
                    // An empty result clears the address in the same way as a failed request.
                    tv_address.setText("")
                    tv_address.tag = null
                }
            }


        })
    }

    /**
     * True while an overlay is meant to be open. animateEnd's end callback checks it, so a panel
     * reopened during a fade-out is not hidden when that fade finishes.
     */
    var isShow = false

    /**
     * Opens the detail panel over maskView. Bag info and special-price info are filled
     * independently, so an item that is both shows both sections under the title 特价详情, because the
     * special branch runs second.
     */
    fun showBagGoods(goodsBean: GoodsBean) {
        isShow = true
        rl_bag.visibility = View.VISIBLE
        maskView.visibility = View.VISIBLE
        if (goodsBean.bag) {
            tv_title_bag.text = "礼包详情"
            ll_bag_info.visibility = View.VISIBLE
            tv_numRremaining_bagInfo.text = String.format("余量:%d%s", goodsBean.numRremaining, if (goodsBean.currenctUnit == null) "" else goodsBean.currenctUnit)
            tv_expirationDate_bagInfo.text = String.format("截止:%s", goodsBean.expirationDate ?: "")
        } else {
            ll_bag_info.visibility = View.GONE
        }
        if (goodsBean.specialPrice) {
            tv_title_bag.text = "特价详情"
            ll_special_info.visibility = View.VISIBLE
            tv_specialPrice_info.text = String.format("特价：￥%.2f", goodsBean.goodsSpecialPrice)
            // An original price of 0.0 hides the original-price row instead of showing ￥0.00.
            if (goodsBean.goodsOriginalPrice == 0.0) {
                tv_goodsPrice_info.visibility = View.GONE
            } else {
                tv_goodsPrice_info.visibility = View.VISIBLE
                tv_goodsPrice_info.text = String.format("原价：￥%.2f", goodsBean.goodsOriginalPrice)
            }
            tv_numRremaining_info.text = String.format("余量：%d%s", goodsBean.numRremaining, if (goodsBean.currenctUnit == null) "" else goodsBean.currenctUnit)
            tv_expirationDate_info.text = String.format("截止：%s", goodsBean.expirationDate ?: "")
        } else {
            ll_special_info.visibility = View.GONE
        }
        // Grows the panel to full scale and opacity; animateEnd shrinks it back to 0.
        rl_bag.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).start()
        maskView.animate().alpha(1.0f).start()

        recyclerView_bag.layoutManager = LinearLayoutManager(this)
        val bagListAdapter = BagListAdapter().apply {
            dataList = goodsBean.giftGoodsList ?: arrayListOf()
        }
        recyclerView_bag.adapter = bagListAdapter
        // Empty listeners make these views clickable, so taps on them are consumed rather than
        // passed to the views behind the panel.
        ll_bag_info.onClick { }
        ll_special_info.onClick { }
        tv_title_bag.onClick { }
        // Both the OK button and a tap on the mask close the panel the same way.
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
     * The text comes from info if it is given, otherwise from the current customer's
     * promotionPolicyStr, otherwise it is empty. It is rendered as HTML.
     */
    fun showCuxiaoInfo(info: String? = null) {
        isShow = true
        rl_cuxiao.visibility = View.VISIBLE
        maskView.visibility = View.VISIBLE
        val customer = customName.tag as ChannelRelationBean?
        tv_cuxiao_content.text = Html.fromHtml(info ?: customer?.promotionPolicyStr ?: "")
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
     * Shrinks both panels whichever one is open. Setting them to GONE waits for the mask fade to
     * end and happens only if isShow is still false.
     */
    private fun animateEnd() {
        rl_bag.animate().scaleX(0.0f).scaleY(0.0f).alpha(0.0f).start()
        rl_cuxiao.animate().scaleX(0.0f).scaleY(0.0f).alpha(0.0f).start()
        // The listener stays attached to maskView's animator, so later fade-ins also run
        // onAnimationEnd; there isShow is true, which keeps the overlay visible.
        maskView.animate().alpha(0.0f).setListener(object : Animator.AnimatorListener {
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
     * While the mask is visible, any key closes the overlay and is consumed. Otherwise the default
     * handling runs, such as back finishing the screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (maskView.visibility == View.VISIBLE) {
            isShow = false
            animateEnd()
        } else {
            return super.onKeyDown(keyCode, event)
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // Results other than RESULT_OK are ignored, so cancelling a chooser leaves the current
        // state unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CarSaleCustomerChooseActivity.REQUEST_CODE) {
                val customer = data?.getSerializableExtra("customer") as ChannelRelationBean
                customName.setText(customer.storeName)
                customName.tag = customer
                //选择了客户之后，自动选择地址
                chooseAddress(customer.memberId)
                // Changing the customer clears the goods list, dropping goods that were chosen
                // with the previous customer.
                orderGoodsListAdapter?.dataList?.clear()
                orderGoodsListAdapter?.notifyDataSetChanged()

                // The promotion tag follows the chosen customer; it starts hidden in onCreate.
                if (customer.havePromotionPolicy)
                    tv_tag_cuxiao.visibility = View.VISIBLE
                else
                    tv_tag_cuxiao.visibility = View.GONE
                // With the list now empty, setTotal shows ￥0.00 and hides the total area.
                setTotal()
            } else if (requestCode == GoodsChooseActivity.REQUEST_CODE) {
                // Returned goods are appended without merging duplicates. For example, with 3
                // items already listed and 2 returned, rows 3 and 4 are notified as inserted.
                val goodsList = data?.getSerializableExtra("goodsList") as ArrayList<GoodsBean>
                if (goodsList.size > 0) {
                    // new items start at the old end of the list
                    val insertStart = orderGoodsListAdapter?.dataList?.size ?: 0
                    (orderGoodsListAdapter?.dataList)?.addAll(goodsList)
                    orderGoodsListAdapter?.apply {
                        notifyItemRangeInserted(insertStart, goodsList.size)
                    }
                    setTotal()
                }
            } else if (requestCode == CustomerAddressChooseActivity.REQUEST_CODE) {
                // A manually chosen address replaces the one auto-filled by chooseAddress.
                val address = data?.getSerializableExtra("address") as CustomerAddressBean
                tv_address.setText(address.areaInfo + address.address)
                tv_address.tag = address
            } else if (requestCode == REQUESTCODE) {
                // The discount screen completed the order, so this screen reports success and
                // closes.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
