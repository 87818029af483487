// Stand-in for Anko (org.jetbrains.anko.collections): only the members this app calls.
package org.jetbrains.anko.collections

inline fun <T> List<T>.forEachReversed(f: (T) -> Unit) {
    for (i in size - 1 downTo 0) f(get(i))
}
