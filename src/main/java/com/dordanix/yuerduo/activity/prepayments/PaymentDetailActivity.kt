/*
 * Shows one collected payment that arrives as a serialized PaymentBean under the "data" extra.
 * onCreate sets the layout and title, then hands the bean to initView to fill the text views.
 * initView must run after setContentView, because the synthetic view references resolve against
 * that layout.
 */
package com.dordanix.yuerduo.activity.prepayments

import android.os.Bundle
import android.widget.TextView

import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.PaymentBean
import com.dordanix.yuerduo.extention.bindPhoneCall

import kotlinx.android.synthetic.main.layout_payment_detail.*

class PaymentDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_payment_detail)
        topBar_title.text = "代收货款详情"
        // The hard cast throws if the extra is missing or of another type. The caller must put a
        // PaymentBean, as getPaymentData does.
        val payBean = intent.getSerializableExtra("data") as PaymentBean
        initView(payBean)
    }

    private fun initView(bean: PaymentBean) {
        tv_channelCompanyName.text = bean.channelRelation.channelCompanyName ?: ""
        tv_receiptCreate.text = bean.staffName ?: ""
        // A null or empty contact name or phone shows the "暂无" placeholder instead of blank text.
        tv_contactsName.text = if (bean.channelRelation.contactsName.isNullOrEmpty()) "暂无" else bean.channelRelation.contactsName
                ?: ""
        tv_contactsPhone.text = if (bean.channelRelation.contactsPhone.isNullOrEmpty()) "暂无" else bean.channelRelation.contactsPhone
                ?: ""
        tv_receiptMemo.text = if (bean.receiptMemo.isNullOrEmpty()) "暂无" else bean.receiptMemo ?: ""
        (tv_contactsPhone as TextView).bindPhoneCall()
        // The placeholder appears only when both address parts are null or empty. Otherwise the
        // parts are joined with null as empty, so a city of "A" with no detail shows "A".
        if (bean.channelRelation.companyAddress.isNullOrEmpty()
                && bean.channelRelation.companyAddressDetail.isNullOrEmpty()) {
            tv_addressDetail.text = "无位置信息"
        } else {
            tv_addressDetail.text = "${bean.channelRelation.companyAddress ?: ""}${bean.channelRelation.companyAddressDetail ?: ""}"
        }
        // If collectionPaymentWay is null, the safe call sets the text to null, leaving the view
        // empty.
        tv_receiptMethod.text = bean.collectionPaymentWay?.wayName
        tv_receiptAmount.text = String.format("￥%.2f", bean.receiptAmount)
        tv_collectionTime.text = bean.collectionTimeStr ?: ""
    }
}
