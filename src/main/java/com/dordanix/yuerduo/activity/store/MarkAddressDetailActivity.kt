package com.dordanix.yuerduo.activity.store

/** 地图标记 of the store info form: the map point pick, answering StoreAddInfoActivity.TYPE_AMAP. */
class MarkAddressDetailActivity : AmapActivity()
