package com.dordanix.yuerduo.util

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.Surface
import android.view.WindowManager
import com.amap.api.maps2d.model.Marker

// Turns the current location marker to the device's heading, read from the rotation-vector sensor.
class SensorEventHelper(private val context: Context) : SensorEventListener {
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val sensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
    private var marker: Marker? = null
    private var angle = 0f
    private var lastTime = 0L

    fun registerSensorListener() {
        sensor?.let { sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI) }
    }

    fun unRegisterSensorListener() = sensorManager.unregisterListener(this)

    fun setCurrentMarker(marker: Marker?) {
        this.marker = marker
    }

    private fun screenRotation(): Int =
        when ((context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> -90
            else -> 0
        }

    override fun onSensorChanged(event: SensorEvent) {
        val now = System.currentTimeMillis()
        if (now - lastTime < 100) return
        val matrix = FloatArray(9)
        val orientation = FloatArray(3)
        SensorManager.getRotationMatrixFromVector(matrix, event.values)
        SensorManager.getOrientation(matrix, orientation)
        var heading = (Math.toDegrees(orientation[0].toDouble()).toFloat() + screenRotation()) % 360
        if (heading > 180) heading -= 360 else if (heading < -180) heading += 360
        if (heading.isNaN() || Math.abs(angle - heading) < 3) return
        angle = heading
        lastTime = now
        // AMap turns markers counter-clockwise, the heading runs clockwise from north
        marker?.setRotateAngle(360 - angle)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
