@file:JvmName("LocationKt")

package com.dordanix.yuerduo.extention

import android.Manifest
import android.app.Activity
import com.amap.api.location.AMapLocation
import com.dorbeza.lightdialog.progress.ProgressHUD
import com.dordanix.amap.LocationService
import com.dordanix.yuerduo.bean.LocationBean
import com.dordanix.yuerduo.util.MapUtil
import com.dordanix.yuerduo.util.SystemEnv
import com.dordanix.yuerduo.util.permission.PermissionListener
import com.dordanix.yuerduo.util.permission.PermissionsUtil
import java.text.SimpleDateFormat
import java.util.Date

private const val LOCATION_PERMISSION_REQUEST = 0x4c0c

/**
 * Asks for the location permissions, then takes one fix and hands it to callback as a BD-09
 * LocationBean: isSuccess true with the address on success, else errorCode 12 (no permission),
 * 14 (poor GPS) or 101 (failed). A success is also kept as SystemEnv's latest success location.
 * With showProgress a progress dialog is shown while locating.
 */
fun getLocation(activity: Activity, showProgress: Boolean = false, callback: Activity.(LocationBean?) -> Unit) =
    locate(activity, showProgress, LocationService.PRIORITY_GPS, callback)

@JvmName("getLocationOn")
fun Activity.getLocation(showProgress: Boolean = false, callback: Activity.(LocationBean?) -> Unit) =
    getLocation(this, showProgress, callback)

/** As getLocation, from the GPS only. */
fun getLocationOnlyGPS(activity: Activity, showProgress: Boolean = false, callback: Activity.(LocationBean?) -> Unit) =
    locate(activity, showProgress, LocationService.ONLY_GPS, callback)

@JvmName("getLocationOnlyGPSOn")
fun Activity.getLocationOnlyGPS(showProgress: Boolean = false, callback: Activity.(LocationBean?) -> Unit) =
    getLocationOnlyGPS(this, showProgress, callback)

private fun locate(activity: Activity, showProgress: Boolean, type: Int, callback: Activity.(LocationBean?) -> Unit) {
    PermissionsUtil.with(activity).requestCode(LOCATION_PERMISSION_REQUEST)
        .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        .callback(object : PermissionListener {
            override fun onSucceed(requestCode: Int, grantPermissions: List<String>?) {
                val hud = if (showProgress) ProgressHUD(activity) else null
                hud?.showWithStatus("正在定位...", ProgressHUD.SVProgressHUDMaskType.Black)
                val service = LocationService(activity.applicationContext)
                service.setLocationType(type)
                service.setListener { fix ->
                    service.stop()
                    hud?.dismiss()
                    val bean = toLocationBean(fix)
                    if (bean.isSuccess) SystemEnv.saveLatestSuccessLocation(activity, bean)
                    if (!activity.isFinishing) activity.callback(bean)
                }
                service.start()
            }

            override fun onFailed(requestCode: Int, deniedPermissions: List<String>?) {
                activity.callback(LocationBean().apply { errorCode = 12; isSuccess = false })
            }
        }).start()
}

/** AMap's fix (GCJ-02) as a BD-09 LocationBean, with the error codes the screens check. */
private fun toLocationBean(fix: AMapLocation): LocationBean {
    if (fix.errorCode != 0) {
        return LocationBean(fix.longitude, fix.latitude, fix.accuracy).apply {
            errorCode = when (fix.errorCode) { 12, 13, 33 -> 12; 14 -> 14; else -> 101 }
            isSuccess = false
        }
    }
    val bd = MapUtil.gcj02_To_Bd09(fix.latitude, fix.longitude)
    return LocationBean(bd.wgLon, bd.wgLat, fix.accuracy).apply {
        provice = fix.province
        city = fix.city
        district = fix.district
        address = fix.address
        content = fix.address.orEmpty().replaceFirst(fix.province.orEmpty(), "")
            .replaceFirst(fix.city.orEmpty(), "").replaceFirst(fix.district.orEmpty(), "")
        lbstype = fix.locationType
        errorCode = 0
        isSuccess = true
        createTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(fix.time))
    }
}
