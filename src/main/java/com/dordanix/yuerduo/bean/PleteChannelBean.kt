package com.dordanix.yuerduo.bean

/**
 * A channel (store) whose information is still to be completed or which is to be activated.
 */
class PleteChannelBean(
    var channelId: Int = 0,
    var fullCompanyName: String? = null,
    var companyName: String? = null,
    var contactsName: String? = null,
    var contactsPhone: String? = null,
    var storeOwner: String? = null,
    var storeOwnerPhone: String? = null,
    var localNumber: String? = null,
    var bak: String? = null,
    var groupId: Int = 0,
    var groupName: String? = null,
    var attributions: String? = null,
    var attributionsName: String? = null,
    var typeId: Int = 0,
    var typeName: String? = null,
    var salesAreaId: Int = 0,
    var salesAreaName: String? = null,
    /** 1 activated */
    var activation: Int = 0,
    /** 1 information complete (read-only), 0 to complete */
    var isPerfect: Int = 0,
    var address: String? = null,
    var province: String? = null,
    var city: String? = null,
    var district: String? = null
) : BaseBean()
