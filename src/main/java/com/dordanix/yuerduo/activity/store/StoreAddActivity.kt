package com.dordanix.yuerduo.activity.store

/**
 * The store form opened from the channels to complete (extra type 1) and the stores to activate (type 2), with
 * channelData (PleteChannelBean): the info-completion form.
 */
class StoreAddActivity : StoreAddInfoActivity() {
    /** Request code of the system location settings, as in the facility forms. */
    val REQUEST_CODE_LOCATION_SETTINGS = 10001
}
