/*
 * Holds a single FullScreenVideoView as the payload of a deletion event.
 */
package com.dordanix.yuerduo.widget.video

class VideoDeleteEvent(val image: FullScreenVideoView)
