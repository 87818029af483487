// Stand-in for the SmartCamera library (com.dorbeza.smartcamera): only the members this app calls.
package com.dorbeza.smartcamera

class CameraInfo {
    enum class CameraType { Picture, Video }

    var type = CameraType.Picture
}
