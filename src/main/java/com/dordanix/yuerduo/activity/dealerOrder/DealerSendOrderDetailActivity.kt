/*
 * Shows the details of one outbound invoice: the copy passed in the intent under "data" is drawn
 * at once, then fetched again from the server by id and drawn a second time. onCreate, getDetail
 * and cancelOrder all share orderBean. initView fills the header fields and rebuilds the goods and
 * gift rows from orderBean. The two buttons post an operation type for the same id, and on success
 * the activity returns RESULT_OK and closes.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.GoodsBean
import com.dordanix.yuerduo.bean.StorageOutboundInvoiceBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.bindPhoneCall
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.norbsoft.typefacehelper.TypefaceHelper
import kotlinx.android.synthetic.main.activity_dealer_send_order_detail.*
import kotlinx.android.synthetic.main.layout_item_my_order_detail_gift.view.*
import kotlinx.android.synthetic.main.layout_item_my_order_detail_goods.view.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class DealerSendOrderDetailActivity : BaseActivity() {

    /**
     * Holds the intent copy at first and is replaced by the server response; both requests read
     * its id from here.
     */
    private lateinit var orderBean: StorageOutboundInvoiceBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dealer_send_order_detail)
        // The cast throws if the extra is missing, because a null cannot be cast to this non-null
        // type.
        orderBean = intent.getSerializableExtra("data") as StorageOutboundInvoiceBean
        (findViewById<TextView>(R.id.topBar_title)).text = "发货单详情"
        // Drawing before the request starts means the screen shows the passed data while the
        // loading dialog is up; initView runs again on success.
        initView()
        getDetail()
    }

    private fun getDetail() {
        // A null id is sent as an empty string instead of leaving the key out.
        val param = mapOf("id" to (orderBean.id ?: ""))
        HttpCall.request(this, URLConstant.GET_DEAlER_OUTBOUND_INVOICE, param, object : GsonDialogHttpCallback<StorageOutboundInvoiceBean>(this,"正在查询"){
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<StorageOutboundInvoiceBean>) {
                super.onSuccess(result)
                // A null data field would make this cast throw inside the callback.
                orderBean = result.data as StorageOutboundInvoiceBean
                initView()
            }
        })
    }

    private fun initView() {
        val bean = orderBean
        // initView runs twice, and setting a listener again replaces the earlier one rather than
        // adding a second.
        cancel_order.onClick {
            cancelOrder("2")
        }
        to_sign_order.onClick {
            cancelOrder("1")
        }
        tv_name.text = bean.deliveryPerson
        tv_phone.text = bean.deliveryPersonPhone
        tv_state.text = bean.stateName(bean.state)
        tv_address.text = bean.storageName
        tv_send_way.text = bean.sendWay(bean.deliveryType)
        // The time is set only when it contains a dash, so any other value keeps the text the
        // layout already has.
        if (bean.addTimeStr?.contains("-") == true) {
            tv_order_time.text = bean.addTimeStr
        }
        // The two buttons are shown only for state 1 and hidden for any other state.
        if (bean.state == 1) {
            cancel_order.visibility = View.VISIBLE
            to_sign_order.visibility = View.VISIBLE
        } else {
            cancel_order.visibility = View.GONE
            to_sign_order.visibility = View.GONE
        }
        tv_orderSn.text = bean.ladingBillCode
        tv_phone.bindPhoneCall()
        // The shipper section is hidden on every render of this screen.
        layout_shipper.visibility = View.GONE
        if(!bean.memo.isNullOrBlank()) {
            layout_memo.visibility = View.VISIBLE
            tv_memo.text = bean.memo
        }
        if ((bean.goodsList ?: emptyList()).isNotEmpty()) {
            layout_goods_content.visibility = View.VISIBLE
            showGoodsList(bean.goodsList ?: emptyList())
        } else {
            layout_goods_content.visibility = View.GONE
        }
        // For example, a totalAmount of 12.5 is shown as "￥12.50".
        tv_total_amount.text = "￥%.2f".format(bean.totalAmount)
        tv_total_num.text = "${bean.totalNum}"
    }

    private fun showGoodsList(list: List<GoodsBean>) {
        val inflater = LayoutInflater.from(this)
        // Clearing first keeps rows from doubling when the second render after the fetch rebuilds
        // the list.
        layout_goods_item.removeAllViews()
        for (bean in list) {
            val goodsView = inflater.inflate(R.layout.layout_item_my_order_detail_goods, layout_goods_item, false)
            TypefaceHelper.typeface(goodsView)
            goodsView.tv_goods_name.text = bean.goodsName
            goodsView.layout_info.visibility = View.VISIBLE
            goodsView.tv_amount.text = "单价：￥%.2f".format(bean.goodsPrice)
            // With 2 packing units of "box" and 3 base units of "pcs" this reads "×2box×3pcs"; a
            // null unit name is left out.
            goodsView.tv_count.text = "×%d%s".format(bean.packingUnitGoodsNum, bean.packingUnit ?: "") + "×%d%s".format(bean.baseUnitGoodsNum, bean.baseUnit ?: "")
            // The special-price tag is suppressed when the item is also special storage, which
            // shows tv_laohuo instead.
            if (bean.specialPrice && !bean.specialStorage) {
                goodsView.tv_specialPrice.visibility = View.VISIBLE
            }
            if (bean.specialStorage) {
                goodsView.tv_laohuo.visibility = View.VISIBLE
            }
            if (bean.havePromotionPolicy) {
                goodsView.tv_cuxiao.visibility = View.VISIBLE
            }
            // Gift rows are built only when the bag flag is set and the gift list is non-empty.
            if (bean.bag && bean.giftGoodsList?.isNotEmpty() == true) {
                goodsView.tv_bag.visibility = View.VISIBLE
                bean.giftGoodsList?.forEach {
                    val giftView = inflater.inflate(R.layout.layout_item_my_order_detail_gift, null, false)
                    giftView.tv_name.text = it.goodsName
                    // For example, 4 gifts with goodsCompany "pcs" read "×4pcs".
                    giftView.tv_number.text = "×%d%s".format(it.goodsNum, it.goodsCompany ?: "")
                    if (it.specialStorage) {
                        giftView.tv_laohuo2.visibility = View.VISIBLE
                    } else {
                        giftView.tv_laohuo2.visibility = View.GONE
                    }
                    goodsView.layout_gift_content.addView(giftView)
                }
            }
            layout_goods_item.addView(goodsView)
        }
    }

    /** Submits the order operation: "2" cancels the order, "1" signs for it. */
    fun cancelOrder(type: String){
        val param = mapOf("id" to (orderBean.id ?: ""), "operationType" to type)
        // A failure only shows the message and leaves the screen open with its buttons.
        HttpCall.request(this, URLConstant.SEND_ORDER_CANCEL_COMMIT, param, object : GsonDialogHttpCallback<BaseBean>(this,"正在操作"){
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("操作成功")
                // The result code tells the starting activity that the operation went through
                // before this screen closes.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

}
