/*
 * Holds one visit-location record as mutable, Serializable properties: place, staff, store, device
 * and department fields, lbstype, a radius with lon and lat, time strings, an upload success flag,
 * guid and opertype.
 */
package com.dordanix.yuerduo.bean

import java.io.Serializable

/**
 * Int fields default to -1 and Double fields to 0.0 when not supplied.
 */
class TrackBean
(
    /**
     * 部分拜访地点信息
     */
    var city: String = "",
    var county: String = "",
    var staffname: String = "",
    var content: String = "",
    var provice: String = "",
    var tel: String = "",
    var storeid: Int = -1,

    var lbstype: Int = -1,
    var radius: Double = 0.toDouble(),
    var lon: Double = 0.toDouble(),
    var lat: Double = 0.toDouble(),

    var staffid: String = "",
    var sponsorid: String = "",
    var equipmentnum: String = "",
    var deptname: String = "",
    var receivetimeStr: String = "",
    var createtimeStr: String = "",
    var success: Int = -1,//是否已经上传成功

    var guid: String = "",
    var opertype: Int = -1
) : Serializable
