package com.dordanix.yuerduo.bean

/**
 * 配运订单
 */
class DeliveryFreightBean(
    var freight : Double = 0.0,//运价
    var sumNum : Int = 0,
    var sumAboutNum : Int = 0,//已配送
    var sumNotSaleNum : Int = 0,//未配送
    var withOr : Boolean = false,//是否调出分仓
    var orderState : Int = 0,//1:未配送 ； 2:部分配送  3:已配送  4:已收货
    var showList: List<DeliveryOrderFreightBean>) : BaseBean()
