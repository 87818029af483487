/*
 * Screen for finishing a car-sale order before it is submitted. It takes the order fields passed
 * in the launching intent, fetches the sales policy and the receipt-method list from the server,
 * and keeps the order, payable and still-receivable amounts in step as the user types a round-off
 * (cut) amount and a paid amount. Each of those two fields carries two watchers: one trims input
 * to two decimals, and one recomputes the dependent fields, with a flag guarding against re-entry
 * when it writes back. On submit it checks the receipt method and the policy's credit rule, adds
 * the edited values to params and posts the order.
 */
package com.dordanix.yuerduo.activity.carsale

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.BaseBean
import com.dordanix.yuerduo.bean.CarSalesPolicyBean
import com.dordanix.yuerduo.bean.ReceiptMethodBean
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.net.GsonDialogHttpCallback
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dorbeza.lightdialog.alert.AlertView
import com.dorbeza.lightdialog.common.listener.OnItemClickListener
import kotlinx.android.synthetic.main.activity_my_car_sale_edit.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class MyCarSaleEditActivity : BaseActivity() {
    var value = 0

    var carSaleBean: CarSalesPolicyBean? = null

    /**
     * Read from the intent; the value 3 locks both input fields so the amounts stay at their
     * initial values.
     */
    var accountType = 0

    /**
     * Parsed from params["totalPrice"] and used as the base for every derived amount below.
     */
    var total = 0.0     //总金额

    var rebate = 0.0    //返利金额

    /**
     * Set while a compute watcher runs, so its own setText on the same field re-enters
     * afterTextChanged without calculating a second time.
     */
    var cutFlag = false //抹零
    var paidFlag = false //已收金额

    var mReceiptMethodList = arrayListOf<ReceiptMethodBean>()
    /**
     * Becomes false after a failed fetch, which switches a tap on tv_paidMethod from picking a
     * method to retrying the fetch.
     */
    var isReceiptMethod = true
    /**
     * Stays empty until the user picks from the action sheet; submit checks it when a paid amount
     * was entered.
     */
    var mReceiptMethodId = ""   //收款方式id

    /**
     * Replaced in onCreate by the map from the intent; submit adds its keys to this same map
     * before posting.
     */
    var params =  hashMapOf<String,String>()


    // 小数点后最多保留两位
    private val cutWatcher = object:TextWatcher{
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Fires when more than two characters follow the dot, e.g. "12.345": length 6, dot at
            // 2, 6-1-2 = 3 > 2, so it is cut to index 5, giving "12.34". The resulting setText
            // calls this watcher again, but the text now has two decimals, so it stops there.
            if(s.toString().contains(".")&& s.toString().length-1-s.toString().indexOf(".")>2){
                var s = s.toString().subSequence(0,s.toString().indexOf(".")+2+1)
                et_cutMoney.setText(s)
                et_cutMoney.setSelection(s.length)
            }
        }

    }

    // 小数点后最多保留两位
    private val paidWatcher = object:TextWatcher{
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if(s.toString().contains(".")&& s.toString().length-1-s.toString().indexOf(".")>2){
                var s = s.toString().subSequence(0,s.toString().indexOf(".")+2+1)
                et_paidMoney.setText(s)
                et_paidMoney.setSelection(s.length)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_car_sale_edit)
        topBar_title.text = "我的车销单"
        // The intent must carry a serializable HashMap<String,String> under "params", or this cast
        // fails.
        params = intent.getSerializableExtra("params") as HashMap<String,String>
        accountType = intent.getIntExtra("accountType",0)
        // Both requests are asynchronous; until the policy arrives, carSaleBean is null and
        // orderDiscount and creditSales are taken as 0 below.
        getPolicyData()
        getReceiptMethod()
        tv_paidMethod.onClick {
            setReceiptMothod()
        }

        if(3 == accountType){
            et_cutMoney.isEnabled = false
            et_cutMoney.isFocusable = false
            et_paidMoney.isEnabled = false
            et_paidMoney.isFocusable = false
        }

        // A missing totalPrice gives 0.0, as does a missing rebateTotal below.
        total = params["totalPrice"]?.toDouble()?:0.0

        et_allMoney.setText(params["totalPrice"])   //原价

        et_orderMoney.setText(params["totalPrice"])    //订单金额

        rebate = params["rebateTotal"]?.toDouble()?:0.0

        et_rebate_deduction.setText(params["rebateTotal"])

        //应收金额
        et_should_amount.setText(String.format("%.2f",total-rebate))
        tv_receivableAmount.setText(String.format("%.2f",total-rebate))

        et_cutMoney.addTextChangedListener(cutWatcher)
        et_paidMoney.addTextChangedListener(paidWatcher)

        et_cutMoney.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {
                if (!cutFlag) {
                    cutFlag = true

                    var mount = et_cutMoney.text.toString()
                    if (mount.isNullOrBlank() || mount.toDoubleOrNull() == null) {
                        mount = "0"
                    }
                    // The cap is orderDiscount as a percentage of total, e.g. 5 × 200 × 0.01 =
                    // 10.0; with no policy loaded it is 0.
                    val maxWipeZero = (carSaleBean?.orderDiscount ?: 0.0) * total * 0.01
                    var paidmount = et_paidMoney.text.toString()
                    if (paidmount.isNullOrBlank() || paidmount.toDoubleOrNull() == null) {
                        paidmount = "0"
                    }
                    if(!mount.isNullOrBlank()){
                        // Over the cap, the field is clamped to it. Example: cap 10, typed 15,
                        // total 200, rebate 20, paid 50 gives cut "10.00", order "190.00", payable
                        // "170.00" and receivable max(0, 120) = "120.00".
                        if(mount.toDouble()>maxWipeZero){
                            toast("抹零金额不能超过${String.format("%.2f",maxWipeZero)}")
                            et_cutMoney.setText(String.format("%.2f",maxWipeZero))
                            et_orderMoney.setText(String.format("%.2f",total-maxWipeZero))
                            et_should_amount.setText(String.format("%.2f",total-maxWipeZero-rebate))
                            tv_receivableAmount.setText(String.format("%.2f",maxOf(0.0,total-maxWipeZero-rebate-paidmount.toDouble())))
                        }else{
                            // Within the cap, the typed amount is used directly; receivable is
                            // floored at 0 when paid exceeds payable.
                            et_orderMoney.setText(String.format("%.2f",total-mount.toDouble()))

                            et_should_amount.setText(String.format("%.2f",total-mount.toDouble()-rebate))
                            //应收金额（应收 - 已收）
                            tv_receivableAmount.setText(String.format("%.2f",maxOf(0.0,total-mount.toDouble()-rebate-paidmount.toDouble())))
                        }
                    }

                    cutFlag = false
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        et_paidMoney.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {
                if (!paidFlag) {
                    paidFlag = true
                    var mount = et_paidMoney.text.toString()
                    if (mount.isNullOrBlank() || mount.toDoubleOrNull() == null) {
                        mount = "0"
                    }

                    // Works from the displayed payable amount rather than total, so it already
                    // reflects the current cut amount.
                    var ordermont = et_should_amount.text.toString()
                    if (ordermont.isNullOrBlank()) {
                        ordermont = "0"
                    }

                    //应收金额
                    val receivableMont = ordermont.toDouble()-mount.toDouble()
                    // Overpayment shows a plain "0" instead of a negative amount.
                    if (receivableMont < 0) {
                        tv_receivableAmount.setText("0")
                    } else {
                        tv_receivableAmount.setText(String.format("%.2f",receivableMont))
                    }
                    paidFlag = false
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

        btnSubmit.onClick {
            // A paid amount without a chosen receipt method blocks submission.
            if(mReceiptMethodId.isEmpty()&&et_paidMoney.text.toString().isNotEmpty()){
                toast("请选择收款方式")
                return@onClick
            }else{
                var receiptAmount = 0.0
                // The outstanding receivable amount decides whether this is a credit sale.
                if(tv_receivableAmount.text.toString().isEmpty()){
                    receiptAmount = 0.0
                }else{
                    receiptAmount = tv_receivableAmount.text.toString().toDouble()
                }
                // When creditSales is 0, or the policy has not loaded, any remaining receivable
                // amount blocks submission.
                if((carSaleBean?.creditSales ?: 0.0).toInt() == 0&&receiptAmount != 0.0){
                    toast("不允许赊销")
                }else{
                    // The field texts are sent as typed; empty fields go as empty strings.
                    params["orderType"] = "2"
                    params["reliefAmount"] = et_cutMoney.text.toString()//抹零金额
                    params["ordePaid"] = et_paidMoney.text.toString()   //已收金额
                    params["paymentWayId"] = mReceiptMethodId   //收款方式
                    params["ordePaidMemo"] = et_remark.text.toString()  //备注

                    comfirm()
                }
            }
        }
    }

    /**
     * 获取车销政策
     */
    private fun getPolicyData() {
        HttpCall.request(this, URLConstant.GET_CAR_SALES_POLICY, null, object : GsonHttpCallback<CarSalesPolicyBean>() {
            override fun onSuccess(result: ResultHolder<CarSalesPolicyBean>) {
                carSaleBean = result.data
            }

            override fun onFailure(msg: String, errorCode: Int) {
                toast("政策获取失败")
            }
        })
    }

    /**
     * 收款方式选择或重试
     */
    private fun setReceiptMothod(){
        // After a failed fetch, a tap reloads the list instead of opening the picker.
        if(!isReceiptMethod){
            tv_paidMethod.setHint("数据加载中...")
            getReceiptMethod()
        }else{
            // Labels keep the list order, so the picked position indexes mReceiptMethodList
            // directly; -1 means cancel.
            val stringArray = mReceiptMethodList.map { it.ReceiptMethod }.toTypedArray()
            AlertView("收款方式", null, "取消", null,
                    stringArray, this, AlertView.Style.ActionSheet,OnItemClickListener { obj, position ->
                // -1 为取消
                if (position != -1) {
                    tv_paidMethod.text = mReceiptMethodList[position].ReceiptMethod
                    mReceiptMethodId = mReceiptMethodList[position].id
                }}).show()
        }
    }

    private fun getReceiptMethod(){
        HttpCall.request(this, URLConstant.GET_RECEIPT_METHOD_LIST, null, object : GsonDialogHttpCallback<ReceiptMethodBean>(this,"正在获取收款方式"){
            override fun onSuccess(result: ResultHolder<ReceiptMethodBean>) {
                super.onSuccess(result)
                isReceiptMethod = true
                // A null dataList becomes an empty list, so the picker then opens with no items.
                mReceiptMethodList = (result.dataList ?:arrayListOf<ReceiptMethodBean>()) as ArrayList<ReceiptMethodBean>
                tv_paidMethod.text = ""
                tv_paidMethod.setHint("请选择")
            }

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                isReceiptMethod = false
                // This text also tells the user that a tap retries, matching the isReceiptMethod =
                // false path.
                tv_paidMethod.text = "收款方式获取失败，请点击重试"
                toast(msg)
            }
        })
    }

    /**
     * 立即提交
     */
    private fun comfirm(){
        HttpCall.request(this, URLConstant.ADD_ORDER, params, object : GsonDialogHttpCallback<BaseBean>(this,"正在提交") {
            override fun onSuccess(result: ResultHolder<BaseBean>) {
                super.onSuccess(result)
                toast("提交成功")
                // Reports success to the caller before closing.
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailure(msg: String, errorCode: Int) {
                super.onFailure(msg, errorCode)
                // Error code 5 is shown after 500 ms in a dialog that cannot be cancelled; every
                // other error appears as a toast.
                if(errorCode!=5){
                    toast(msg)
                }else{
                    Handler().postDelayed({
                        val alertView = AlertView("提示", "${msg}", "确定", null, null,
                                this@MyCarSaleEditActivity, AlertView.Style.Alert, null)
                        alertView.setCancelable(false)
                        alertView.show()
                    }, 500)
                }
            }
        })
    }
}
