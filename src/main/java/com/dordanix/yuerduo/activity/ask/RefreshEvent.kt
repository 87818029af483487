package com.dordanix.yuerduo.activity.ask

/** EventBus event asking the screens that show the function named funcName to reload. */
class RefreshEvent(val funcName: String)
