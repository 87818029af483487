package com.dordanix.yuerduo.bean

/**
 * Counts default to zero and orderState to 0, so an unset instance reads as unprocessed.
 */
class DeliveryBean(
    var freight: Double = 0.0,           // 单前凭证计算运费, 非 0 为待收款
    var sumNum: Int = 0,                 // 本次订单物料数
    var sumAboutNum: Int = 0,            // 本次订单终端数
    var deliveryNum: Int = 0,            // 库存物料数(已发货的物料总数量)
    var deliveryAboutNum: Int = 0,       // 库存终端数(已发货的终设备品总数量)
    var withOr: Boolean = false,         // 是否带单(压款)
    var orderState: Int = 0              // 凭证订单状态 0 : 未处理 1 : 已发货 2 : 已退货
) : BaseBean()
