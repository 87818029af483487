/*
 * Shows the freight details of one delivery order, which arrives as a serializable "bean" extra in
 * the launching intent. onCreate reads the bean and closes the screen with a toast when it is
 * null; otherwise init copies its fields into the shared activity_delivery_detail layout. init
 * shows the send-time and freight sections and hides the memo, shipper, signing and route-planning
 * sections that this layout also holds. It then inflates one row per child goods item and totals
 * their quantities for the footer.
 */
package com.dordanix.yuerduo.activity.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.DeliveryOrderFreightBean
import com.dordanix.yuerduo.extention.bindPhoneCall

import kotlinx.android.synthetic.main.activity_delivery_detail.*

import org.jetbrains.anko.toast

class DeliveryOrderFreightDetailActivity : BaseActivity() {

    var needRefresh: Boolean = false
    var deliveryFreightBean: DeliveryOrderFreightBean? = null
    var goodsView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_detail)
        topBar_title.text = "运费详情"

        // The key "bean" must match the one DeliveryOrderFreightListAdapter uses when it starts
        // this screen.
        deliveryFreightBean = intent.getSerializableExtra("bean") as DeliveryOrderFreightBean

        if (deliveryFreightBean == null) {
            toast("数据异常")
            finish()
        } else {
            init(deliveryFreightBean!!)
        }
    }

    private fun init(dataBean: DeliveryOrderFreightBean?) {
        tv_ChannelName.text = dataBean?.buyerName
        if (dataBean?.deliveryAddress != null) {
            tv_address.text = dataBean?.deliveryAddress
        }

        // State code 20 hides the label, and the other listed codes set its text; a code not
        // listed keeps whatever text the layout gives.
        when (dataBean?.orderState) {
            20 -> {
                tv_state.visibility = View.GONE
            }
            25 -> {
                tv_state.text = "部分发货"
            }
            30 -> {
                tv_state.text = "已发货"
            }
            50 -> {
                tv_state.text = "发货中"
            }
            60 -> {
                tv_state.text = "已送达"
            }
            70 -> {
                tv_state.text = "已签收"
            }
            80 -> {
                tv_state.text = "已取消"
            }
        }

        tv_telphone.text = dataBean?.buyerMobilePhone
        tv_telphone.bindPhoneCall()
        tv_orderSn.text = dataBean?.distributionBillCode
        tv_orderTime.text = dataBean?.addTimeStr
        tv_storage.text = dataBean?.mathStorageName
        tv_orderSendTime.text = dataBean?.operationTimeStr

        layout_send_time.visibility = View.VISIBLE
        val freight = tv_delivery_freight
        // Freight is shown with one decimal, so 8.26 becomes "￥8.3".
        freight.text = String.format("￥%.1f", dataBean?.freight)
        layout_delivery_freight.visibility = View.VISIBLE
        layout_memo.visibility = View.GONE
        layout_shipper.visibility = View.GONE

        //动态添加商品
        val inflater = LayoutInflater.from(this@DeliveryOrderFreightDetailActivity)
        // Walking the list from its last index while addView appends means rows come out in
        // reverse order: items [A, B, C] display as C, B, A.
        dataBean?.distributionInvoiceChilds?.let { beanList ->
            var i = beanList.size - 1
            while (i >= 0) {
                val bean = beanList[i]
                // goodsView is overwritten on every pass, so after the loop it holds only the last
                // row inflated.
                goodsView = inflater.inflate(R.layout.layout_delivery_order_details_list_item, null)
                // This holder is local to one pass and is not kept, so it only groups the row's
                // three views while they are filled.
                val holder = LayoutViewHolder()
                holder.tv_goods_name = goodsView?.findViewById<TextView>(R.id.tv_good_name) as? TextView
                holder.tv_goodsSpecInfo = goodsView?.findViewById<TextView>(R.id.tv_goodsSpecInfo) as? TextView
                holder.tv_goods_num = goodsView?.findViewById<TextView>(R.id.tv_goodsNum) as? TextView
                holder.tv_goods_name?.text = bean.goodsName
                holder.tv_goodsSpecInfo?.text = bean.goodsSpecInfo
                var numString = ""
                // Quantity omits whichever unit has a zero count: packing 2 "box" with base 3 "pc"
                // gives "2box3pc", packing 0 with base 3 gives "3pc", and both zero gives "0" plus
                // the base unit.
                if (bean.packingUnitGoodsNum == 0) {
                    numString = bean.baseUnitGoodsNum.toString() + bean.baseUnit
                } else if (bean.baseUnitGoodsNum == 0) {
                    numString = bean.packingUnitGoodsNum.toString() + bean.packingUnit
                } else {
                    numString = bean.packingUnitGoodsNum.toString() + bean.packingUnit + bean.baseUnitGoodsNum.toString() + bean.baseUnit
                }
                // The tv_laohuo badge is visible only for goods with specialStorage set.
                if (bean.specialStorage) {
                    goodsView?.findViewById<TextView>(R.id.tv_laohuo)?.visibility = View.VISIBLE
                } else {
                    goodsView?.findViewById<TextView>(R.id.tv_laohuo)?.visibility = View.GONE
                }
                holder.tv_goods_num?.text = numString
                goodsView?.tag = bean
                layout_goods_content.addView(goodsView)
                i--
            }
        }

        sign_img_layout.visibility = View.GONE
        to_sign_order.visibility = View.GONE
        var totalNum: Int? = null
        val goodsList = dataBean?.distributionInvoiceChilds

        if (dataBean != null && goodsList != null) {
            // Packing and base counts are summed as plain numbers across all items, so 2 boxes
            // plus 3 pieces counts as 5; totalNum stays null when the goods list is missing.
            totalNum = goodsList.map { it.packingUnitGoodsNum + it.baseUnitGoodsNum }.sum()
        }

        tv_price_total.text = "金额：${dataBean?.totalAmount}元"
        tv_num_total.text = "数量：${totalNum}件"

        if (dataBean != null) {
            route_planning.visibility = View.GONE
        }
    }

    private class LayoutViewHolder {
        internal var tv_goods_name: TextView? = null
        internal var tv_goodsSpecInfo: TextView? = null
        internal var tv_goods_num: TextView? = null
    }
}
