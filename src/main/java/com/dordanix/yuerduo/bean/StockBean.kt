/*
 * Mutable BaseBean with a goods item's ids, stock count, names, spec text, pack and base units,
 * and manufacture time.
 */
package com.dordanix.yuerduo.bean

/**
 * Every property has a default, so an instance can be created with no arguments.
 */
class StockBean(
    var id: Long = 0,   //货品id
    var goodsid: Long = 0,    //商品id
    var stock: Long = 0,    //基本计量单位显示

    var goodsname: String = "",
    var specInfo: String = "",
    var goodsSpecInfo: String = "",
    var packUnitNum: Int = 0,
    var packUnit: String = "",
    var baseUnitNum: Int = 0,
    var baseUnit: String = "",
    var goodsManufacureTime: String = ""
) : BaseBean()
