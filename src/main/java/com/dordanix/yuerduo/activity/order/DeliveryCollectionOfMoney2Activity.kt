/*
 * Records a cash-on-delivery payment for one delivery order. Buyer details come from the order
 * passed in the launching Intent, receipt methods are loaded from the server, and the amount,
 * chosen method, memo, location and a signature image are posted to the sign-order endpoint. When
 * the channel demands full payment the amount field is locked to the pending amount; otherwise a
 * watcher caps it and shows the unpaid remainder in the white-note field. mReceiptMethodList,
 * isReceiptMethod and mReceiptMethodId link the loader, the picker and submit, and submit refuses
 * until the picker has set an id. onActivityResult replaces the shown store details and then
 * requests that store's balance.
 */
package com.dordanix.yuerduo.activity.order

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.CollectOnDeliveryBean
import com.dordanix.yuerduo.bean.DeliveryOrderBean
import com.dordanix.yuerduo.bean.LocationBean
import com.dordanix.yuerduo.bean.ReceiptMethodBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.alert
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener

import java.io.File

import org.jetbrains.anko.toast
import org.jetbrains.anko.onClick

class DeliveryCollectionOfMoney2Activity : BaseActivity() {

    /**
     * Order read from the "data" extra; it stays null when the extra is absent or of another type,
     * and the safe calls below then put the text "null" into the fields.
     */
    var dataBean: DeliveryOrderBean? = null
    /**
     * Sent in submit as JSON; when null, an empty string is serialized in its place.
     */
    var location: LocationBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)

        setContentView(R.layout.layout_delivery_collect_of_money)

        dataBean = intent.getSerializableExtra("data") as? DeliveryOrderBean
        location = intent.getSerializableExtra("location") as? LocationBean
        // Local path of the image uploaded under the multipart key "signImg" in submit.
        imgpath = intent.getStringExtra("img")

        findViewById<TextView>(R.id.topBar_title).setText("货到付款")

        // The list is requested at once, so it is usually ready before the user opens the picker.
        getReceiptMethod();

        findViewById<TextView>(R.id.tv_channelCompanyName).text = dataBean?.buyerName
        findViewById<TextView>(R.id.tv_contactsName).text = dataBean?.channel?.contactsName
        findViewById<TextView>(R.id.tv_contactsPhone).text = dataBean?.buyerMobilePhone
        findViewById<TextView>(R.id.tv_addressDetail).text = dataBean?.deliveryAddress


        // Both receivable and paid start from pendingAmount, so the default entry is full payment.
        findViewById<TextView>(R.id.et_AmountReceivable).text = dataBean?.order?.pendingAmount.toString() //应收金额（待收款）
        findViewById<EditText>(R.id.et_paidAmount).setText(dataBean?.order?.pendingAmount.toString())

        // With payDelivery 1 the paid field cannot be focused or edited, and the white-note row is
        // hidden because no remainder is allowed.
        if (dataBean?.channel?.payDelivery == 1) { //payDelivery：是否必须全款支付(1：是)
            findViewById<LinearLayout>(R.id.lin_white_note).setVisibility(View.GONE)
            mustFullAmount = true
            findViewById<EditText>(R.id.et_paidAmount).setFocusable(false)
            findViewById<EditText>(R.id.et_paidAmount).setClickable(false)
            findViewById<EditText>(R.id.et_paidAmount).setEnabled(false)
        } else {
            findViewById<LinearLayout>(R.id.lin_white_note).setVisibility(View.VISIBLE)
            // The white-note field is output only; the watcher below writes the unpaid remainder
            // into it.
            findViewById<EditText>(R.id.et_whiteNoteAmount).setFocusable(false)
            findViewById<EditText>(R.id.et_whiteNoteAmount).setClickable(false)
            findViewById<EditText>(R.id.et_whiteNoteAmount).setEnabled(false)

            mustFullAmount = false
            findViewById<EditText>(R.id.et_paidAmount).addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // 最多保留两位小数
                    if (s.toString().contains(".")) {
                        // This counts the digits after the dot. For "12.345" the length is 6 and
                        // the dot is at 2, so 6-1-2=3 digits, and the text is cut to index 5,
                        // giving "12.34". setText runs the watcher again, but that pass finds only
                        // two digits and stops.
                        if (s.toString().length - 1 - s.toString().indexOf(".") > 2) {
                            val s1 = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
                            findViewById<EditText>(R.id.et_paidAmount).setText(s1.toString())
                            findViewById<EditText>(R.id.et_paidAmount).setSelection(s1.length)
                        }

                    }

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // The field is read directly, and empty or unparsable text counts as 0.
                    var s = findViewById<EditText>(R.id.et_paidAmount).text.toString()
                    if (s.isNullOrEmpty()) {
                        s = "0"
                    }
                    var i = s.toDoubleOrNull() ?: 0.0

                    // An entry above the pending amount is replaced by the pending amount. That
                    // setText re-enters this callback with a value that is no longer greater, so
                    // the else branch then fills the white-note field.
                    if (i > dataBean?.order?.pendingAmount!!) {
                        findViewById<EditText>(R.id.et_paidAmount).setText(dataBean?.order?.pendingAmount.toString())
                    } else {

                        if (s.isNullOrEmpty()) {
                            findViewById<EditText>(R.id.et_whiteNoteAmount).setText(String.format("%.2f", dataBean?.order?.pendingAmount.toString().toDouble()))
                        } else {
                            // The remainder is the pending amount minus the paid amount, shown
                            // with two decimals: pending 100 and paid 30.5 give "69.50". A parse
                            // failure is swallowed and leaves the previous remainder shown.
                            try {
                                var d = s.toDouble()
                                var paidAmount = dataBean?.order?.pendingAmount
                                var WhiteNoteAmount = paidAmount?.toDouble()!! - d
                                findViewById<EditText>(R.id.et_whiteNoteAmount).setText(String.format("%.2f", WhiteNoteAmount))
                            } catch (ex: Exception) {
                            }
                        }
                    }
                }
            })

        }


        findViewById<Button>(R.id.btn_submit).onClick {
            submit()
        }

        findViewById<Button>(R.id.btn_call).onClick {

            // The dealer phone is used first. Otherwise the staff phone list is used, taking only
            // the first entry when it is comma-separated, so "111,222" dials "111".
            var phone = dataBean?.order?.getBelongDealerPhone()
            if (phone.isNullOrEmpty()) {
                if (dataBean?.order?.getResponsibilityStaffPhones() != null && dataBean?.order?.getResponsibilityStaffPhones()?.contains(",")!!) {
                    phone = dataBean?.order?.getResponsibilityStaffPhones()?.split(",")?.get(0)
                } else
                    phone = dataBean?.order?.getResponsibilityStaffPhones();
            }

            // Only the second button (index 1) acts. ACTION_DIAL opens the dialer with the number
            // filled in and does not place the call.
            alert(this@DeliveryCollectionOfMoney2Activity, "提示", "是否拨打电话：$phone", "取消", "确认") { index, _ ->
                if (index == 1) {
                    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
                }
            }
        }

        findViewById<TextView>(R.id.tv_receiptMethod).onClick {
            setReceiptMothod()
        }
    }

    /**
     * After a failed load this retries and shows a loading hint; otherwise it opens an action
     * sheet of the method names in list order.
     */
    private fun setReceiptMothod() {
        if (!isReceiptMethod) {
            findViewById<TextView>(R.id.tv_receiptMethod).setHint("数据加载中...")
            getReceiptMethod()
        } else {
            AlertView("收款方式", null, "取消", null, mReceiptMethodList.map { it.ReceiptMethod }.toTypedArray(), this, AlertView.Style.ActionSheet, object : OnItemClickListener {
                override fun onItemClick(o: Any?, position: Int) {
                    // Only a non-negative position indexes the list; -1 keeps the previous choice.
                    if (position != -1) {
                        findViewById<TextView>(R.id.tv_receiptMethod).setText(mReceiptMethodList[position].ReceiptMethod)
                        mReceiptMethodId = mReceiptMethodList[position].id
                    }

                }
            }).show()
        }
    }

    /**
     * Set in onCreate from payDelivery.
     */
    var mustFullAmount = false //是否必须全款支付
    /**
     * Matched against requestCode in onActivityResult.
     */
    var REQUESTCODE = 10080
    /**
     * Filled from the store returned in onActivityResult and passed to getBalance.
     */
    var channelid = -1
    var channelRelationId = ""
    var isBalance = true
    /**
     * Starts true, so the picker opens with the current list, possibly empty, until a load fails
     * and sets this false.
     */
    var isReceiptMethod = true
    var mReceiptMethodList = arrayListOf<ReceiptMethodBean>()
    /**
     * An empty value blocks submit; only the picker sets it.
     */
    var mReceiptMethodId = ""
    var receiptMethodType = "1"
    var imgpath = ""

    /**
     * Checks run in order: first a receipt method, then an amount that parses as a number. Only
     * then is the request built.
     */
    private fun submit() {
        if (mReceiptMethodId.isNullOrBlank()) {
            toast("请选择付款方式")
        } else if (findViewById<EditText>(R.id.et_paidAmount).text.toString().toDoubleOrNull() == null) {
            toast("请输入实收金额")
        } else {
            val param = mapOf(
                    "id" to "${dataBean?.id}",
                    "amount" to findViewById<EditText>(R.id.et_paidAmount).text.toString(),
                    "paymentWayId" to mReceiptMethodId,
                    "memo" to findViewById<EditText>(R.id.et_receiptMemo).text.toString().trim(),
                    "location" to (Gson().toJson((location ?: ""))),
                    "img" to "signImg"
            )

            var fileList = arrayListOf<File>()
            fileList.add(File(imgpath))
            val fileParam = mapOf(
                    "signImg" to fileList
            )

            // The button is disabled so that repeated taps cannot send duplicate requests while
            // one is running; both callbacks enable it again.
            findViewById<Button>(R.id.btn_submit).setClickable(false)

            HttpCall.post(this, URLConstant.TO_SIGN_ORDER, param, fileParam, object : GsonDialogHttpCallback<BaseBean>(this, "正在提交") {
                override fun onFailure(msg: String, errorCode: Int) {
                    super.onFailure(msg, errorCode)
                    toast(msg)
                    findViewById<Button>(R.id.btn_submit).setClickable(true)

                }

                override fun onSuccess(result: ResultHolder<BaseBean>) {
                    super.onSuccess(result)
                    findViewById<Button>(R.id.btn_submit).setClickable(true)
                    toast("提交成功")

                    if (dataBean != null) {
                        // If a DeliveryOrderListActivity is already in the task, CLEAR_TOP
                        // finishes the activities above it, this screen included.
                        startActivity(Intent(this@DeliveryCollectionOfMoney2Activity, DeliveryOrderListActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

                        })
                    }
                }
            })
        }
    }

    private fun getReceiptMethod() {
        HttpCall.request(this, URLConstant.GET_RECEIPT_METHOD_LIST, null, object : GsonDialogHttpCallback<ReceiptMethodBean>(this, "正在获取收款方式") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                isReceiptMethod = false
                findViewById<TextView>(R.id.tv_receiptMethod).setText("收款方式获取失败，请点击重试")
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<ReceiptMethodBean>) {
                super.onSuccess(result)
                isReceiptMethod = true
                // A null dataList becomes an empty list, so the picker never indexes null.
                mReceiptMethodList = (result.dataList ?: arrayListOf()) as ArrayList<ReceiptMethodBean>
                // The failure text is cleared so that the "请选择" hint shows.
                findViewById<TextView>(R.id.tv_receiptMethod).setText("")
                findViewById<TextView>(R.id.tv_receiptMethod).setHint("请选择")

            }
        })
    }

    /**
     * The channel id is sent as a string, and the balance is shown with a ￥ prefix and two
     * decimals. A failure replaces the balance text with a retry message.
     */
    private fun getBalance(channelid: Int) {
        var params = mapOf("channelid" to channelid.toString())
        HttpCall.request(this, URLConstant.COLLECT_OF_MONEY_BALANCE, params, object : GsonDialogHttpCallback<CollectOnDeliveryBean>(this, "正在获取账户余额") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                isBalance = false
                findViewById<TextView>(R.id.tv_balance).setText("账户余额获取失败，请点击重试")
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<CollectOnDeliveryBean>) {
                super.onSuccess(result)
                isBalance = true

                findViewById<TextView>(R.id.tv_balance).setText(String.format("￥%.2f", result.data.balance))

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for REQUESTCODE is handled; anything else leaves the screen
        // unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE) {
            val bean = data?.getSerializableExtra("CollectionStore") as CollectOnDeliveryBean

            findViewById<TextView>(R.id.tv_channelCompanyName).setText(bean?.channelCompanyName)
            // Null or empty contact values show "暂无" instead of a blank.
            findViewById<TextView>(R.id.tv_contactsName).setText(bean?.contactsName.takeUnless { it.isNullOrEmpty() } ?: "暂无")
            findViewById<TextView>(R.id.tv_contactsPhone).setText(bean?.contactsPhone.takeUnless { it.isNullOrEmpty() } ?: "暂无")

            // The fixed-telephone row and its divider are shown or hidden together.
            if (bean?.fixedTelephone.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.ll_fixedTelephone).setVisibility(View.GONE)
                findViewById<View>(R.id.line).setVisibility(View.GONE)
            } else {
                findViewById<LinearLayout>(R.id.ll_fixedTelephone).setVisibility(View.VISIBLE)
                findViewById<View>(R.id.line).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_fixedTelephone).setText(bean?.fixedTelephone)

            }

            // "无位置信息" appears only when both the area and the detail are empty; otherwise the two
            // are joined, with a null part shown as "".
            if (bean?.getAreaInfo().isNullOrEmpty() && bean?.getAddressDetail().isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_addressDetail).setText("无位置信息")
            } else {
                findViewById<TextView>(R.id.tv_addressDetail).setText("${bean?.getAreaInfo() ?: ""}${bean?.getAddressDetail() ?: ""}")
            }
            // The store ids are kept on the activity before the balance is requested for the new
            // channel.
            channelid = bean.channelid
            channelRelationId = bean.channelRelationId
            getBalance(channelid = channelid)
        }

    }

}
