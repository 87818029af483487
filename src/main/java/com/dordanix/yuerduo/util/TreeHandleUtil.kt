/*
 * Helpers for a searchable tree list: sortData orders BaseTreeBean items, onSearch sets up the
 * soft keyboard for a search screen, and isFilter decides whether a text matches a search term. A
 * text can match literally, or through the segment array that CharacterUtil.getArray produces. The
 * matching functions keep no state, and isFilter calls isFilterSpelling and ORs its result with a
 * plain substring test.
 */
package com.dordanix.yuerduo.util

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import com.dordanix.yuerduo.MyApplication
import com.dordanix.yuerduo.bean.BaseTreeBean
import com.dordanix.yuerduo.fragment.contacts.CharacterUtil
import org.jetbrains.anko.onTouch
import java.util.Collections

class TreeHandleUtil {
    companion object {
        @Suppress("UNCHECKED_CAST")
        fun <T> sortData(data: List<T>): List<T> {
            // Two stable passes run on the same list. After the second pass, items are ordered by
            // childrenSize descending, and items with equal childrenSize keep the spelling order
            // from this first pass. Items that are not BaseTreeBean compare as equal.
            Collections.sort(data) { o1, o2 ->
                if (o1 is BaseTreeBean && o2 is BaseTreeBean) {
                    (o1.spelling).compareTo((o2.spelling))
                } else 0
            }
            Collections.sort(data) { o1, o2 ->
                if (o1 is BaseTreeBean && o2 is BaseTreeBean) {
                    (o2.childrenSize).compareTo((o1.childrenSize))
                } else 0
            }
            // The list passed in is sorted in place, and that same list is returned.
            return data
        }

        @SuppressLint("ClickableViewAccessibility")
        fun onSearch(layoutSearch: RelativeLayout, recyclerView: RecyclerView, rvSearch: RecyclerView, etSearch: EditText) {
            layoutSearch.visibility = View.GONE
            var inputManager: InputMethodManager? = null
            if (inputManager == null) {
                inputManager = MyApplication.instance.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // 自动弹出键盘
                inputManager.showSoftInput(etSearch, 0)
            }
            //隐藏键盘
            recyclerView.onTouch { _, _ ->
                (inputManager as InputMethodManager).hideSoftInputFromWindow(etSearch.windowToken, 0)
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles clicks as usual.
                false
            }
            rvSearch.onTouch { _, _ ->
                (inputManager as InputMethodManager).hideSoftInputFromWindow(etSearch.windowToken, 0)
                false
            }
        }

        fun isFilterSpelling(character: CharacterUtil, filter: String, str: String): Boolean {
            val array = character.getArray(str)
            // 从每一段开始拼接到末尾，判断是否以过滤词开头
            array.forEachIndexed { start, _ ->
                var result = ""
                // Builds the suffix that begins at segment start. For example, segments
                // ["ab","cd"] give "abcd" and then "cd", so the filter "CD" matches at start 1.
                for (i in start..array.size - 1) {
                    result += array[i]
                }
                val replace1 = result.toUpperCase()
                val replace2 = filter.toUpperCase()
                // The prefix test ignores case. An empty filter matches whenever the array has any
                // segment, and an empty array returns false.
                if (replace1.startsWith(replace2)) return true
            }
            return false
        }

        fun isFilter(character: CharacterUtil, filter: String, str: String): Boolean {
            val isFilterSpelling = isFilterSpelling(character, filter, str)
            // A case-sensitive substring check on the raw text, which runs even when the spelling
            // check has already matched.
            val isContain = str.contains(filter)
            return isFilterSpelling || isContain
        }
    }
}
