/*
 * Singleton callback for a VideoLayout and a nullable BillLineX; its empty body does nothing to
 * either.
 */
package com.dordanix.yuerduo.extention.anko

import com.dordanix.yuerduo.widget.BillLineX
import com.dordanix.yuerduo.widget.video.VideoLayout

object BillVideoBillLineXAction : (VideoLayout, BillLineX?) -> Unit {
    override fun invoke(layout: VideoLayout, line: BillLineX?) {

    }
}
