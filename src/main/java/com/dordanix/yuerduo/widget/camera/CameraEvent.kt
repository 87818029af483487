/*
 * Holds a request code and an optional file path, null until set.
 */
package com.dordanix.yuerduo.widget.camera

class CameraEvent(val requestCode: Int) {
    var filePath:String? = null
}
