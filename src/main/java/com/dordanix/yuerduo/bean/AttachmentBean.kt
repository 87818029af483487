package com.dordanix.yuerduo.bean

/**
 * An uploaded file (photo, video, document) referenced by its URL.
 */
class AttachmentBean(var fileUrl: String = "") : BaseBean()
