/*
 * Shows one lading bill: it reads "billId" from the launching intent, requests that bill from the
 * detail endpoint and, on success, fills the header fields and appends one inflated row per goods
 * line. Control runs from onCreate to getData, then to the callback's onSuccess, then to init. The
 * content area stays hidden until a successful response arrives, so a failed request leaves it
 * hidden and only shows the message as a toast. dataBean is the state passed from the callback to
 * init.
 */
package com.dordanix.yuerduo.activity.lading

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.GoodsOfLadingBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder

import org.jetbrains.anko.toast

class GoodsOfLadingDetailActivity : BaseActivity() {

    /**
     * Stays null until onSuccess assigns it, and init is only called after that assignment.
     */
    private var dataBean: GoodsOfLadingBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_of_lading_detail)
        findViewById<TextView>(R.id.topBar_title).text = "提货单详情"

        // A null or blank value shows a toast and finishes the screen without making any request.
        val sn = intent.getStringExtra("billId")

        if (sn.isNullOrBlank()) {
            toast("数据异常")
            finish()
        } else {
            getData(sn)
        }

    }

    private fun getData(id: String) {
        // Hidden before the request starts. Only onSuccess makes it visible again.
        findViewById<LinearLayout>(R.id.layout_content).visibility = View.GONE
        val param = mapOf("id" to id)
        // Both overrides call the base callback first and then do their own work.
        HttpCall.request(this, URLConstant.GOODS_LADING_DETAIL, param, object : GsonDialogHttpCallback<GoodsOfLadingBean>(this, "正在加载数据...") {
            override fun onSuccess(result: ResultHolder<GoodsOfLadingBean>) {
                super.onSuccess(result)
                dataBean = result.data
                findViewById<LinearLayout>(R.id.layout_content).visibility = View.VISIBLE
                init()
            }

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }
        })
    }

    /**
     * Reassigned to each newly inflated row inside init's loop, so after the loop it refers to the
     * last row added.
     */
    var goodsView: View? = null

    fun init() {
        // deliveryType codes 2, 3, 5 and 6 each have their own label. Any other value, including a
        // null bean or type, falls to the else label.
        findViewById<TextView>(R.id.tv_type).text = when (dataBean?.deliveryType) {
            2 -> "订单出库"
            3 -> "订单自提"
            5 -> "车销出库"
            6 -> "调货出库"
            else -> "其他出库"
        }

        findViewById<TextView>(R.id.tv_sn).text = dataBean?.ladingBillCode
        findViewById<TextView>(R.id.tv_date).text = dataBean?.addTimeStr
        findViewById<TextView>(R.id.tv_address).text = dataBean?.storageName

        // TextUtils.isEmpty is true for both null and "", so a missing manager hides the whole
        // phone row.
        if (!TextUtils.isEmpty(dataBean?.storageManager)) {
            findViewById<LinearLayout>(R.id.layout_phone).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_phone).text = dataBean?.storageManager
        } else {
            findViewById<LinearLayout>(R.id.layout_phone).visibility = View.GONE
        }

        if (!TextUtils.isEmpty(dataBean?.memo)) {
            findViewById<LinearLayout>(R.id.layout_memo).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_memo).text = dataBean?.memo
        } else {
            findViewById<LinearLayout>(R.id.layout_memo).visibility = View.GONE
        }

        findViewById<TextView>(R.id.tv_num_total).text = "数量：" + dataBean?.totalNum + "件"
        findViewById<TextView>(R.id.tv_price_total).text = "金额：" + dataBean?.totalAmount + "元"

        val inflater = LayoutInflater.from(this)
        if (dataBean != null && dataBean!!.goodsList != null) {
            // The loop walks the indices in reverse while addView appends, so the rows appear last
            // item first: lines at indices 0, 1, 2 are shown as 2, 1, 0.
            for (i in dataBean!!.goodsList!!.indices.reversed()) {
                val bean = dataBean!!.goodsList!![i]
                // With no parent given, the root's layout_ attributes from the XML are not
                // applied, so the row takes the default layout params of the LinearLayout it is
                // added to.
                goodsView = inflater.inflate(R.layout.layout_goods_of_lading_detail_item, null as ViewGroup?)
                bean.num = bean.goodsNum
                val viewHolder = LayoutViewHolder()
                viewHolder.tv_goods_name = goodsView?.findViewById(R.id.tv_goodsName) as TextView?
                viewHolder.tv_goodsSpecInfo = goodsView?.findViewById(R.id.tv_goodsSpecInfo) as TextView?
                viewHolder.tv_goods_num = goodsView?.findViewById(R.id.tv_num_total) as TextView?
                viewHolder.tv_batch = goodsView?.findViewById(R.id.tv_batch) as TextView?
                viewHolder.layout_batch = goodsView?.findViewById(R.id.layout_batch) as LinearLayout?

                viewHolder.tv_goods_name?.text = bean.goodsName
                viewHolder.tv_goodsSpecInfo?.text = bean.goodsSpecInfo


                // The quantity shows the packing part, the base part, or both. Packing 2 and base
                // 3 gives "2"+packingUnit+"3"+baseUnit. Packing 0 and base 3 gives only
                // "3"+baseUnit. Packing 2 and base 0 gives only "2"+packingUnit. When both are 0,
                // the first branch gives "0"+baseUnit.
                viewHolder.tv_goods_num = goodsView?.findViewById(R.id.tv_num_total) as TextView?

                viewHolder.tv_goods_num?.text = if (bean.packingUnitGoodsNum == 0) bean.baseUnitGoodsNum.toString() + bean.baseUnit else if (bean.baseUnitGoodsNum == 0) bean.packingUnitGoodsNum.toString() + bean.packingUnit else bean.packingUnitGoodsNum.toString() + bean.packingUnit + bean.baseUnitGoodsNum + bean.baseUnit

                // A null or empty manufacture time hides the batch row, so no empty label is left
                // showing.
                if (bean.goodsManufacureTime.isNullOrEmpty()) {
                    viewHolder.layout_batch?.visibility = View.GONE
                } else {
                    viewHolder.layout_batch?.visibility = View.VISIBLE
                    viewHolder.tv_batch?.text = bean.goodsManufacureTime
                }

                viewHolder.tv_goods_name?.text = bean.goodsName
                viewHolder.tv_goodsSpecInfo?.text = bean.goodsSpecInfo
                goodsView?.tag = bean
                findViewById<LinearLayout>(R.id.layout_goods_content).addView(goodsView)
            }
        }
    }

    /**
     * Holds the views looked up in one goods row. A fresh instance is created for each row, and
     * none is kept after the loop.
     */
    private class LayoutViewHolder {
        internal var tv_goods_name: TextView? = null //商品名称
        internal var tv_goodsSpecInfo: TextView? = null //商品规格
        internal var tv_goods_num: TextView? = null  //数量
        internal var tv_batch: TextView? = null  //生产批号
        internal var layout_batch: LinearLayout? = null //生产批号
    }
}
