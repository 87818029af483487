package com.dordanix.yuerduo.activity.event

/** EventBus event posted when a new location was handled; from names the sender. */
class LocationChangeEvent(val from: String)
