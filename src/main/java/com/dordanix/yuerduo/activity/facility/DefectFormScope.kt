package com.dordanix.yuerduo.activity.facility

import org.jetbrains.anko.AnkoContext

/** The defect form being built: its context and the screen's UI, for the row inits. */
class DefectFormScope(val context: AnkoContext<*>, val ui: DefectReportingActivity.TestActivityUI)
