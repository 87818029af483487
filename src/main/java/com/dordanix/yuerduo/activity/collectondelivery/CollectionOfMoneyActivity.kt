/*
 * Records a payment collected from a customer store and posts it to the server. On creation it
 * loads the receipt methods, and the user then picks a store through a separate screen. The
 * store's result fills in the contact details and starts a balance lookup. The user then chooses a
 * receipt method from an action sheet and enters an amount, which the watcher limits to two
 * decimals. Submission checks that a store, a method and an amount are present, then posts them;
 * on success it returns RESULT_OK and closes. The isBalance and isReceiptMethod flags record
 * whether the last load failed, so the next tap on that field retries the load instead.
 */
package com.dordanix.yuerduo.activity.collectondelivery

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.CollectOnDeliveryBean
import com.dordanix.yuerduo.bean.ReceiptMethodBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import kotlinx.android.synthetic.main.layout_collect_of_money.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 * 收款
 */
class CollectionOfMoneyActivity : BaseActivity() {
    /**
     * Request code for the store picker; the history screen is started with REQUESTCODE + 1
     * (10081), which onActivityResult does not handle, so results from history are ignored.
     */
    var REQUESTCODE = 10080
    /**
     * Stays -1 until a store is picked; the submit check on the store name keeps -1 from being
     * sent.
     */
    var channelid = -1
    var channelRelationId = ""//客户编号
    var isBalance = true
    var isReceiptMethod = true
    var mReceiptMethodList = ArrayList<ReceiptMethodBean>()
    var mReceiptMethodId = ""
    /**
     * Sent with every submission; nothing shown here changes it.
     */
    var receiptMethodType = "1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_collect_of_money)
        topBar_title.text = "收款"
        topBar_right_button.text = "历史"
        topBar_right_button.visibility = View.VISIBLE
        // The history list is opened before the method list has loaded, and the load starts at
        // once in the background.
        topBar_right_button.onClick { startActivityForResult<CollectOnDeliveryListActivity>(REQUESTCODE + 1) }
        getReceiptMethod()
        ll_channelCompanyName.onClick { selectStore() }
        btn_submit.onClick { submit() }
        et_receiptAmount.addTextChangedListener(watcher)
        tv_balance.onClick { setBalance() }
        tv_receiptMethod.onClick { setReceiptMothod() }
    }

    /**
     * 设置收款方式
     */
    private fun setReceiptMothod() {
        // A false flag means the last load failed, so tapping reloads the list instead of opening
        // an empty or stale sheet.
        if (!isReceiptMethod) {
            tv_receiptMethod.hint = "数据加载中..."
            getReceiptMethod()
        } else {
            AlertView(
                "收款方式", null, "取消", null,
                mReceiptMethodList.map { it.ReceiptMethod }.toTypedArray(),
                this, AlertView.Style.ActionSheet,
                object : OnItemClickListener {
                    override fun onItemClick(o: Any?, position: Int) {
                        // A position of -1 is ignored, so the earlier choice and its id stay as
                        // they were.
                        if (position != -1) {
                            tv_receiptMethod.text = mReceiptMethodList[position].ReceiptMethod
                            // Only the id is kept for submission; the shown text is just for
                            // display.
                            mReceiptMethodId = mReceiptMethodList[position].id
                        }
                    }
                }
            ).show()
        }
    }

    /**
     * 设置账户余额
     */
    private fun setBalance() {
        // Tapping only refetches after a failed load; while the flag is true, which includes
        // before any store is chosen, the tap does nothing.
        if (!isBalance) {
            tv_balance.hint = "数据加载中..."
            getBalance(channelid)
        }
    }

    /**
     * 选择门店
     */
    private fun selectStore() {
        startActivityForResult<CollectionStoreListActivity>(REQUESTCODE)
    }

    /**
     * 提交
     */
    private fun submit() {
        // Store selection is judged by the displayed company name, which is set only in
        // onActivityResult.
        if(tv_channelCompanyName.text.isNullOrEmpty()){
            toast("请选择客户")
            return
        }
        // The id stays blank until an item is picked from the sheet, so a loaded list alone does
        // not pass this check.
        if(mReceiptMethodId.isBlank()){
            toast("请选择付款方式")
            return
        }
        val receiptAmount = et_receiptAmount.text.toString().trim()
        if (receiptAmount.isEmpty()) {
            toast("请输入收款金额")
            return
        }
        val receiptMemo = et_receiptMemo.text.toString().trim()
        // Every value is sent as a string; channelid is converted from its Int form.
        val params: Map<String, String> = mapOf(
            Pair("channelid", channelid.toString()), Pair("channelRelationId", channelRelationId),
            Pair("receiptAmount", receiptAmount), Pair("receiptMethodId", mReceiptMethodId),
            Pair("receiptMethodType", receiptMethodType), Pair("receiptMemo", receiptMemo)
        )
        HttpCall.request(this, URLConstant.COLLECT_OF_MONEY, params, object : GsonDialogHttpCallback<BaseBean>(this, "正在提交") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("提交成功")
                // RESULT_OK tells the caller that a collection was recorded.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    /**
     * 获取收款方式
     */
    private fun getReceiptMethod() {
        HttpCall.request(this, URLConstant.GET_RECEIPT_METHOD_LIST, null, object : GsonDialogHttpCallback<ReceiptMethodBean>(this, "正在获取收款方式") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                isReceiptMethod = false
                tv_receiptMethod.text = "收款方式获取失败，请点击重试"
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<ReceiptMethodBean>) {
                super.onSuccess(result)
                isReceiptMethod = true
                // A missing list becomes an empty one, so a later tap shows a sheet with no items
                // rather than reloading.
                mReceiptMethodList = (result.dataList ?: ArrayList<ReceiptMethodBean>()) as ArrayList<ReceiptMethodBean>
                tv_receiptMethod.text = ""
                tv_receiptMethod.hint = "请选择"
            }
        })
    }

    /**
     * 账户余额
     */
    private fun getBalance(channelid: Int) {
        val params: Map<String, String> = mapOf(Pair("channelid", channelid.toString()))
        HttpCall.request(this, URLConstant.COLLECT_OF_MONEY_BALANCE, params, object : GsonDialogHttpCallback<CollectOnDeliveryBean>(this, "正在获取账户余额") {
            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                isBalance = false
                tv_balance.text = "账户余额获取失败，请点击重试"
                toast(msg)
            }

            override fun onSuccess(result: ResultHolder<CollectOnDeliveryBean>) {
                super.onSuccess(result)
                isBalance = true
                // The balance is formatted to two decimals with a yuan sign, e.g. 12.5 becomes
                // "￥12.50".
                tv_balance.text = String.format("￥%.2f", result.data.balance)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE) {
            // The picked store arrives as a Serializable extra under the key "CollectionStore".
            val bean = data?.getSerializableExtra("CollectionStore") as CollectOnDeliveryBean
            tv_channelCompanyName.text = bean.channelCompanyName
            tv_contactsName.text = if (bean.contactsName.isNullOrEmpty()) {
                "暂无"
            } else {
                bean.contactsName
            }
            tv_contactsPhone.text = if (bean.contactsPhone.isNullOrEmpty()) {
                "暂无"
            } else {
                bean.contactsPhone
            }
            // The fixed-phone row and its divider line are shown or hidden together, so the layout
            // has no stray separator.
            if (bean.fixedTelephone.isNullOrEmpty()) {
                ll_fixedTelephone.visibility = View.GONE
                line.visibility = View.GONE
            } else {
                ll_fixedTelephone.visibility = View.VISIBLE
                line.visibility = View.VISIBLE
                tv_fixedTelephone.text = bean.fixedTelephone
            }
            if (bean.areaInfo.isNullOrEmpty() && bean.addressDetail.isNullOrEmpty()) {
                tv_addressDetail.text = "无位置信息"
            } else {
                // Area and detail are joined with no separator, and a missing part counts as
                // empty.
                tv_addressDetail.text = bean.areaInfo.orEmpty() + bean.addressDetail.orEmpty()
            }
            channelid = bean.channelid
            channelRelationId = bean.channelRelationId
            // A new store replaces the ids used by submit, and its balance is fetched right away.
            getBalance(channelid)
        }
    }

    // 收款金额最多保留两位小数
    private val watcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s.toString().contains(".")) {
                // This counts the digits after the first dot. For example, "12.345" has length 6
                // and a dot at index 2, so 6-1-2 = 3 > 2, and the text is cut to subSequence(0, 5)
                // = "12.34".
                if (s.toString().length - 1 - s.toString().indexOf(".") > 2) {
                    val s1 = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1)
                    // setText triggers this listener again, but the shortened text now has exactly
                    // two decimals, so the second pass makes no change.
                    et_receiptAmount.setText(s1)
                    // The cursor moves to the end because setText would otherwise reset its
                    // position.
                    et_receiptAmount.setSelection(s1.length)
                }
            }
        }
    }
}
