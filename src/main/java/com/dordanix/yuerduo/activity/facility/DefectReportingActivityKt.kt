/*
 * Holds two process-wide mutable references; BillTitleStyler overwrites tvBak each time it styles
 * a view.
 */
@file:JvmName("DefectReportingActivityKt")

package com.dordanix.yuerduo.activity.facility

import android.widget.TextView

import com.dordanix.yuerduo.widget.camera.CameraLayout

var camera: CameraLayout? = null

var tvBak: TextView? = null
