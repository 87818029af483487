package com.dordanix.yuerduo.util

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import java.io.File

// Files on external storage, picked-file paths, video thumbnails and navigation in the installed map apps.
object FileUtil {
    private fun isInstalled(ctx: Context, pkg: String) = try {
        ctx.packageManager.getPackageInfo(pkg, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun isBaiduMapInstalled(ctx: Context) = isInstalled(ctx, "com.baidu.BaiduMap")

    fun isGaodeMapInstalled(ctx: Context) = isInstalled(ctx, "com.autonavi.minimap")

    fun isTencentMapInstalled(ctx: Context) = isInstalled(ctx, "com.tencent.map")

    private fun open(ctx: Context, uri: String, pkg: String) =
        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(pkg).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

    /** Driving route in Baidu Maps to a BD-09 point. */
    fun goToBMap(ctx: Context, lat: String, lon: String) = open(ctx,
        "baidumap://map/direction?destination=latlng:$lat,$lon|name:目的地&coord_type=bd09ll&mode=driving", "com.baidu.BaiduMap")

    /** Driving route in AMap (Gaode) to a GCJ-02 point. */
    fun goToGMap(ctx: Context, lat: String, lon: String) = open(ctx,
        "amapuri://route/plan/?dlat=$lat&dlon=$lon&dname=目的地&dev=0&t=0", "com.autonavi.minimap")

    /** Driving route in Tencent Maps to a GCJ-02 point. */
    fun goToTencentMap(ctx: Context, lat: Double, lon: Double) = open(ctx,
        "qqmap://map/routeplan?type=drive&to=目的地&tocoord=$lat,$lon&referer=${ctx.packageName}", "com.tencent.map")

    /** The folder [sub] of the app's folder on external storage, created if missing, ending with "/". */
    fun getSDPath(sub: String): String {
        val dir = File(Environment.getExternalStorageDirectory(), "yuerduo/$sub")
        dir.mkdirs()
        return dir.absolutePath + "/"
    }

    /** The file path behind a picked uri, or "" when it has none. */
    fun getPath(ctx: Context, uri: Uri): String {
        if (uri.scheme == "file") return uri.path ?: ""
        if (DocumentsContract.isDocumentUri(ctx, uri)) {
            val (type, id) = DocumentsContract.getDocumentId(uri).split(":").let { it[0] to it.getOrElse(1) { "" } }
            return when (uri.authority) {
                "com.android.externalstorage.documents" -> File(Environment.getExternalStorageDirectory(), id).path
                "com.android.providers.media.documents" -> {
                    val base = when (type) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    }
                    queryData(ctx, ContentUris.withAppendedId(base, id.toLong()))
                }
                else -> ""
            }
        }
        return queryData(ctx, uri)
    }

    private fun queryData(ctx: Context, uri: Uri): String =
        ctx.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: ""

    /** The frame at [second] of a local or http video, or null if it can't be read. */
    fun createVideoThumbnail(url: String, second: Int): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            if (url.startsWith("http")) retriever.setDataSource(url, HashMap()) else retriever.setDataSource(url)
            retriever.getFrameAtTime(second * 1_000_000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        } catch (e: Exception) {
            null
        } finally {
            retriever.release()
        }
    }
}
