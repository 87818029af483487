package com.dordanix.yuerduo.bean

/**
 * transactionType holds its code as text, so compare it with strings; transactionHour and describe
 * may be null.
 */
class CustomerDepositDetailBean(
    var balance: Double = 0.0,                   // 余额
    var transactionHour: String? = null,         // 交易时间
    var describe: String? = null,                // 描述
    var transactionAmount: Double = 0.0,         // 交易量
    var transactionType: String = "",            // 交易类型 0.充值 1.支出
    var orderId: String = "",                    // 订单id
    var accountRechargeId: String = "",          // 充值id
    var orderSn: String = "",                    // 充值流水号
    var paymentWayName: String = ""              // 交易途径名
) : BaseBean()
