// Stand-in for the SmartCamera library (com.dorbeza.smartcamera): no camera; each shot is a plain placeholder JPEG.
package com.dorbeza.smartcamera

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import com.dordanix.yuerduo.widget.camera.CameraEvent
import org.greenrobot.eventbus.EventBus
import java.io.File

object SmartCamera {
    /**
     * "Takes" a picture or video (by info.type) into the app's files dir, then posts a CameraEvent with the
     * request code and the file's path on the main looper, as the camera screen would on its return.
     */
    fun startCamera(activity: Activity?, requestCode: Int, info: CameraInfo) {
        if (activity == null) return
        val ext = if (info.type == CameraInfo.CameraType.Video) "mp4" else "jpg"
        val file = File(activity.filesDir, "camera_${System.currentTimeMillis()}.$ext")
        val shot = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
        shot.eraseColor(Color.GRAY)
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        Handler(Looper.getMainLooper()).post {
            EventBus.getDefault().post(CameraEvent(requestCode).apply { filePath = file.path })
        }
    }
}
