/*
 * Data bean extending BaseBean that holds a distance, defaulting to 0.
 */
package com.dordanix.yuerduo.activity.checkReport

import com.dordanix.yuerduo.bean.BaseBean

class CheckReportStrategyBean(var distance: Int = 0) : BaseBean()
