package com.dordanix.yuerduo.activity.facility

import com.dordanix.yuerduo.activity.common.CommonListActivity
import com.dordanix.yuerduo.bean.PatrolSectionBean

/** The lines to patrol (all or planned), searched by name. */
abstract class PatrolSectionBaseListActivity : CommonListActivity<PatrolSectionBean>()
