package com.dordanix.yuerduo.fragment.contacts

/** Orders contacts by sortLetters, with the "#" group last. */
class PinyinComparator : Comparator<SortModel> {
    override fun compare(o1: SortModel, o2: SortModel): Int {
        val a = o1.sortLetters ?: "#"
        val b = o2.sortLetters ?: "#"
        val aHash = a.startsWith("#")
        val bHash = b.startsWith("#")
        return if (aHash != bHash) (if (aHash) 1 else -1) else a.compareTo(b)
    }
}
