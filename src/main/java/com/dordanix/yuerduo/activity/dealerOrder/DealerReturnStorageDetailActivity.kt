/*
 * Shows the details of a dealer return-to-storage bill and offers two ways to cancel it. The
 * screen is drawn once from the bill passed in the launching intent, then fetched again from the
 * server by bill id and redrawn from the response, so `orderBean` always holds the latest copy.
 * `initView` fills the header fields and totals, and `showGoodsList` builds one row per goods
 * item, with nested gift rows for bag items. Both cancel calls post the bill id to an endpoint
 * and, on success, return `RESULT_OK` and close the screen.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.GoodsBean
import com.dordanix.yuerduo.bean.ReturnStorageBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.bindPhoneCall
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.norbsoft.typefacehelper.TypefaceHelper
import org.jetbrains.anko.toast

class DealerReturnStorageDetailActivity : BaseActivity() {

    /**
     * Set in `onCreate` from the intent, then replaced by the server copy in `getDetail`;
     * `initView` reads every displayed value from it.
     */
    private lateinit var orderBean: ReturnStorageBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dealer_return_storage_detail)
        // The launcher must put a `ReturnStorageBean` under the key "data"; if it is missing or of
        // another type, the cast throws and the activity fails to start.
        orderBean = intent.getSerializableExtra("data") as ReturnStorageBean

        findViewById<TextView>(R.id.topBar_title).text = "退库单详情"

        // Drawing from the intent bean first fills the screen at once; `getDetail` then redraws it
        // when the server answers.
        initView()
        getDetail()
    }

    private fun getDetail() {
        // The bill id is the only request parameter.
        val param = mapOf("billId" to (orderBean?.id ?: ""))
        HttpCall.request(this, URLConstant.GET_DEAlER_RETURN_STORAGE_DETAIL, param, object : GsonDialogHttpCallback<ReturnStorageBean>(this, "正在查询") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<ReturnStorageBean>) {
                super.onSuccess(result)
                // The whole bean is replaced, not merged, so every field comes from the response
                // before the view is redrawn.
                orderBean = result.data as ReturnStorageBean
                initView()
            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_name).text = orderBean.returnPersonName
        findViewById<TextView>(R.id.tv_phone).text = orderBean.returnPersonPhone
        findViewById<TextView>(R.id.tv_state).text = orderBean.stateName(orderBean.billState, orderBean.redFlushingType)
        findViewById<TextView>(R.id.tv_address).text = orderBean.stockInStorageName
        findViewById<TextView>(R.id.tv_send_way).text = orderBean.sendWay(orderBean.returnType)
        // The order time is set only when the string exists and contains "-", so for other values
        // the view keeps whatever text it already had.
        if (orderBean.stockInTimeStr != null && orderBean.stockInTimeStr!!.contains("-")) {
            findViewById<TextView>(R.id.tv_order_time).text = orderBean.stockInTimeStr
        }
        findViewById<TextView>(R.id.tv_orderSn).text = orderBean.billCode
        findViewById<TextView>(R.id.tv_phone).bindPhoneCall()

        // The shipper section is always hidden on this screen.
        findViewById<LinearLayout>(R.id.layout_shipper).visibility = View.GONE
        // The goods section is shown only for a non-empty list; a null list counts as empty.
        if ((orderBean.childList ?: listOf<GoodsBean>()).isNotEmpty()) {
            findViewById<LinearLayout>(R.id.layout_goods_content).visibility = View.VISIBLE
            showGoodsList(orderBean.childList ?: listOf())
        } else {
            findViewById<LinearLayout>(R.id.layout_goods_content).visibility = View.GONE
        }
        // Formats to two decimals after the currency sign, e.g. 12.5 becomes "￥12.50".
        findViewById<TextView>(R.id.tv_total_amount).text = "￥%.2f".format(orderBean.totalAmount)
        // `toInt()` drops any fractional part, so 3.0 shows as "3".
        findViewById<TextView>(R.id.tv_total_num).text = orderBean.totalNum.toInt().toString()

    }

    /**
     * Posts the given id to the write-off endpoint; on success the launching activity receives
     * `RESULT_OK` and this screen closes.
     */
    fun cancel(id: String) {
        val params = mapOf("billId" to id)

        HttpCall.request(this, URLConstant.GET_DEAlER_RETURN_STORAGE_WRITEOFF, params, object : GsonDialogHttpCallback<BaseBean>(this, "加载中...") {
            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("取消成功")
                setResult(RESULT_OK)
                finish()
            }

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }
        })
    }

    private fun showGoodsList(goodsList: List<GoodsBean>) {
        val inflater = LayoutInflater.from(this)
        // `initView` runs twice (from the intent bean, then from the server bean), so old rows are
        // cleared first or each goods item would appear twice.
        findViewById<LinearLayout>(R.id.layout_goods_item).removeAllViews()
        for (goods in goodsList) {
            val goodsView = inflater.inflate(R.layout.layout_item_my_order_detail_goods, findViewById<LinearLayout>(R.id.layout_goods_item), false)
            TypefaceHelper.typeface(goodsView)
            goodsView.findViewById<TextView>(R.id.tv_goods_name).text = goods.goodsName
            goodsView.findViewById<LinearLayout>(R.id.layout_info).visibility = View.VISIBLE
            goodsView.findViewById<TextView>(R.id.tv_amount).text = "单价：￥%.2f".format(goods.goodsPrice)
            // Joins the packing-unit count and the base-unit count, e.g. 2 box and 5 bottle give
            // "×2box×5bottle"; a null unit name prints as nothing.
            goodsView.findViewById<TextView>(R.id.tv_count).text = "×%d%s".format(goods.packingUnitNum,  goods.packingUnit?:"") + "×%d%s".format(goods.baseUnitNum,  goods.baseUnit?:"")

            // The special-price badge appears only when the item is not special storage, which
            // shows its own badge below.
            if (goods.specialPrice && !goods.specialStorage) {
                goodsView.findViewById<TextView>(R.id.tv_specialPrice).visibility = View.VISIBLE
            }
            if (goods.specialStorage) {
                goodsView.findViewById<TextView>(R.id.tv_laohuo).visibility = View.VISIBLE
            }
            if (goods.havePromotionPolicy) {
                goodsView.findViewById<TextView>(R.id.tv_cuxiao).visibility = View.VISIBLE
            }

            // Gift rows and the bag badge appear only for bag items with a non-empty gift list.
            if (goods.bag) {
                if (goods.giftGoodsList != null && goods.giftGoodsList.isNotEmpty()) {
                    goodsView.findViewById<TextView>(R.id.tv_bag).visibility = View.VISIBLE
                    for (gift in goods.giftGoodsList) {
                        val giftView = inflater.inflate(R.layout.layout_item_my_order_detail_gift, null, false)
                        giftView.findViewById<TextView>(R.id.tv_name).text = gift.goodsName
                        giftView.findViewById<TextView>(R.id.tv_number).text = "×%d%s".format(gift.goodsNum, gift.goodsCompany?:"")

                        if (gift.specialStorage) {
                            giftView.findViewById<TextView>(R.id.tv_laohuo2).visibility = View.VISIBLE
                        } else {
                            giftView.findViewById<TextView>(R.id.tv_laohuo2).visibility = View.GONE
                        }
                        goodsView.findViewById<LinearLayout>(R.id.layout_gift_content).addView(giftView)
                    }

                }
            }
            // The row is added only after all its badges and gift rows are set.
            findViewById<LinearLayout>(R.id.layout_goods_item).addView(goodsView)
        }
    }

    /**
     * Same flow as `cancel`, but it uses the bill id from `orderBean` and a different endpoint.
     */
    fun cancelOrder() {
        val param = mapOf("billId" to (orderBean?.id ?: ""))
        HttpCall.request(this, URLConstant.CANCEL_ORDER, param, object : GsonDialogHttpCallback<BaseBean>(this, "取消订单") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("取消订单")
                setResult(RESULT_OK)
                finish()
            }
        })
    }

}
