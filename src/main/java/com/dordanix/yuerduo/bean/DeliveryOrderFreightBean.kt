package com.dordanix.yuerduo.bean

/**
 * 配运订单
 */
class DeliveryOrderFreightBean(
    var reversion : Int = 0,//版本号
    var deliveryAddress : String = "",//配送地址
    var id: String = "",//主键id
    var createrId : Int = 0,//创建人id
    var deliveryPersonId : Int = 0,//配送人员id
    var createrName : String = "",//创建人员
    var addTimeStr : String = "",//创建时间
    var buyerMobilePhone : String = "",//客户手机号
    var deliveryPersonPhone : String = "",//配送人手机号
    var orderSn : String = "",//订单号
    var deliveryAreaName : String = "",//配送地区
    var buyerName : String = "",//客户名称
    var mathStorageName : String = "",//调货分仓
    var buyerType : Int = 0,//2.先费 1后费
    var freight : Double = 0.0,//运费
    var whetherLocation : Int = 0,//1本厂 2调货分仓
    var storeId : Int = 0,//分仓id 如果是调出分仓
    var withOr : Boolean = false,//是否调出分仓
    var distributionInvoiceChilds: List<GoodsBean>,//配送单子单(配送商品)
    var deliveryPersonName : String = "",//配送人员
    var distributionBillCode : String = "",//配送单号
    var distributionTimeStr : String = "",//配送时间
    var operationTimeStr : String = "",//操作时间
    var distributionType : Int = 0,// 1:未配送 ； 2:部分配送  3:已配送
    var freightState : Int = 0,//1:待上传  2:审核中  3:指定运费  4:未发货
    var buyerId : Int = 0,//客户id
    var orderState : Int = 0,//1：未处理  2：指定运费  3：发送短信  4：完成
    var totalAmount : Double = 0.0,//总金额
    var stateType : Int = 0,//3:访销系统 6：客户端
    var freightId : Int = 0,
    var deliveryAreaId : Int = 0//地区id
) : BaseBean()
