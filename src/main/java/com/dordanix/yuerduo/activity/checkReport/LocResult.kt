/*
 * A location fix plus whether it passed the distance check.
 */
package com.dordanix.yuerduo.activity.checkReport

import com.dordanix.yuerduo.bean.LocationBean

class LocResult(val success: Boolean, val location: LocationBean)
