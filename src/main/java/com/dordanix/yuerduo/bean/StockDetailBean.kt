package com.dordanix.yuerduo.bean

/**
 * One stock movement of a goods item.
 */
class StockDetailBean(
    var operationStr: String? = null,
    var ordersn: String? = null,
    var operator: String? = null,
    /** 1 stock added, otherwise removed */
    var plus: Int = 0,
    var packUnitNum: Int = 0,
    var packUnit: String = "",
    var baseUnitNum: Int = 0,
    var baseUnit: String = "",
    var logtimeStr: String? = null
) : BaseBean()
