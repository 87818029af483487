package com.dordanix.yuerduo.util

import com.amap.api.maps2d.model.LatLng
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

// Coordinate frames (GCJ-02 of AMap, BD-09 of Baidu), distances in km and point-in-area tests.
object MapUtil {
    private const val X_PI = Math.PI * 3000.0 / 180.0
    private const val EARTH_RADIUS_KM = 6371.0

    fun gcj02_To_Bd09(lat: Double, lon: Double): Gps {
        val z = sqrt(lon * lon + lat * lat) + 0.00002 * sin(lat * X_PI)
        val theta = atan2(lat, lon) + 0.000003 * cos(lon * X_PI)
        return Gps(z * sin(theta) + 0.006, z * cos(theta) + 0.0065)
    }

    fun bd09_To_Gcj02(lat: Double, lon: Double): Gps {
        val x = lon - 0.0065
        val y = lat - 0.006
        val z = sqrt(x * x + y * y) - 0.00002 * sin(y * X_PI)
        val theta = atan2(y, x) - 0.000003 * cos(x * X_PI)
        return Gps(z * sin(theta), z * cos(theta))
    }

    /** bd09_To_Gcj02 refined until gcj02_To_Bd09 of the result gives back the input (to ~1e-9 degrees). */
    fun bd09_To_Gcj02_New(lat: Double, lon: Double): Gps {
        var gcj = bd09_To_Gcj02(lat, lon)
        repeat(5) {
            val bd = gcj02_To_Bd09(gcj.wgLat, gcj.wgLon)
            gcj = Gps(gcj.wgLat + lat - bd.wgLat, gcj.wgLon + lon - bd.wgLon)
        }
        return gcj
    }

    /** Great-circle (haversine) distance in km. */
    fun GetDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
                cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2) * sin(dLon / 2)
        return 2 * EARTH_RADIUS_KM * asin(sqrt(a))
    }

    /** Whether (lon, lat) lies inside the polygon [pts] (ray casting; points on an edge may fall either way). */
    fun isPtInPoly(lon: Double, lat: Double, pts: Array<LatLng>): Boolean {
        var inside = false
        var j = pts.size - 1
        for (i in pts.indices) {
            val a = pts[i]
            val b = pts[j]
            if ((a.latitude > lat) != (b.latitude > lat) &&
                lon < (b.longitude - a.longitude) * (lat - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside
            }
            j = i
        }
        return inside
    }

    /** Length in km of the track through [list] in order, rounded to 2 decimals. */
    fun getCuriseDis(list: List<LatLng>): Double {
        var km = 0.0
        for (i in 1 until list.size) {
            km += GetDistance(list[i - 1].latitude, list[i - 1].longitude, list[i].latitude, list[i].longitude)
        }
        return BigDecimal(km).setScale(2, RoundingMode.HALF_UP).toDouble()
    }
}
