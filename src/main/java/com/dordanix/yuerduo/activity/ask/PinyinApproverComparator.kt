package com.dordanix.yuerduo.activity.ask

import com.dordanix.yuerduo.bean.ApproverBean
import com.dordanix.yuerduo.fragment.contacts.compareSortLetters

/** Orders approvers by sortLetters, with the "#" group last. */
class PinyinApproverComparator : Comparator<ApproverBean> {
    override fun compare(o1: ApproverBean, o2: ApproverBean) = compareSortLetters(o1.sortLetters, o2.sortLetters)
}
