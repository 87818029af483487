package com.dordanix.yuerduo.bean

/**
 * @param channelid 渠道id
 * @param channelname 渠道名称
 * @param address 渠道地址
 * @param amount 账户余额
 * @param lat 纬度
 * @param lon 经度
 */
class CustomerDepositBean(
    var channelid: Long = -1L,          // 渠道id
    var channelname: String = "",       // 渠道名称
    var address: String = "",           // 渠道地址
    var amount: Double = 0.0,           // 账户余额
    var lat: Double = 0.0,              // 纬度
    var lon: Double = 0.0,              // 经度
    var distance: Double = -1.0,        // 距离
    var accountId: String = ""          // 用户编号id
) : BaseBean()
