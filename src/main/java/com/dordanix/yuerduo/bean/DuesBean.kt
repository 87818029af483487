package com.dordanix.yuerduo.bean

/**
 * 应收款对象
 */
class DuesBean(var storeId: Int = -1, var channelname: String = "", var channeladdress: String = "", var amount: Double = 0.0) {
}
