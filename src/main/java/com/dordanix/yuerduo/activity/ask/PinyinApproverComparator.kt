package com.dordanix.yuerduo.activity.ask

import com.dordanix.yuerduo.bean.ApproverBean

/** Orders approvers by sortLetters, with the "#" group last. */
class PinyinApproverComparator : Comparator<ApproverBean> {
    override fun compare(o1: ApproverBean, o2: ApproverBean): Int {
        val a = o1.sortLetters ?: "#"
        val b = o2.sortLetters ?: "#"
        val aHash = a.startsWith("#")
        val bHash = b.startsWith("#")
        return if (aHash != bHash) (if (aHash) 1 else -1) else a.compareTo(b)
    }
}
