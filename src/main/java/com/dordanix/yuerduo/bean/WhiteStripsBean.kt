/*
 * Holds order amounts, order number, channel, iousState, delivery time and totalRow, extending
 * BaseBean.
 */
package com.dordanix.yuerduo.bean

class WhiteStripsBean
(
    var receiptAmount: Double = 0.toDouble(),
    var orderSn: String = "",
    var channelName: String = "",
    var iousState: Int = 0,
    var deliveryTime: String = "",
    var totalAmount: Double = 0.toDouble(),
    var totalRow: Int = 0
) : BaseBean()
