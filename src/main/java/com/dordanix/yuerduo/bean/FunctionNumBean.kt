package com.dordanix.yuerduo.bean

/**
 * Unread counts for the home screen badges, kept per user in preferences.
 */
class FunctionNumBean(
    var visitIdList: MutableList<String> = ArrayList(),
    var myVisitRecordNum: Int = 0,
    var outAreaInfoIdList: MutableList<String> = ArrayList(),
    var outAreaInfoNum: Int = 0
) : BaseBean()
