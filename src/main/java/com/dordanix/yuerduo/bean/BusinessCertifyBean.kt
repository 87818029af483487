package com.dordanix.yuerduo.bean

/**
 * Every field has a default, so result reads false until set.
 */
class BusinessCertifyBean(
    var id: String = "",              // userId
    var storeName: String = "",       // 店名
    var result: Boolean = false,      // 结果
    var msg: String = ""              // 信息 (上传证件图片)
) : BaseBean()
