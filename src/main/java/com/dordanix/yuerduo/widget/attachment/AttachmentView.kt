package com.dordanix.yuerduo.widget.attachment

import android.content.Context
import android.util.AttributeSet

/** The attachment list as placed in detail layouts (attachView_detail), usually made read-only with setEditable(false). */
class AttachmentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AttachmentLayout(context, attrs)
