/*
 * Shows the detail of one exchange-goods bill. onCreate reads a ChangeGoodsBean passed under the
 * "bean" extra. When that bean's id is positive, it requests the full bill from the server;
 * otherwise the screen closes at once. A successful answer is stored in dataBean, and init then
 * fills the header fields, builds one row per goods item into layout_goods_content and wires the
 * cancel button. cancel posts the bill id to the cancel endpoint and, on success, returns
 * RESULT_OK so the caller can reload; onBackPressed also returns RESULT_OK while needRefresh is
 * true.
 */
package com.dordanix.yuerduo.activity.order

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.ChangeGoodsBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.bindPhoneCall
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class DeliveryChangeGoodsDetailActivity : BaseActivity() {

    /**
     * Filled only by a successful detail request; init reads it throughout, and the cancel button
     * sends its id.
     */
    var dataBean: ChangeGoodsBean? = null
    // 是否需要刷新数据
    var needRefresh = true
    var goodsView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_goods_detail)
        val intent = intent
        // as? yields null when the extra is missing or of another type, which leads to finish
        // below.
        val intBean = intent.getSerializableExtra("bean") as? ChangeGoodsBean
        findViewById<TextView>(R.id.topBar_title).setText("换货单详情")
        // An id of zero or below counts as no bill, so the activity finishes without making a
        // request.
        if (intBean != null && intBean.id > 0){
            getDataDetail(intBean)
        }else{
            finish()
        }
        // The back arrow goes through onBackPressed, so it returns the same result as the system
        // back key.
        findViewById<ImageButton>(R.id.topBar_back).setOnClickListener {
            onBackPressed()
        }
    }

    private fun getDataDetail(intBean: ChangeGoodsBean) {
        val param = mapOf("id" to intBean.id.toString())
        HttpCall.request(this, URLConstant.CHANGE_GOODS_GET_DETAIL, param,
                object : GsonDialogHttpCallback<ChangeGoodsBean>(this, "") {
                    override fun onFailure(msg: String, errorCode: Int) {
                        super.onFailure(msg, errorCode)
                        toast(msg)
                    }

                    override fun onSuccess(result: ResultHolder<ChangeGoodsBean>) {
                        super.onSuccess(result)
                        // A success with null data never calls init, so the screen stays unfilled
                        // rather than reading a null dataBean everywhere.
                        if (result.data != null) {
                            dataBean = result.data
                            init()
                        }
                    }
                })
    }


    /**
     * Both branches finish; RESULT_OK is set only while needRefresh holds, which tells the
     * starting list to reload.
     */
    override fun onBackPressed() {
        if (needRefresh) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            finish()
        }
    }

    private fun init() {
        //门店名称
        findViewById<TextView>(R.id.tv_ChannelName).setText(dataBean?.channelName)
        //门店地址
        findViewById<TextView>(R.id.tv_address).visibility = View.GONE
        //单据状态
        when (dataBean?.billState) {
            // Only billState 2 shows the cancel button; states 1, 3 and 4 hide it, and any other
            // value leaves tv_state and the button as the layout defines them.
            1 -> {
                //换货中
                findViewById<TextView>(R.id.tv_state).setText("换货中")
                findViewById<Button>(R.id.btn_cancel).visibility = View.GONE
            }
            2 -> {
                //已换货
                findViewById<TextView>(R.id.tv_state).setText("已换货")
                findViewById<Button>(R.id.btn_cancel).visibility = View.VISIBLE
            }
            3 -> {
                //已冲红
                findViewById<TextView>(R.id.tv_state).setText("已冲红")
                findViewById<Button>(R.id.btn_cancel).visibility = View.GONE
            }
            4 -> {
                //冲红单
                findViewById<TextView>(R.id.tv_state).setText("冲红单")
                findViewById<Button>(R.id.btn_cancel).visibility = View.GONE
            }
        }
        //客户电话
        findViewById<TextView>(R.id.tv_telphone).setText(dataBean?.channelContact)//客户电话
        (findViewById<TextView>(R.id.tv_telphone)).bindPhoneCall()
        //单据编号
        findViewById<TextView>(R.id.tv_orderSn).setText(dataBean?.billCode)
        //单据时间
        findViewById<TextView>(R.id.tv_orderTime).setText(dataBean?.addtimeStr)
        //对应仓库
        findViewById<TextView>(R.id.tv_storage).setText(dataBean?.storageName)
        //送货信息
        findViewById<LinearLayout>(R.id.layout_delivery_freight).visibility = View.GONE
        //订单备注
        findViewById<LinearLayout>(R.id.layout_memo).visibility = View.GONE
        //订单送货人
        findViewById<LinearLayout>(R.id.layout_shipper).visibility = View.GONE

        val inflater = LayoutInflater.from(this)
        dataBean?.let {
            it.childList?.let {
                //商品明细列表
                for (i in it.size - 1 downTo 0) {
                    val goodsListBean = it[i]
                    // Each pass replaces goodsView, so after the loop it refers to the last row
                    // added, which is childList's first item.
                    goodsView = inflater.inflate(R.layout.layout_delivery_order_details_list_item, null)
                    val holder = LayoutViewHolder()

                    holder.tv_goods_name = goodsView?.findViewById(R.id.tv_good_name) as TextView?
                    holder.tv_goodsSpecInfo = goodsView?.findViewById(R.id.tv_goodsSpecInfo) as TextView?
                    holder.tv_goods_num = goodsView?.findViewById(R.id.tv_goodsNum) as TextView?

                    holder.tv_goods_name?.setText(goodsListBean.goodsName)
                    holder.tv_goodsSpecInfo?.setText(goodsListBean.goodsSpecInfo)
                    // The four parts are joined with no separator; for example, 2, 箱, 3, 瓶 give
                    // "2箱3瓶".
                    val string = StringBuilder()
                    string.append(goodsListBean.packingUnitNum)
                    string.append(goodsListBean.packingUnit)
                    string.append(goodsListBean.baseUnitNum)
                    string.append(goodsListBean.baseUnit)
                    if (goodsListBean.specialStorage) {
                        //老货
                        goodsView?.findViewById<TextView>(R.id.tv_laohuo)?.visibility = View.VISIBLE
                    } else {
                        goodsView?.findViewById<TextView>(R.id.tv_laohuo)?.visibility = View.GONE
                    }

                    holder.tv_goods_num?.setText(string)
                    // The row's tag holds its own item bean.
                    goodsView?.setTag(goodsListBean)
                    findViewById<LinearLayout>(R.id.layout_goods_content).addView(goodsView)
                }
            }
        }

        //合计金额
        findViewById<TextView>(R.id.tv_price_total).setText("金额：" + dataBean?.totalAmount.toString() + "元")//合计金额
        //合计商品
        findViewById<TextView>(R.id.tv_num_total).setText("数量：" + dataBean?.totalNum.toString() + "件")//合计商品
        // The route icon is shown whenever a bill is loaded, but its click only shows a toast that
        // the customer has no location.
        if (dataBean != null) {
            findViewById<ImageView>(R.id.route_planning).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.route_planning).setOnClickListener {
                if (dataBean != null) {
                    toast("当前客户没有位置信息")
                }
            }
        }
        // dataBean is read when the button is clicked, so the id sent is that of the bill
        // currently shown.
        findViewById<Button>(R.id.btn_cancel).onClick {
            cancel(dataBean?.id.toString())
        }
    }

    fun cancel(id: String) {
        val param = mapOf("id" to id)
        HttpCall.request(this, URLConstant.CHANGE_GOODS_CANCEL, param,
                object : GsonDialogHttpCallback<BaseBean>(this, "加载中...") {
                    override fun onFailure(msg: String, errorCode: Int) {
                        super.onFailure(msg, errorCode)
                        toast(msg)
                    }

                    // The result body is not inspected: any success callback shows the toast, sets
                    // RESULT_OK and closes the screen.
                    override fun onSuccess(result: ResultHolder<BaseBean>) {
                        super.onSuccess(result)
                        toast("取消成功")
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
    }

    /**
     * Holds the three text views of one goods row; a new one is built per row and is not kept
     * after init returns.
     */
    private class LayoutViewHolder {
        internal var tv_goods_name: TextView? = null
        internal var tv_goodsSpecInfo: TextView? = null
        internal var tv_goods_num: TextView? = null
    }


}
