package com.dordanix.yuerduo.activity.store

/** 渠道类型 picker of the store info form (extras selectId, style): the channel type tree, answering CHANNEL_TYPE. */
class StoreTypeAddInfoActivity : ChannelTypeTreeActivity()
