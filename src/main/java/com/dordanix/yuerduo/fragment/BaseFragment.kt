package com.dordanix.yuerduo.fragment

import android.support.v4.app.Fragment
import com.dordanix.yuerduo.activity.main.TopBar

/** A tab page of the home screen: its title and tab icons, and how it sets up the shared top bar. */
abstract class BaseFragment : Fragment() {
    abstract fun getTitle(): String
    abstract fun getIconSelected(): Int
    abstract fun getIconDefault(): Int

    open fun doWithTopBar(topBar: TopBar) {
        topBar.topBar_title.text = getTitle()
    }
}
