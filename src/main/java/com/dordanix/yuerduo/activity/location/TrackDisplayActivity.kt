/*
 * Shows the track list held by the application object as a vertical list, with a top-bar button
 * that opens the map view of the same tracks. The adapter gets its data only after it is attached
 * to the RecyclerView.
 */
package com.dordanix.yuerduo.activity.location

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.extention.getMyApp
import kotlinx.android.synthetic.main.activity_track_display.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

/**
 * 轨迹详情-按列表展示
 */
class TrackDisplayActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track_display)
        val trackList = getMyApp().trackBeanList
        topBar_title.text = "轨迹详情"
        topBar_right_button.visibility = View.VISIBLE
        topBar_right_button.text = "地图"
        topBar_right_button.onClick {
            startActivity<TrackDisplayMapActivity>("list" to trackList)
            // Finishing here means the list and map screens replace each other, so Back does not
            // step through every switch between them.
            finish()
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = TrackDisplayAdapter(this)
        recyclerView.adapter = adapter
        adapter.dataList = trackList

    }
}
