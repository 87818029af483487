package com.dordanix.yuerduo.bean

/**
 * One reader of a channel notice: who, and whether / when it was read.
 */
class ChannelNoticeReadBean(
    var staffName: String? = null,
    var deptName: String? = null,
    var isRead: Boolean = false,
    var readTimeStr: String? = null
) : BaseBean()
