package com.dordanix.yuerduo.widget.camera

/**
 * Tells the photo/video adapters of the context with this hash code to leave the EventBus.
 */
class CameraUnregisterEvent(val contextHashCode: Int)
