package com.dordanix.yuerduo.widget.camera

import com.dordanix.yuerduo.bean.AttachmentBean

/**
 * Carries the uploaded image (by url) to remove.
 */
class CameraUrlDeleteEvent(val image: AttachmentBean)
