/*
 * Shows one delivery order passed in the launching intent, filling the header, status, contact,
 * totals and one goods row per line item. It then offers signing, claiming or navigation depending
 * on the order state. onCreate chooses between populating the page, hiding the content or closing,
 * and init binds every view once and wires the buttons. Signing is handed to a separate activity
 * started with request code 111, while claiming posts straight to the server through onClaimOrder.
 * needRefresh is the shared flag that decides whether leaving the screen reports RESULT_OK, and
 * both network success callbacks set it before finishing.
 */
package com.dordanix.yuerduo.activity.order

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.DeliveryOrderBean
import com.dordanix.yuerduo.bean.LocationBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.bindPhoneCall
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.FileUtil
import com.dordanix.yuerduo.util.MapUtil
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import com.nostra13.universalimageloader.core.ImageLoader
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class DeliveryDetailActivity : BaseActivity() {
    /**
     * Holds the most recently inflated goods row; each loop pass overwrites it, so after init it
     * refers to the last row added.
     */
    var goodsView: View? = null
    /**
     * Becomes true only after a successful server call; back navigation reads it to choose between
     * RESULT_OK and the default result.
     */
    var needRefresh: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delivery_detail)
        // -1 is the sentinel for "no id supplied", and the check below compares against it.
        val orderId = intent.getLongExtra("orderId", -1L)
        // The safe cast yields null both when the extra is missing and when it has another type,
        // so either case falls through to the id check.
        val deliveryOrderBean = intent.getSerializableExtra("OrderBean") as? DeliveryOrderBean

        findViewById<TextView>(R.id.topBar_title).text = "送货单详情"

        // Three outcomes: a bean populates the page, an id alone hides the content layout and
        // leaves it empty, and neither closes the screen.
        if (deliveryOrderBean != null) {
            init(deliveryOrderBean)
        } else if (orderId != -1L) {
            findViewById<LinearLayout>(R.id.layout_content).visibility = View.GONE
        } else {
            finish()
        }

        // Mirrors onBackPressed, so the toolbar arrow and the system back key report the same
        // result.
        findViewById<ImageButton>(R.id.topBar_back).setOnClickListener {
            if (needRefresh) {
                setResult(RESULT_OK)
                finish()
            } else {
                finish()
            }
        }
    }

    override fun onBackPressed() {
        if (needRefresh) {
            setResult(RESULT_OK)
            finish()
        } else {
            finish()
        }
    }

    /**
     * Binds every field once; it is called only from onCreate with a non-null bean, although the
     * parameter type and the safe calls also accept null.
     */
    private fun init(dataBean: DeliveryOrderBean?) {
        val inflate = LayoutInflater.from(this)
        findViewById<TextView>(R.id.tv_ChannelName).text = dataBean?.buyerName
        dataBean?.deliveryAddress?.let {
            findViewById<TextView>(R.id.tv_address).text = it
        }

        // State codes not listed here leave the status label as the layout defines it; "20" hides
        // it because that state gets the claim button at the end of init.
        when (dataBean?.orderState) {
            "20" -> findViewById<TextView>(R.id.tv_state).visibility = View.GONE
            "25" -> findViewById<TextView>(R.id.tv_state).text = "部分发货"
            "30" -> findViewById<TextView>(R.id.tv_state).text = "已发货"
            "50" -> findViewById<TextView>(R.id.tv_state).text = "发货中"
            "60" -> findViewById<TextView>(R.id.tv_state).text = "已送达"
            "70" -> findViewById<TextView>(R.id.tv_state).text = "已签收"
            "80" -> findViewById<TextView>(R.id.tv_state).text = "已取消"
        }

        findViewById<TextView>(R.id.tv_telphone).text = dataBean?.buyerMobilePhone
        findViewById<TextView>(R.id.tv_telphone).bindPhoneCall()

        findViewById<TextView>(R.id.tv_orderSn).text = dataBean?.distributionBillCode
        findViewById<TextView>(R.id.tv_orderTime).text = dataBean?.addTimeStr
        findViewById<TextView>(R.id.tv_storage).text = dataBean?.mathStorageName
        // Formats with two decimals, so a freight of 12.5 shows as ￥12.50.
        findViewById<TextView>(R.id.tv_delivery_freight).text = "￥%.2f".format(dataBean?.freight)
        findViewById<LinearLayout>(R.id.layout_delivery_freight).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tv_antiCounterfeitingCode).text =
            dataBean?.order?.antiCounterfeitingCode

        // isEmpty is true for both a null and an empty memo, so either case hides the memo row.
        if (!TextUtils.isEmpty(dataBean?.memo)) {
            findViewById<LinearLayout>(R.id.layout_memo).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_memo).text = dataBean?.memo
        } else {
            findViewById<LinearLayout>(R.id.layout_memo).visibility = View.GONE
        }

        findViewById<LinearLayout>(R.id.layout_shipper).visibility = View.GONE

        // 加载明细数据
        dataBean?.distributionInvoiceChilds?.let { childs ->
            for (i in childs.indices.reversed()) {
                val bean = childs[i]
                // Inflated with a null parent, so the row's root layout parameters only take
                // effect once addView attaches it.
                goodsView = inflate.inflate(R.layout.layout_delivery_order_details_list_item, null)

                val viewHolder = LayoutViewHolder()
                viewHolder.tv_goods_name = goodsView?.findViewById<TextView>(R.id.tv_good_name)
                viewHolder.tv_goodsSpecInfo = goodsView?.findViewById<TextView>(R.id.tv_goodsSpecInfo)
                viewHolder.tv_goods_num = goodsView?.findViewById<TextView>(R.id.tv_goodsNum)

                viewHolder.tv_goods_name?.text = bean.goodsName
                viewHolder.tv_goodsSpecInfo?.text = bean.goodsSpecInfo

                // Omits whichever quantity is zero. Packing 0 and base 5 with unit 个 gives "5个",
                // and packing 2 箱 with base 3 个 gives "2箱3个". When both are zero the first branch
                // wins, giving 0 followed by the base unit.
                val numString = when {
                    bean.packingUnitGoodsNum == 0 -> "${bean.baseUnitGoodsNum}${bean.baseUnit}"
                    bean.baseUnitGoodsNum == 0 -> "${bean.packingUnitGoodsNum}${bean.packingUnit}"
                    else -> "${bean.packingUnitGoodsNum}${bean.packingUnit}${bean.baseUnitGoodsNum}${bean.baseUnit}"
                }

                goodsView?.findViewById<TextView>(R.id.tv_laohuo)?.visibility =
                    if (bean.specialStorage) View.VISIBLE else View.GONE
                viewHolder.tv_goods_num?.text = numString

                // The bean is stored on the row as its tag, so the row can be mapped back to its
                // line item.
                goodsView?.tag = bean
                findViewById<LinearLayout>(R.id.layout_goods_content).addView(goodsView)
            }
        }

        // 处理签收状态
        if (dataBean?.orderState != "25" && dataBean?.orderState != "30" && dataBean?.orderState != "50") {
            findViewById<Button>(R.id.to_sign_order).visibility = View.GONE
            findViewById<LinearLayout>(R.id.sign_img_layout).visibility = View.VISIBLE
            // A missing or empty image path shows the "none" text; otherwise the path is appended
            // to the service host to form the image URL.
            if (dataBean?.deliveryDoneImage.isNullOrEmpty()) {
                findViewById<TextView>(R.id.sign_tips).text = "签收签名： 无"
            } else {
                findViewById<TextView>(R.id.sign_tips).text = "签收签名："
                ImageLoader.getInstance().displayImage(
                    URLConstant.ServiceHost + dataBean?.deliveryDoneImage,
                    findViewById<ImageView>(R.id.sign_img)
                )
            }
        } else {
            findViewById<Button>(R.id.to_sign_order).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.sign_img_layout).visibility = View.GONE
        }

        // 总价和总数量
        val totalNum = dataBean?.distributionInvoiceChilds?.sumOf {
            it.packingUnitGoodsNum + it.baseUnitGoodsNum
        }
        findViewById<TextView>(R.id.tv_price_total).text = "订单金额：${dataBean?.totalAmount}元"
        findViewById<TextView>(R.id.tv_num_total).text = "数量：${totalNum}件"
        findViewById<LinearLayout>(R.id.need_to_pay_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_price_need_to_pay).text =
            "应收金额：${dataBean?.order?.actualAmount}元"

        // Before the bean goes to the signing activity, pendingAmount is recomputed as actual
        // amount minus amount already paid, for example 100.0 − 40.0 = 60.0.
        findViewById<Button>(R.id.to_sign_order).setOnClickListener {
            dataBean?.order?.let { order ->
                order.pendingAmount = order.actualAmount - order.orderPaid
            }
            startActivityForResult<DeliverySignNameLandscopeActivity>(111, "data" to dataBean)
        }

        // Inside this block dataBean is smart-cast to non-null, so the click handler reads lat and
        // lon directly.
        if (dataBean != null) {
            findViewById<ImageView>(R.id.route_planning).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.route_planning).setOnClickListener {
                // A coordinate of exactly 0.0 on either axis counts as no location and only shows
                // a toast.
                if (dataBean.lon != 0.0 && dataBean.lat != 0.0) {
                    val list = mutableListOf<String>()
                    if (FileUtil.isBaiduMapInstalled(this)) list.add("百度地图")
                    if (FileUtil.isGaodeMapInstalled(this)) list.add("高德地图")
                    if (FileUtil.isTencentMapInstalled(this)) list.add("腾讯地图")

                    // The action sheet lists only the apps that the FileUtil checks report as
                    // installed; with none, a toast asks the user to install one.
                    if (list.size < 1) {
                        toast("无可用地图应用，请安装")
                    } else {
                        val ss = list.toTypedArray()
                        // The labels in ss come from list in the same order, so the clicked index
                        // maps straight back into list, and the label text picks the app to open.
                        val listener = object : OnItemClickListener {
                            override fun onItemClick(obj: Any?, index: Int) {
                                Log.i("xxx", "$obj, $index")
                                val gcj = MapUtil.bd09_To_Gcj02(dataBean.lat, dataBean.lon)
                                // Only a non-negative index is used to look up list.
                                if (index > -1) {
                                    if (list[index].contains("百度")) {
                                        FileUtil.goToBMap(
                                            this@DeliveryDetailActivity,
                                            dataBean.lat.toString(),
                                            dataBean.lon.toString()
                                        )
                                    }
                                    // This app gets coordinates from bd09_To_Gcj02_New, the third
                                    // app gets them from bd09_To_Gcj02, and the first app gets the
                                    // stored lat and lon unconverted.
                                    if (list[index].contains("高德")) {
                                        FileUtil.goToGMap(
                                            this@DeliveryDetailActivity,
                                            MapUtil.bd09_To_Gcj02_New(dataBean.lat, dataBean.lon).wgLat.toString(),
                                            MapUtil.bd09_To_Gcj02_New(dataBean.lat, dataBean.lon).wgLon.toString()
                                        )
                                    }
                                    if (list[index].contains("腾讯")) {
                                        FileUtil.goToTencentMap(
                                            this@DeliveryDetailActivity,
                                            gcj.wgLat,
                                            gcj.wgLon
                                        )
                                    }
                                }
                            }
                        }

                        AlertView(
                            "地图", null, "取消", null, ss,
                            this, AlertView.Style.ActionSheet, listener
                        ).show()
                    }
                } else {
                    toast("当前客户没有位置信息")
                }
            }
        }

        // Runs last, so it overrides the visibility set by the signing block above. The onClick
        // listener replaces the signing listener, so in state 20 the button claims instead of
        // signing.
        if (dataBean?.orderState == "20") {
            findViewById<LinearLayout>(R.id.sign_img_layout).visibility = View.GONE
            findViewById<Button>(R.id.to_sign_order).visibility = View.VISIBLE
            findViewById<Button>(R.id.to_sign_order).text = "认领"
            findViewById<Button>(R.id.to_sign_order).onClick {
                dataBean?.let { onClaimOrder(it) }
            }
        }
    }

    /**
     * Sends the order id and the location as JSON; a null location is serialized from an empty
     * string, giving the JSON text "".
     */
    fun onSignOrder(location: LocationBean?, dataBean: DeliveryOrderBean) {
        val param = mapOf(
            "id" to dataBean.id.toString(),
            "location" to Gson().toJson(location ?: "")
        )

        // The callback is built with the progress text. Each override calls super first, then
        // shows a toast on failure or closes the screen on success.
        HttpCall.request(this, URLConstant.TO_SIGN_ORDER, param,
            object : GsonDialogHttpCallback<BaseBean>(this@DeliveryDetailActivity, "正在确认") {
                override fun onFailure(msg: String, errorCode: Int) {
                    super.onFailure(msg, errorCode)
                    toast(msg)
                }

                override fun onSuccess(result: ResultHolder<BaseBean>) {
                    super.onSuccess(result)
                    // Setting the flag and the result before finish makes the caller receive
                    // RESULT_OK, the same as back navigation after a refresh.
                    needRefresh = true
                    setResult(RESULT_OK)
                    finish()
                }
            })
    }

    fun onClaimOrder(dataBean: DeliveryOrderBean) {
        // The claim request identifies the order under the key deliveryId, unlike the id key used
        // for signing.
        val param = mapOf("deliveryId" to dataBean.id.toString())

        HttpCall.request(this, URLConstant.TO_CLAIM_ORDER, param,
            object : GsonDialogHttpCallback<BaseBean>(this@DeliveryDetailActivity, "正在确认") {
                override fun onFailure(msg: String, errorCode: Int) {
                    super.onFailure(msg, errorCode)
                    toast(msg)
                }

                override fun onSuccess(result: ResultHolder<BaseBean>) {
                    super.onSuccess(result)
                    needRefresh = true
                    setResult(RESULT_OK)
                    finish()
                }
            })
    }

    /**
     * Holds the three text views of one goods row while that row is filled; a new one is created
     * per row and dropped after each loop pass.
     */
    private class LayoutViewHolder {
        internal var tv_goodsSpecInfo: TextView? = null
        internal var tv_goods_name: TextView? = null
        internal var tv_goods_num: TextView? = null
    }
}
