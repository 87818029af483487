/*
 * Runs a dispatch screen where the user picks a pickup person, loads that person's dispatchable
 * orders from the server, and shows a count and price total for the chosen orders. Picking a
 * person stores the returned ItineraryStaffBean in customName.tag, clears selectedList and
 * refetches the list into DispatchOrderAdapter. The next button needs both a person and at least
 * one selected order, then opens DealerCombinedOrderAddGoodActivity. When that screen returns
 * RESULT_OK, this screen also finishes with RESULT_OK. While maskView is visible, the back key
 * closes the overlay through animateEnd instead of leaving.
 */
package com.dordanix.yuerduo.activity.dealerOrder

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.CombinedOrderBean
import com.dordanix.yuerduo.bean.ItineraryStaffBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.util.UIUtils
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import kotlinx.android.synthetic.main.activity_dealer_combined_order_add.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class DispatchOrderActivity : BaseActivity() {
    var totalPriceAmount = 0.0
    private var orderGoodsListAdapter: DispatchOrderAdapter? = null
    /**
     * Chosen orders, read by setTotal, onNext and saveOrder; emptied whenever a new pickup person
     * is chosen.
     */
    val selectedList = arrayListOf<CombinedOrderBean>()
    /**
     * Overlay state flag; animateEnd's end listener hides the overlay views only while this is
     * false.
     */
    var isShow = false
    var REQUESTCODE = 10030
    var ADDREQUESTCODE = 10040
    var customer: ItineraryStaffBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dealer_combined_order_add)
        topBar_title.text = "派单"
        topBar_right_button.visibility = View.VISIBLE
        topBar_right_button.text = "合单申请"
        recyclerView.layoutManager = LinearLayoutManager(this)
        orderGoodsListAdapter = DispatchOrderAdapter(this)
        recyclerView.adapter = orderGoodsListAdapter
        recyclerView.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .color(getResColor(R.color.white))
                .size(30)
                .build()
        )

        topBar_right_button.onClick {
            startActivity<CombinedOrderApplicationActivity>()

        }
        customName.onClick {

            onSelectCustomer()
        }

        bt_next.setText("下一步")
        bt_next.onClick {
            onNext()

        }
        // Sizes the rl_bag panel to four fifths of the screen width and half its height, e.g. 864
        // by 960 on a 1080 by 1920 screen.
        val lp = rl_bag.layoutParams
        lp.width = UIUtils.getWidth(this)*4/5
        lp.height = UIUtils.getHeight(this)/2
        tv_tag_cuxiao.visibility = View.GONE

    }
    private fun onSelectCustomer(){
        startActivityForResult<StaffChooseActivity>(StaffChooseActivity.REQUEST_CODE,"selectType" to "2")
    }
    private fun onNext(){
        // The tag holds the chosen ItineraryStaffBean, so null means no person yet; it is checked
        // before the selection, so that message wins when both are missing.
        if(customName.tag == null){
            toast("请先选择提货人")
            return
        }

        if(selectedList.size<1){
            toast("请选择单据")
            return
        }
        // ADDREQUESTCODE is matched in onActivityResult, which closes this screen once the next
        // step succeeds.
        startActivityForResult<DealerCombinedOrderAddGoodActivity>(ADDREQUESTCODE,"selectedList" to selectedList,"staff" to (customName.tag as ItineraryStaffBean),"type" to 2)
    }

    /**
     * Removes the bean from the adapter's list by equality lookup and animates its row out, then
     * refreshes the total line; setTotal sums selectedList, not the adapter list.
     */
    fun deleteCartGoods(goodsBean: CombinedOrderBean) {
        val index = orderGoodsListAdapter?.dataList?.indexOf(goodsBean)
        if (index != -1) {
            orderGoodsListAdapter?.dataList?.removeAt(index?:0)
            orderGoodsListAdapter?.notifyItemRemoved(index?:0)
            setTotal()
        }
    }

    fun setTotal() {
        var totalPrice = 0.0
        // goods of type "1" are counted separately from the other goods
        var cxNum = 0
        var normalNum = 0
        // Example: orders with totalAmount 10.5 and 20, one child of goodsType "1" with 2 packing
        // and 3 base units, and one other child with 1 and 0, give cxNum 5, normalNum 1 and
        // totalPrice 30.5. An order with null distributionInvoiceChilds adds 0 to both counts.
        selectedList.forEach { totalPrice += it.totalAmount;cxNum += it.distributionInvoiceChilds?.sumBy {if("1" == it.goodsType) it.packingUnitGoodsNum + it.baseUnitGoodsNum else 0} ?: 0;normalNum += it.distributionInvoiceChilds?.sumBy {if("1" != it.goodsType) it.packingUnitGoodsNum + it.baseUnitGoodsNum else 0} ?: 0 }
        var num = "";
        num += cxNum
        num += "+"
        num += normalNum
        // Shows the type "1" count and the other count joined by a plus, e.g. "5+1", with the
        // price to two decimals.
        tv_num_total.text = "已选：${num}件" + "  合计：" + String.format("￥%.2f", totalPrice) + "元"

    }

    /**
     * Shrinks and fades the two panels and the mask together. Hiding them waits for the mask fade
     * to end, and is skipped if isShow was set true meanwhile.
     */
    private fun animateEnd() {
        rl_bag.animate().scaleX(0f).scaleY(0f).alpha(0f).start()
        rl_cuxiao.animate().scaleX(0f).scaleY(0f).alpha(0f).start()
        maskView.animate().alpha(0f).setListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {
            }

            override fun onAnimationEnd(p0: Animator?) {
                if (!isShow) {
                    rl_bag.visibility = View.GONE
                    rl_cuxiao.visibility = View.GONE
                    maskView.visibility = View.GONE
                }
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationStart(p0: Animator?) {
            }

        }).start()
    }

    /**
     * Consumes the key while the overlay is up, so back only closes it; otherwise default handling
     * applies.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (maskView.visibility == View.VISIBLE) {
            isShow = false
            animateEnd()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }

    }

    /**
     * Requests the list with no parameters and replaces the adapter data with the result, which
     * may be null; the empty message shows only for a non-null list of size zero.
     */
    fun getOrderGoodInfo() {
        HttpCall.request(this, URLConstant.GET_DISTRIBUTION_LIST, null,

                object : GsonDialogHttpCallback<CombinedOrderBean>(this, "正在获取..") {
                    override fun onSuccess(result: ResultHolder<CombinedOrderBean>) {
                        super.onSuccess(result)
                        val dataList = result.dataList
                        if (dataList != null && dataList.size == 0) {
                            toast("暂无单据")
                        }
                        orderGoodsListAdapter?.dataList = dataList
                        orderGoodsListAdapter?.notifyDataSetChanged()
                        setTotal()

                    }

                    override fun onFailure(msg: String, errorCode: Int) {
                        super.onFailure(msg, errorCode)
                        toast(msg)
                    }

                })
    }

    /**
     * Sends the staff id as a string and the selected order ids comma-joined, e.g. ids 3 and 7
     * become "3,7". On success it reports RESULT_OK and closes.
     */
    private fun saveOrder(cust : ItineraryStaffBean?) {
        val params = mapOf("staffId" to "${cust?.staffId}","orderIds[]" to selectedList.map{it.orderId}.joinToString(","))
        HttpCall.request(this, URLConstant.SAVE_DISTRIBUTION_INVOICE, params, object : GsonDialogHttpCallback<BaseBean>(this, "加载中...") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("保存成功")
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as a cancelled pick, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                StaffChooseActivity.REQUEST_CODE -> {
                     // Clearing selectedList before the fetch means the total shown after the
                     // reload starts from zero for the new person.
                     val customer = data?.getSerializableExtra("customer") as ItineraryStaffBean
                    customName.setText(customer.staffName)
                    customName.tag = customer
                    selectedList.clear()
                    tv_telphone.setText(customer.phonenum)
                    getOrderGoodInfo()
                }
                // The following screen finished its work, so this one passes RESULT_OK back to its
                // own caller and closes.
                ADDREQUESTCODE -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }
}
