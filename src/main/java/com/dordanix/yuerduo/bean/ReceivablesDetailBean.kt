/*
 * Mutable BaseBean for one transaction record: balance, amount, type, order and recharge ids, and
 * payment way name.
 */
package com.dordanix.yuerduo.bean

/**
 * Only transactionHour and describe may be null; the other properties default to zero or an empty
 * string.
 */
class ReceivablesDetailBean(

    var balance: Double = 0.0,
    var transactionHour: String? = null,
    var describe: String? = null,
    var transactionAmount: Double = 0.0,
    var transactionType: String = "",
    var orderId: String = "",
    var accountRechargeId: String = "",
    var orderSn: String = "",
    var paymentWayName: String = ""
) : BaseBean()
