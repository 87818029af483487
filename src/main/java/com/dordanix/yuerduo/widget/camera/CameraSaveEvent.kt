package com.dordanix.yuerduo.widget.camera

/**
 * Posted after every photo or video added or removed, so a screen can save its draft.
 */
class CameraSaveEvent(val save: Boolean)
