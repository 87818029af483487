package com.dordanix.yuerduo.activity.main

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.adapter.FunctionPageAdapter
import com.dordanix.yuerduo.bean.FunctionBean
import com.dordanix.yuerduo.service.AutoLocationReportService
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The home screen: the top-level functions in a grid; each opens through FunctionsActivity.
 */
class MainActivity : BaseActivity() {
    private val adapter = FunctionPageAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val topBar = TopBar(window.decorView)
        topBar.topBar_title.text = getString(R.string.app_name)
        topBar.bt_back.visibility = View.GONE
        topBar.right_button.visibility = View.GONE
        topBar.contactsRadioGroup.visibility = View.GONE
        rv_functions.layoutManager = GridLayoutManager(this, 3)
        adapter.dataList = getData()
        rv_functions.adapter = adapter
        EventBus.getDefault().register(this)
        startService(Intent(this, AutoLocationReportService::class.java).setAction(AutoLocationReportService.ACTION_SEND_LOC))
    }

    /** The top-level functions, three to a row. */
    fun getData(): ArrayList<FunctionBean> {
        val beanlist = ArrayList<FunctionBean>()
        return beanlist
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshNumberEvent) {
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
