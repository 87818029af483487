package com.dordanix.yuerduo.bean

/**
 * 拜访统计
 */
class VisitStaticBean
(
    var dayChannelNumVisit: Int = 0, // 当前拜访的渠道数
    var dayChannelNumAll: Int = 0,//当天拜访的渠道数
    var weekChannelNumVisit: Int = 0,// 当前拜访的渠道(终端)数
    var weekChannelNumAll: Int = 0,// 周拜访的渠道(终端)数
    var monthChannelNumVisit: Int = 0,// 当前拜访的渠道(终端)数
    var monthChannelNumAll: Int = 0,// 月渠道终端拜访总数


    var customerCoverage_all: Long = 0,
    var customerCoverage_visit: Long = 0,
    var customerCoverage_percentage: String = "",

    var havingWeekPlan: Boolean = false,
    var weekPlan_all: Long = 0,
    var weekPlan_visit: Long = 0,
    var weekPlan_percentage: String = "",//周拜访计划


    var havingMonthVisitQuantity: Boolean = false,
    var dayChannelNum: Int = 0,
    var dayChannelNum_visit: Int = 0,
    var dayChannelNum_percentage: String = "",
    var monthChannelNum: Int = 0,
    var monthChannelNum_visit: Int = 0,
    var monthChannelNum_percentage: String = "" // 月渠道终端拜访达成率
)
