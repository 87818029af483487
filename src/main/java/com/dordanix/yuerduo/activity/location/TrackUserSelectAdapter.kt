package com.dordanix.yuerduo.activity.location

import android.content.Context
import com.dordanix.yuerduo.fragment.contacts.SortLetterAdapter
import com.dordanix.yuerduo.fragment.contacts.SortModel

/** The staff list, sorted by sortLetters; the first row of each letter shows the letter above the name. */
class TrackUserSelectAdapter(context: Context, list: List<SortModel>) : SortLetterAdapter<SortModel>(context, list) {
    override fun lettersOf(bean: SortModel) = bean.sortLetters
    override fun nameOf(bean: SortModel) = bean.staffName
}
