package com.dordanix.yuerduo.bean

/**
 * A goods line of a damage report, as sent in goodsJson.
 */
class ReportDamageGoodsBean(
    var goodsId: Long = 0,
    var gsId: Long = 0,
    var goodsName: String? = null,
    var baseUnit: String? = null,
    var baseUnitNum: Int = 0,
    var goodsBaseUnitPrice: Double = 0.0,
    var packingUnit: String? = null,
    var packingUnitNum: Int = 0,
    var goodsPackingUnitPrice: Double = 0.0
) : BaseBean()
