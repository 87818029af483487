/*
 * Carries the local image file to delete from an itinerary's pictures.
 */
package com.dordanix.yuerduo.widget.camera

import java.io.File

class CameraDeleteEvent(val image: File) {
}
