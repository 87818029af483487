package com.dordanix.yuerduo.bean

/**
 * One day's itinerary photos: uploaded (host-relative paths) and local ones not yet uploaded.
 */
class ItineraryBean(
    var itineraryDate: String? = null,
    var imgList: MutableList<String?>? = null,
    var imgLocalPathList: MutableList<String>? = null,
    var imgChanged: Boolean = false
) : BaseBean()
