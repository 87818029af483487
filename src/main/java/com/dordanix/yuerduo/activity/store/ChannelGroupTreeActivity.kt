package com.dordanix.yuerduo.activity.store

/** 渠道分组 picker of the store helpers (extras selectId, style): the group picker, answering CHANNEL_GROUP. */
class ChannelGroupTreeActivity : StoreGroupActivity()
