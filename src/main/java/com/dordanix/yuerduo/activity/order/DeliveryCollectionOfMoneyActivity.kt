/*
 * Runs the cash-on-delivery collection screen for one delivery order. On create, it reads a
 * DeliveryOrderBean from the intent, fills the buyer, contact, address and amount fields, and
 * starts loading the receipt-method list. Tapping the receipt-method field opens an action sheet
 * built from that list, and the chosen id is kept in mReceiptMethodId. Submit checks that id and
 * the paid amount, posts them to TO_SIGN_ORDER and then returns to DeliveryOrderListActivity. A
 * result for REQUESTCODE replaces the shown customer details with a CollectOnDeliveryBean and
 * fetches that channel's balance.
 */
package com.dordanix.yuerduo.activity.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.CollectOnDeliveryBean
import com.dordanix.yuerduo.bean.DeliveryOrderBean
import com.dordanix.yuerduo.bean.ReceiptMethodBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class DeliveryCollectionOfMoneyActivity : BaseActivity() {

    var dataBean: DeliveryOrderBean? = null
    var editable = false//实收金额是否可编辑
    /**
     * Only onActivityResult matches this code, so a result is handled only when its request code
     * equals 10080.
     */
    var REQUESTCODE = 10080
    var channelid = -1//渠道id
    var channelRelationId = ""//渠道客户id
    var isBalance = true//标记余额获取成功
    /**
     * This starts as true, so a tap before the first response arrives opens a sheet built from the
     * still-empty list.
     */
    var isReceiptMethod = true//标记收款方式获取成功
    /**
     * The action sheet shows items in this list's order, so a clicked position indexes straight
     * back into it.
     */
    var mReceiptMethodList = arrayListOf<ReceiptMethodBean>()//收款方式列表
    /**
     * An empty value means nothing has been chosen yet, and submit() refuses to send in that
     * state.
     */
    var mReceiptMethodId = ""//选中的收款方式id
    var receiptMethodType = "1"//收款方式类型
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_delivery_collect_of_money)
        // The safe cast gives null when the extra is absent or of another type, and then every
        // dataBean?. read below sets null text.
        dataBean = intent.getSerializableExtra("data") as? DeliveryOrderBean//初始化数据
        editable = intent.getBooleanExtra("editable",false)
        findViewById<TextView>(R.id.topBar_title).text = "货到付款"
        //获取服务器返回的收款方式数据
        getReceiptMethod()
        findViewById<TextView>(R.id.tv_channelCompanyName).text = dataBean?.buyerName
        findViewById<TextView>(R.id.tv_contactsName).text = dataBean?.channel?.contactsName
        findViewById<TextView>(R.id.tv_contactsPhone).text = dataBean?.buyerMobilePhone
        findViewById<TextView>(R.id.tv_addressDetail).text = dataBean?.deliveryAddress
        //应收账款
        findViewById<TextView>(R.id.et_AmountReceivable).text = dataBean?.totalAmount
        //实收账款
        findViewById<EditText>(R.id.et_paidAmount).setText(dataBean?.totalAmount)
        // When editable, the field is enabled and the prefilled total is cleared, so the user must
        // type the paid amount. Otherwise it stays disabled and shows totalAmount.
        if (editable){
            findViewById<EditText>(R.id.et_paidAmount).isFocusable = true
            findViewById<EditText>(R.id.et_paidAmount).isClickable = true
            findViewById<EditText>(R.id.et_paidAmount).isEnabled = true
            findViewById<EditText>(R.id.et_paidAmount).setText("")
        }else{
            findViewById<EditText>(R.id.et_paidAmount).isFocusable = false
            findViewById<EditText>(R.id.et_paidAmount).isClickable = false
            findViewById<EditText>(R.id.et_paidAmount).isEnabled = false
        }

        findViewById<Button>(R.id.btn_submit).onClick {
            //提交
            submit()
        }

        findViewById<TextView>(R.id.tv_receiptMethod).onClick {
            setReceiptMothod()
        }
    }

    /*选择收款方式*/
    private fun setReceiptMothod() {
        // After a failed load, a tap retries the request instead of opening the sheet. The user
        // must tap again once the data arrives.
        if (!isReceiptMethod){
            findViewById<TextView>(R.id.tv_receiptMethod).hint = "数据加载中..."
            getReceiptMethod()
            return
        }
        // This maps each method to its ReceiptMethod label, keeping the list order so positions
        // line up.
        val ss = mReceiptMethodList.map { it.ReceiptMethod }.toTypedArray()
        val onItemClickListener = object : OnItemClickListener{
            override fun onItemClick(obj: Any?, position: Int) {
                // Position -1 is ignored, which leaves the earlier choice and label unchanged.
                if (position != -1 ) {
                    findViewById<TextView>(R.id.tv_receiptMethod).text = mReceiptMethodList[position].ReceiptMethod
                    mReceiptMethodId = mReceiptMethodList[position].id
                }
            }

        }
        // Builds an action sheet titled 收款方式 with a 取消 button and the labels in ss. It has no
        // destructive items.
        val alert = AlertView("收款方式",null,"取消",
                null,ss,this, AlertView.Style.ActionSheet, onItemClickListener)
        alert.show()
    }

    /*提交*/
    private fun submit() {
        //验证收款方式
        if (mReceiptMethodId.isBlank()){
            toast("请选择付款方式")
            return
        }
        // amount is the field's Editable, checked both raw and trimmed below.
        val amount = findViewById<EditText>(R.id.et_paidAmount).text
        //实收账款不为空
        if (amount.isNullOrEmpty()){
            toast("请输入收款金额")
            return
        }
        // Only the exact trimmed texts "0" and "0.0" are rejected. For example, "0.00" passes this
        // check.
        if (amount.trim().toString() == "0" || amount.trim().toString() == "0.0") {
            toast("请输入收款金额")
            return
        }
        val receiptMemo = findViewById<EditText>(R.id.et_receiptMemo).text.toString().trim()
        // The order id is produced by a string template, and the amount is the field's untrimmed
        // text. The memo is trimmed.
        val params = mapOf("id" to "${dataBean?.id}","amount" to findViewById<EditText>(R.id.et_paidAmount).text.toString(),
                "paymentWayId" to mReceiptMethodId, "memo" to receiptMemo)
        HttpCall.request(this, URLConstant.TO_SIGN_ORDER ,params,object : GsonDialogHttpCallback<BaseBean>(this,"正在提交"){
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("提交成功")
                val intent = Intent(this@DeliveryCollectionOfMoneyActivity,DeliveryOrderListActivity::class.java)
                // With CLEAR_TOP, if the list activity is already in the task, the activities
                // above it, this one included, are finished.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
        } )
    }

    /*获取收款方式*/
    private fun getReceiptMethod() {
        // Sends no parameters, and the callback shows a progress dialog while it waits.
        HttpCall.request(this, URLConstant.GET_RECEIPT_METHOD_LIST ,null,object : GsonDialogHttpCallback<ReceiptMethodBean>(this,"正在获取收款方式"){
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                // Clearing the flag makes the next tap on tv_receiptMethod call this method again.
                isReceiptMethod = false
                findViewById<TextView>(R.id.tv_receiptMethod).text = "收款方式获取失败，请点击重试"
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<ReceiptMethodBean>) {
                super.onSuccess(result)
                isReceiptMethod = true
                // A null dataList becomes an empty list, so the sheet then has no items rather
                // than failing.
                mReceiptMethodList = (result.dataList ?: arrayListOf<ReceiptMethodBean>()) as ArrayList<ReceiptMethodBean>
                // Clearing the failure text lets the 请选择 hint show through.
                findViewById<TextView>(R.id.tv_receiptMethod).text = ""
                findViewById<TextView>(R.id.tv_receiptMethod).hint = "请选择"
            }
        } )
    }

    /**
     * The balance request sends channelid as a string parameter; in this file only
     * onActivityResult calls it.
     */
    private fun getBalance(channelid: Int) {
        val params = mapOf("channelid" to "$channelid")
        HttpCall.request(this, URLConstant.COLLECT_OF_MONEY_BALANCE ,params,object : GsonDialogHttpCallback<CollectOnDeliveryBean>(this,"正在获取账户余额"){
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                isBalance = false
                findViewById<TextView>(R.id.tv_balance).text = "账户余额获取失败，请点击重试"
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<CollectOnDeliveryBean>) {
                super.onSuccess(result)
                isBalance = true
                // Formats with two decimals, for example a balance of 12.5 shows as ￥12.50.
                findViewById<TextView>(R.id.tv_balance).text = String.format("￥%.2f",result.data.balance)
            }
        } )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE) {
            // Expects the result intent to carry CollectionStore. The non-safe cast fails if the
            // extra is missing or of another type.
            val it = data?.getSerializableExtra("CollectionStore") as CollectOnDeliveryBean
            findViewById<TextView>(R.id.tv_channelCompanyName).text = it.channelCompanyName
            val contactsName = it.contactsName
            // A null or empty contact name shows 暂无 instead.
            findViewById<TextView>(R.id.tv_contactsName).text = if (contactsName.isNullOrEmpty()){
                "暂无"
            }else{
                contactsName
            }
            val contactsPhone = it.contactsPhone
            findViewById<TextView>(R.id.tv_contactsPhone).text = if (contactsPhone.isNullOrEmpty()){
                "暂无"
            }else{
                contactsPhone
            }
            // The fixed-telephone row and its divider line are shown only when a number is
            // present; otherwise both are removed from layout.
            if (!it.fixedTelephone.isNullOrEmpty()){
                findViewById<LinearLayout>(R.id.ll_fixedTelephone).visibility = View.VISIBLE
                findViewById<View>(R.id.line).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_fixedTelephone).text = it.fixedTelephone
            }else{
                findViewById<LinearLayout>(R.id.ll_fixedTelephone).visibility = View.GONE
                findViewById<View>(R.id.line).visibility = View.GONE
            }
            val areaInfo = it.areaInfo
            // Missing parts count as empty, so areaInfo "A" with a null addressDetail shows "A".
            // Only when both are null or empty does 无位置信息 appear.
            if (!areaInfo.isNullOrEmpty() || !it.addressDetail.isNullOrEmpty()){
                findViewById<TextView>(R.id.tv_addressDetail).text = (areaInfo ?: "") + (it.addressDetail ?: "")
            }else{
                findViewById<TextView>(R.id.tv_addressDetail).text = "无位置信息"
            }
            // The chosen channel's ids are stored before the balance for that channel is loaded.
            channelid = it.channelid
            channelRelationId = it.channelRelationId
            getBalance(channelid)
        }
    }
}
