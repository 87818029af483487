/*
 * Shows the detail of one return-goods bill and lets a salesperson cancel it. onCreate takes the
 * bill from the intent and finishes when it has no id. Otherwise it starts two independent
 * requests, one for the bill detail and one for the staff role. The detail response sets dataBean
 * and calls init, which fills the header, state label and goods rows, and wires the cancel button
 * to cancel. The role can arrive before or after init: init shows the cancel button only when
 * isDriver is false, and getRole hides it for drivers, so in either order a driver ends without
 * it.
 */
package com.dordanix.yuerduo.activity.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.DeliveryReturnGoodsBean
import com.dordanix.yuerduo.bean.StaffRoleBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.bindPhoneCall
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder

import kotlinx.android.synthetic.main.activity_return_goods_detail.*
import org.jetbrains.anko.collections.forEachReversed
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class DeliveryReturnGoodsDetailActivity : BaseActivity() {

    //bean
    var dataBean: DeliveryReturnGoodsBean? = null

    //货物
    var goodsView: View? = null

    var needRefresh = true//是否需要刷新

    var isDriver: Boolean = false//判断是否是司机

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_return_goods_detail)
        // The safe cast yields null when the extra is absent or of another type, and then the id
        // check below closes the screen.
        val bean: DeliveryReturnGoodsBean? = intent.getSerializableExtra("bean") as? DeliveryReturnGoodsBean
        findViewById<TextView>(R.id.topBar_title).text = "退货单详情"
        if (bean?.id == null) {
            finish()
        } else {
            getDataDetail(bean)
        }
        // Runs in both branches, even right after finish.
        getRole()

        findViewById<ImageButton>(R.id.topBar_back).setOnClickListener {
            // Every back path finishes, and the caller gets RESULT_OK only while needRefresh is
            // true.
            if (needRefresh) {
                setResult(RESULT_OK)
                finish()
            } else {
                finish()
            }
        }
    }

    /**
     * 获取司机或者业务员的角色，isDelivery为true时为司机
     */
    fun getRole() {
        HttpCall.request(this, URLConstant.QUERY_STAFF_INFO, null, object : GsonHttpCallback<StaffRoleBean>() {
            // Failures are ignored, so isDriver stays false and a non-driver is assumed.
            override fun onFailure(msg: String, errorCode: Int) {

            }

            override fun onSuccess(result: ResultHolder<StaffRoleBean>) {
                result.data?.let {
                    isDriver = it.isDelivery
                    if (isDriver) {
                        //如果是司机，则取消按钮隐藏
                        btn_cancel.visibility = View.GONE
                    }
                }
            }
        })
    }

    private fun getDataDetail(bean: DeliveryReturnGoodsBean?) {
        // The bean is non-null here because onCreate only calls this after checking its id, and
        // the id is sent as a string.
        val params = mapOf<String, Any>("id" to bean?.id.toString())
        HttpCall.request(this, URLConstant.RETURN_GOODS_GET_DETAIL, params, object : GsonDialogHttpCallback<DeliveryReturnGoodsBean>(this, "") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<DeliveryReturnGoodsBean>) {
                super.onSuccess(result)
                // With null data the screen stays empty, since init is never reached.
                if (result.data != null) {
                    dataBean = result.data
                    init()
                }

            }
        })

    }

    override fun onBackPressed() {
        if (needRefresh) {
            setResult(RESULT_OK)
            finish()
        } else {
            finish()
        }
    }

    private fun init() {
        tv_ChannelName.text = dataBean?.returnPersonName
        tv_address.visibility = View.GONE
        // Cancel is offered only on ordinary bills, where redFlushingType is 0, that have reached
        // state 2 and are seen by a non-driver.
        if (dataBean?.redFlushingType == 0) {
            if (dataBean?.billState == 2 && !isDriver) {
                btn_cancel.visibility = View.VISIBLE
            }
        }
        // billState maps as follows: 1 is returning, 2 is done, 3 is awaiting review, 4 is
        // rejected and 5 is cancelled by the user. Any other value leaves the label as the layout
        // set it.
        if (dataBean?.billState == 1) {
            tv_state.text = "退货中"
        } else if (dataBean?.billState == 2) {
            // 退货单显示已退货,冲红单显示已冲红
            if (dataBean?.returnType == 2) {
                // For state 2, the return types 1, 2, 3 and 99 all choose "returned" or
                // "red-flushed" by redFlushingType. For example, returnType 3 with redFlushingType
                // 1 gives "已冲红".
                tv_state.text = if (dataBean?.redFlushingType == 0) "已退货" else "已冲红"
            } else if (dataBean?.returnType == 1) {
                tv_state.text = if (dataBean?.redFlushingType == 0) "已退货" else "已冲红"
            } else if (dataBean?.returnType == 3) {
                tv_state.text = if (dataBean?.redFlushingType == 0) "已退货" else "已冲红"
            } else if (dataBean?.returnType == 99) {
                tv_state.text = if (dataBean?.redFlushingType == 0) "已退货" else "已冲红"
            }
            // This check runs after the chain above, so return types 101 and 102 are labelled as a
            // red-flush bill.
            if (dataBean?.returnType == 101) {
                tv_state.text = "冲红单"
            } else if (dataBean?.returnType == 102) {
                tv_state.text = "冲红单"
            }
        } else if (dataBean?.billState == 3) {
            tv_state.text = "待审核"
        } else if (dataBean?.billState == 4) {
            tv_state.text = "驳回"
        } else if (dataBean?.billState == 5) {
            tv_state.text = "主动取消"
        }

        tv_telphone.text = dataBean?.returnPersonPhone
        //绑定打电话
        bindPhoneCall(tv_telphone)
        tv_orderSn.text = dataBean?.billCode
        tv_orderTime.text = dataBean?.addtimeStr
        linearlayout_return_goods_storage.visibility = View.GONE
        layout_delivery_freight.visibility = View.GONE
        layout_memo.visibility = View.GONE
        layout_shipper.visibility = View.GONE

        val inflater = LayoutInflater.from(this@DeliveryReturnGoodsDetailActivity)

        // Children are iterated last to first and each row is appended in that order. Rows are
        // never cleared, so calling init a second time would add duplicates. goodsView is
        // overwritten on each pass.
        dataBean?.childList?.forEachReversed { bean ->
            goodsView = inflater.inflate(R.layout.layout_delivery_order_details_list_item, null)
            val viewHolder = LayoutViewHolder()
            viewHolder.tv_goods_name = goodsView?.findViewById<TextView>(R.id.tv_good_name)
            viewHolder.tv_goodsSpecInfo = goodsView?.findViewById<TextView>(R.id.tv_goodsSpecInfo)
            viewHolder.tv_goods_num = goodsView?.findViewById<TextView>(R.id.tv_goodsNum)
            viewHolder.tv_goods_name?.setText(bean.goodsName)
            viewHolder.tv_goodsSpecInfo?.setText(bean.goodsSpecInfo)
            // The counts and units are joined with no separator. For example, 2, "箱", 3 and "瓶"
            // give "2箱3瓶".
            val num = "${bean.packingUnitNum}${bean.packingUnit}${bean.baseUnitNum}${bean.baseUnit}"
            if (bean.specialStorage) {
                goodsView?.findViewById<TextView>(R.id.tv_laohuo)?.visibility = View.VISIBLE
            } else {
                goodsView?.findViewById<TextView>(R.id.tv_laohuo)?.visibility = View.GONE
            }

            viewHolder.tv_goods_num?.setText(num)
            // Each row keeps its child bean as its tag.
            goodsView?.tag = bean
            layout_goods_content.addView(goodsView)
        }

        tv_price_total.setText("金额：${dataBean?.totalAmount}元")
        tv_num_total.setText("数量：${dataBean?.totalNum}件")

        // Shown whenever the detail has loaded. Tapping it only shows a toast saying the customer
        // has no location.
        if (dataBean != null) {
            route_planning.visibility = View.VISIBLE
            route_planning.setOnClickListener {
                if (dataBean != null) {
                    toast("当前客户没有位置信息")
                }
            }
        }

        btn_cancel.onClick {
            cancel(dataBean?.id.toString())
        }

    }

    /**
     * A fresh holder is created for each row, used only while that row is being filled, and not
     * stored on the view.
     */
    private class LayoutViewHolder {
        internal var tv_goods_name: TextView? = null
        internal var tv_goodsSpecInfo: TextView? = null
        internal var tv_goods_num: TextView? = null
    }


    /**
     * 取消退货
     */
    fun cancel(id: String) {
        val params = mapOf("id" to id)
        HttpCall.request(this, URLConstant.RETURN_GOODS_CANCEL, params, object : GsonDialogHttpCallback<BaseBean>(this, "加载中...") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }

            // A successful cancel closes the screen with RESULT_OK. A failure only shows the
            // server message and keeps the screen open.
            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("取消成功")
                setResult(RESULT_OK)
                finish()
            }
        })
    }

}
