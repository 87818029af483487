/*
 * Mutable BaseBean holding a channel's id, name, address, amount, coordinates, distance and
 * account id, all defaulted.
 */
package com.dordanix.yuerduo.bean

class ReceivablesBean(

    var channelid : Long = -1,

    var channelname : String = "",

    var address : String = "",

    var amount : Double = 0.0,

    var lat : Double = 0.0,

    var lon : Double = 0.0,

    var distance : Double = -1.0,

    var accountId : String = ""
) : BaseBean()
