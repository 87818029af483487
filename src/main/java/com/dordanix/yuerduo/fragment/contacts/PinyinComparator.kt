package com.dordanix.yuerduo.fragment.contacts

/** Orders contacts by sortLetters, with the "#" group last. */
class PinyinComparator : Comparator<SortModel> {
    override fun compare(o1: SortModel, o2: SortModel) = compareSortLetters(o1.sortLetters, o2.sortLetters)
}

/** Orders two sortLetters values, a missing one counting as "#", with the "#" group last. */
fun compareSortLetters(first: String?, second: String?): Int {
    val a = first ?: "#"
    val b = second ?: "#"
    val aHash = a.startsWith("#")
    val bHash = b.startsWith("#")
    return if (aHash != bHash) (if (aHash) 1 else -1) else a.compareTo(b)
}
