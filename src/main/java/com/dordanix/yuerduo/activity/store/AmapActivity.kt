package com.dordanix.yuerduo.activity.store

import com.dordanix.yuerduo.activity.facility.InspectionAmapActivity

/**
 * 地图选点 of the store screens: the same map point pick as the facility forms' (BD-09 extras lat/lon in; 确定 returns
 * the point with amap, location, address, province, city and district).
 */
open class AmapActivity : InspectionAmapActivity()
