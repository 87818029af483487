/*
 * Builds a new exchange order or return order. The user picks a customer, can pick a delivery
 * address, and adds goods through picker activities launched for a result; the goods are then
 * posted as JSON to one of two save endpoints. The chosen customer is kept as the tag of the
 * customer name field, and the adapter's dataList serves as the shared cart that the picker,
 * delete and total methods all read and change. A customer must be chosen before the address,
 * goods or submit steps, and choosing a new customer empties the cart. Two popups (gift/special
 * details and promotion text) share a mask view, and the isShow flag tells the close animation
 * whether it may hide them.
 */
package com.dordanix.yuerduo.activity.order

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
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
import com.dordanix.yuerduo.activity.order.address.CustomerAddressChooseActivity
import com.dordanix.yuerduo.activity.order.customer.DeliveryCustomerChooseActivity
import com.dordanix.yuerduo.activity.order.goods.DeliveryBagListAdapter
import com.dordanix.yuerduo.activity.order.goods.DeliveryGoodsChooseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.ChannelRelationBean
import com.dordanix.yuerduo.bean.CustomerAddressBean
import com.dordanix.yuerduo.bean.GoodsBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.SystemEnv
import com.dordanix.yuerduo.util.UIUtils
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/**
 * 换货单/退货单  新增
 */

class DeliveryChangeGoodsAddActivity : BaseActivity() {

    /**
     * Holds the cart; created in onCreate, and setTotal and onNext dereference it with !!, so they
     * need onCreate to have run first.
     */
    private var orderGoodsListAdapter: DeliveryChangeGoodsAddAdapter? = null
    /**
     * Read only by filterGoodsForEdit; the other methods read the selected customer from the
     * customName field's tag instead.
     */
    var customer: ChannelRelationBean? = null
    /**
     * Set to true when a popup opens and to false when it is closed; the mask's animation listener
     * hides the overlays only while this is false.
     */
    var isShow = false// 是否正在前端显示

    /**
     * Selects the title and the save endpoint: "1" posts to the return endpoint, and any other
     * value posts to the exchange endpoint.
     */
    var type = "0"// 0:换货

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_goods_order_add)

        if (intent.extras != null) {
            // A missing "type" extra keeps the default "0", so the screen opens as an exchange
            // order.
            type = intent.extras!!["type"]?.toString() ?: "0"
        }
        if (type == "0") {
            findViewById<TextView>(R.id.topBar_title).setText("新增换货单")
        } else {
            findViewById<TextView>(R.id.topBar_title).setText("新增退货单")
        }
        findViewById<TextView>(R.id.topBar_right_button).visibility = View.VISIBLE
        findViewById<TextView>(R.id.topBar_right_button).text = "添加商品"

        // The total area stays hidden until setTotal finds a cart whose first item shows its
        // price.
        findViewById<LinearLayout>(R.id.total_price_area).visibility = View.GONE

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        orderGoodsListAdapter = DeliveryChangeGoodsAddAdapter(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = orderGoodsListAdapter
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .color(getResColor(this, R.color.white)).size(30).build())

        findViewById<EditText>(R.id.customName).onClick {
            onSelectCustomer()
        }
        findViewById<EditText>(R.id.tv_address).onClick {
            onSelectAddress()
        }
        findViewById<TextView>(R.id.topBar_right_button).onClick {
            onSelectGoods()
        }
        findViewById<TextView>(R.id.bt_next).onClick {
            onNext()
        }

        // 弹出层宽度高度
        val rlBagLayoutParams = findViewById<RelativeLayout>(R.id.rl_bag).layoutParams
        // Multiplication comes before division in integer math; on a 1080-wide, 1920-high screen
        // the popup is 864 by 960.
        rlBagLayoutParams.width = UIUtils.getWidth(this)*4/5
        rlBagLayoutParams.height = UIUtils.getHeight(this)/2

        // Hidden until a customer with a promotion policy is chosen in onActivityResult.
        findViewById<TextView>(R.id.tv_tag_cuxiao).visibility =View.GONE
        findViewById<TextView>(R.id.tv_tag_cuxiao).onClick {
            showCuxiaoInfo()
        }

    }

    /**
     *
     * 只保留客户可订购且不缺货的商品
     * @param goodList List<GoodsBean>
     */
    private fun filterGoodsForEdit(goodList: ArrayList<GoodsBean>) {
        // Requests the customer's orderable goods and keeps only the entries of goodList whose
        // goodsId appears in the response with lack false. The result replaces the cart and the
        // total is recalculated.
        val userBean = SystemEnv.getLogin(this)
        var orderType = ""
        // The order type is "2" for car sales and an empty string otherwise; memberType is
        // likewise empty when the customer has none.
        if (intent.getBooleanExtra("isCarSale", false)) {
            orderType = "2"
        }
        var mtype = ""
        if (customer?.memberType != null)
            mtype = customer?.memberType.toString()
        val params = mapOf(
                "memberId" to customer?.memberId.toString(),// 客户id
                "storeId" to userBean.storeId.toString(),// 公司id
                "loginId" to userBean.memberId.toString(),// 用户id
                "orderType" to orderType,
                "memberType" to mtype,// 客户类型,根据客户信息获取
                "pagesize" to "-1",
                "pageno" to "1")
        var url = URLConstant.CustomerGoods
        HttpCall.request(this, url, params, object : GsonDialogHttpCallback<GoodsBean>(this, "加载中...") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
            }

            override fun onSuccess(result: ResultHolder<GoodsBean>) {
                super.onSuccess(result)

                val goodsListTemp = result.dataList

                val goodsTemp = ArrayList<GoodsBean>()

                // Example: goodList holds ids 5 and 7, and the server returns 5 with lack false
                // and 7 with lack true, so only 5 is kept. If the server returned id 5 twice, bean
                // 5 would be added twice.
                for (bean in goodList) {
                    goodsListTemp?.forEach {
                        if (it.goodsId == bean.goodsId && !it.lack)
                            goodsTemp.add(bean)
                    }
                }

                orderGoodsListAdapter?.dataList = goodsTemp

                orderGoodsListAdapter?.notifyItemRangeInserted((orderGoodsListAdapter?.dataList?.size ?: 0), goodsTemp.size)

                setTotal()
            }


        })
    }

    private fun onSelectCustomer() {
        startActivityForResult(Intent(this, DeliveryCustomerChooseActivity::class.java), DeliveryCustomerChooseActivity.REQUEST_CODE)
    }

    private fun onSelectAddress() {
        // The tag is set only by the customer branch of onActivityResult, so the address picker
        // cannot open before a customer is chosen. The picker receives the customer's memberId as
        // a string.
        val customer = findViewById<EditText>(R.id.customName).tag as ChannelRelationBean?
        if (customer == null) {
            toast("请先选客户")
            return
        }
        val intent = Intent(this, CustomerAddressChooseActivity::class.java)

        intent.putExtra("customer", customer.memberId.toString())
        startActivityForResult(intent, CustomerAddressChooseActivity.REQUEST_CODE)
    }

    private fun onSelectGoods() {
        val customer = findViewById<EditText>(R.id.customName).tag as ChannelRelationBean?
        if (customer == null) {
            toast("请先选择客户")
            return
        }
        val intent = Intent(this, DeliveryGoodsChooseActivity::class.java)
        // Passes the customer and the current cart list to the goods picker; the picked goods come
        // back in onActivityResult and are appended.
        intent.putExtra("customer", customer)
        intent.putExtra("goodsList", orderGoodsListAdapter?.dataList)
        startActivityForResult(intent, DeliveryGoodsChooseActivity.REQUEST_CODE)
    }

    private fun onNext() {
        val customer = findViewById<EditText>(R.id.customName).tag as ChannelRelationBean?
        if (customer == null) {
            toast("请先选择客户")
            return
        }

        // Submission needs both a customer and at least one cart item.
        if (orderGoodsListAdapter!!.dataList.isEmpty()) {
            toast("请选择商品")
            return
        }
        saveOrder(customer, orderGoodsListAdapter!!.dataList)
    }

    private fun saveOrder(customer: ChannelRelationBean?, goodList: ArrayList<GoodsBean>) {
        // Calling toString on a nullable value yields "null" for absent customer fields, so such
        // fields are sent as that text. The whole cart is serialized with Gson into the single
        // goodsList parameter.
        val params = mapOf(
                "channelId" to customer?.channelid.toString(),
                "channelName" to customer?.bakname.toString(),
                "channelMemberId" to customer?.channelMemberID.toString(),
                "channelContact" to customer?.contactsPhone.toString(),
                "goodsList" to Gson().toJson(goodList))
        var url = URLConstant.CHANGE_GOODS_ADD
        if (type == "1") {
            url = URLConstant.RETURN_GOODS_SAVE
        }
        HttpCall.request(this, url, params, object : GsonDialogHttpCallback<BaseBean>(this, "加载中...") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("保存成功")
                // RESULT_OK lets the launching screen know that an order was saved before this
                // screen closes.
                setResult(RESULT_OK)
                finish()
            }
        })
    }

    /**
     * Removes the first cart entry equal to goodsBean, tells the adapter which row to remove, and
     * recalculates the total; a bean not found in the cart gives index -1 and changes nothing.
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
     * Sums packUnitNum times goodsPackingUnitPrice plus baseUnitNum times goodsBaseUnitPrice for
     * every item. Example: 2 packs at 30.0 and 3 base units at 1.5 give 64.5, shown as "￥64.50".
     */
    fun setTotal() {
        val dataList = orderGoodsListAdapter!!.dataList
        var totalPrice = 0.0
        dataList.forEach {
            totalPrice += it.packUnitNum * it.goodsPackingUnitPrice + it.baseUnitNum * it.goodsBaseUnitPrice
        }

        findViewById<TextView>(R.id.tv_price_total).text = String.format("￥%.2f", totalPrice)
        //如果购物车中存在商品且第一个商品不隐藏价格，则显示总价
        if (dataList.isNotEmpty() && !dataList[0].hidePrice)
            findViewById<LinearLayout>(R.id.total_price_area).visibility = View.VISIBLE
        else
            findViewById<LinearLayout>(R.id.total_price_area).visibility = View.GONE
    }

    /**
     * Fetches the first 20 addresses of the member and fills the address field with the first one,
     * storing the bean in the field's tag. An empty list clears both the text and the tag, and a
     * failed request only shows a toast.
     */
    private fun chooseAddress(memberId: Int) {
        val params = HashMap<String, String>()

        params.put("OA", "1")
        params.put("pageNo", "1")
        params.put("pageSize", "20")
        params.put("memberId", memberId.toString())
        val url = URLConstant.MANAGER_ADDRESS
        HttpCall.request(this, url, params, object : GsonHttpCallback<CustomerAddressBean>() {
            override fun onFailure(msg: String, errorCode: Int) {
                toast("获取地址失败，请手动选择")
            }

            override fun onSuccess(result: ResultHolder<CustomerAddressBean>) {
                val addressList = result.dataList
                if (addressList != null && addressList.size > 0) {
                    val address = addressList[0]
                    findViewById<EditText>(R.id.tv_address).setText(address.areaInfo + address.address)
                    findViewById<EditText>(R.id.tv_address).tag = address
                } else {
                    findViewById<EditText>(R.id.tv_address).setText("")
                    findViewById<EditText>(R.id.tv_address).tag = null
                }
            }
        })
    }

    /**
     *
     * 显示礼包信息
     * @param goodsBean GoodsBean
     */
    fun showBagGoods(goodsBean: GoodsBean) {
        // Set before the popup is shown, so a close animation still running from an earlier popup
        // will not hide this one when it ends.
        isShow = true
        findViewById<RelativeLayout>(R.id.rl_bag).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.maskView).visibility = View.VISIBLE
        // 礼包信息
        if (goodsBean.bag) {
            findViewById<TextView>(R.id.tv_title_bag).text = "礼包详情"
            findViewById<LinearLayout>(R.id.ll_bag_info).visibility = View.VISIBLE
            // A null unit leaves the remaining quantity with no suffix, and a null expiration date
            // shows as an empty date.
            findViewById<TextView>(R.id.tv_numRremaining_bagInfo).text = String.format("余量:%d%s", goodsBean.numRremaining, if (goodsBean.currenctUnit == null) "" else goodsBean.currenctUnit)
            findViewById<TextView>(R.id.tv_expirationDate_bagInfo).text = String.format("截止:%s", goodsBean.expirationDate ?: "")
        } else {
            findViewById<LinearLayout>(R.id.ll_bag_info).visibility = View.GONE
        }

        //  特价信息
        if (goodsBean.specialPrice) {
            findViewById<TextView>(R.id.tv_title_bag).text = "特价详情"
            findViewById<LinearLayout>(R.id.ll_special_info).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_specialPrice_info).text = String.format("特价：￥%.2f", goodsBean.goodsSpecialPrice)
            // An original price of exactly 0.0 hides the original-price line and keeps only the
            // special price.
            if (goodsBean.goodsStorePrice == 0.0) {//原价为0时不显示
                findViewById<TextView>(R.id.tv_goodsPrice_info).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_goodsPrice_info).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_goodsPrice_info).text = String.format("原价：￥%.2f", goodsBean.goodsStorePrice)
            }
            findViewById<TextView>(R.id.tv_numRremaining_info).text = String.format("余量：%d%s", goodsBean.numRremaining, if (goodsBean.currenctUnit == null) "" else goodsBean.currenctUnit)
            findViewById<TextView>(R.id.tv_expirationDate_info).text = String.format("截止：%s", goodsBean.expirationDate ?: "")

        } else {
            findViewById<LinearLayout>(R.id.ll_special_info).visibility = View.GONE
        }

        // Grows the popup from the zero scale and alpha that animateEnd leaves behind, and fades
        // the mask in to full opacity.
        findViewById<RelativeLayout>(R.id.rl_bag).animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .start()// 修改属性值
        findViewById<RelativeLayout>(R.id.maskView).animate()
                .alpha(1f)
                .start()

        // A new bag adapter is attached each time the popup opens; a null giftGoodsList shows an
        // empty list.
        findViewById<RecyclerView>(R.id.recyclerView_bag).layoutManager = LinearLayoutManager(this)
        val mBagListAdapter = DeliveryBagListAdapter()
        mBagListAdapter.dataList = goodsBean.giftGoodsList ?: ArrayList()
        findViewById<RecyclerView>(R.id.recyclerView_bag).adapter = mBagListAdapter
        // Empty click handlers make these views consume their own taps.
        findViewById<LinearLayout>(R.id.ll_bag_info).onClick {  }
        findViewById<LinearLayout>(R.id.ll_special_info).onClick {  }
        findViewById<TextView>(R.id.tv_title_bag).onClick {  }
        // Both the OK button and a tap on the mask close the popup: they clear isShow and then run
        // the shared close animation.
        findViewById<TextView>(R.id.btn_ok).onClick {
            isShow = false
            animateEnd()
        }
        findViewById<RelativeLayout>(R.id.maskView).onClick {
            isShow = false
            animateEnd()
        }
    }

    /**
     *
     * 显示促销信息
     * @param info 促销信息，为空时显示客户的促销政策
     */
    fun showCuxiaoInfo(info: String?=null) {
        // Shows info as HTML. When info is null, it falls back to the selected customer's
        // promotionPolicyStr, and to an empty string when that is also missing.
        isShow = true
        findViewById<RelativeLayout>(R.id.rl_cuxiao).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.maskView).visibility = View.VISIBLE

        val customer = findViewById<EditText>(R.id.customName).tag as ChannelRelationBean?
        findViewById<TextView>(R.id.tv_cuxiao_content).text = Html.fromHtml(info ?: customer?.promotionPolicyStr ?: "")

        findViewById<RelativeLayout>(R.id.rl_cuxiao).animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .start()// 修改属性值
        findViewById<RelativeLayout>(R.id.maskView).animate()
                .alpha(1f)
                .start()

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
     * Shrinks and fades both popups at the same time, since only one of them is open, and fades
     * the mask out. Only the mask carries a listener, which sets all three views to GONE once the
     * fade ends.
     */
    private fun animateEnd() {
        findViewById<RelativeLayout>(R.id.rl_bag).animate()
                .scaleX(0f)
                .scaleY(0f)
                .alpha(0f)
                .start()// 修改属性值

        findViewById<RelativeLayout>(R.id.rl_cuxiao).animate()
                .scaleX(0f)
                .scaleY(0f)
                .alpha(0f)
                .start()// 修改属性值

        findViewById<RelativeLayout>(R.id.maskView).animate()
                .alpha(0f)
                .setListener(object : Animator.AnimatorListener {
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

    /**
     * While the mask is visible, any key closes the popups and the key event is consumed.
     * Otherwise the default handling applies, so Back closes the screen only when no popup is
     * open.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when {
            findViewById<RelativeLayout>(R.id.maskView).visibility == View.VISIBLE -> {
                isShow = false
                animateEnd()
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }

    }

    /**
     * Only RESULT_OK results are handled; a cancelled picker leaves the customer, cart and address
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == DeliveryCustomerChooseActivity.REQUEST_CODE) {
                // The cast is to a non-null type, so it throws if the result has no "customer"
                // extra. The customer bean goes into the field's tag, which the other methods
                // read.
                val customer = data?.getSerializableExtra("customer") as ChannelRelationBean
                findViewById<EditText>(R.id.customName).setText(customer.channelCompanyName)
                findViewById<EditText>(R.id.customName).tag = customer
                findViewById<EditText>(R.id.tv_telphone).setText(customer.contactsPhone)
                // 清空goodsList
                orderGoodsListAdapter?.dataList?.clear()
                orderGoodsListAdapter?.notifyDataSetChanged()
                // 根据是否含有促销信息
                if (customer.havePromotionPolicy) {
                    findViewById<TextView>(R.id.tv_tag_cuxiao).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_tag_cuxiao).visibility = View.GONE
                }
                // 金额
                setTotal()
            } else if (requestCode == DeliveryGoodsChooseActivity.REQUEST_CODE) {

                // Picked goods are appended after the existing cart, and equal goods are not
                // merged. Example: with 3 items in the cart and 2 returned, the new rows are
                // inserted at position 3 with a count of 2.
                val goodsList = data?.getSerializableExtra("goodsList") as ArrayList<GoodsBean>

                if (goodsList.size > 0) {

                    val insertStart = orderGoodsListAdapter?.dataList?.size ?: 0
                    orderGoodsListAdapter?.dataList?.addAll(goodsList!!)
                    orderGoodsListAdapter?.notifyItemRangeInserted(insertStart, goodsList.size)

                    setTotal()
                }
            } else if (requestCode == CustomerAddressChooseActivity.REQUEST_CODE) {
                // Shows areaInfo followed by address, and keeps the bean in the address field's
                // tag.
                val address = data?.getSerializableExtra("address") as CustomerAddressBean
                findViewById<EditText>(R.id.tv_address).setText(address .areaInfo+address.address)
                findViewById<EditText>(R.id.tv_address).tag = address
            } else if (requestCode == REQUESTCODE) {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Request code 10030, compared in onActivityResult.
     */
    var REQUESTCODE: Int = 10030
}
