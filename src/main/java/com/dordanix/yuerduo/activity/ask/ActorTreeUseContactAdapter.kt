package com.dordanix.yuerduo.activity.ask

import android.content.Context
import com.dordanix.yuerduo.bean.ApproverBean
import com.dordanix.yuerduo.fragment.contacts.SortLetterAdapter

/** The approver list, sorted by sortLetters; the first row of each letter shows the letter above the name. */
class ActorTreeUseContactAdapter(context: Context, list: List<ApproverBean>) : SortLetterAdapter<ApproverBean>(context, list) {
    override fun lettersOf(bean: ApproverBean): String? = bean.sortLetters
    override fun nameOf(bean: ApproverBean): String? = bean.staffName
}
