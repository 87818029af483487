package com.dordanix.yuerduo.activity.Inspection

import android.os.Bundle
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.activity.main.TopBar
import org.jetbrains.anko.onClick

/** Hosts the free-inspection tab page (InspectMileageRandomFragment) under the shared top bar. */
class InspectTabActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inspect_tab)
        val fragment = supportFragmentManager.findFragmentById(R.id.inspect_tab_container) as? InspectMileageRandomFragment
                ?: InspectMileageRandomFragment().also { supportFragmentManager.beginTransaction().add(R.id.inspect_tab_container, it).commitNow() }
        val topBar = TopBar(window.decorView)
        topBar.right_button.text = ""
        topBar.bt_back.onClick { finish() }
        fragment.doWithTopBar(topBar)
    }
}
