package com.dordanix.yuerduo.activity.visit

/** The store-visit form (roleType empty: the end button keeps its "结束拜访"). */
class VisitDetailActivity : VisitDetailNewActivity()
