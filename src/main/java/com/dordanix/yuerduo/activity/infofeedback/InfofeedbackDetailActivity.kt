/*
 * Shows one info feedback entry that arrives as a serializable "data" extra, with the screen
 * heading taken from the "title" extra. onCreate checks the extra and either closes the screen
 * with a toast or hands the bean to initView. initView fills the text fields, then shows the
 * photo, photo memo, divider and location sections only when the bean has matching data. Tapping
 * the location opens MapActivity with the coordinates.
 */
package com.dordanix.yuerduo.activity.infofeedback

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.InfoFeedbackBean
import com.dordanix.yuerduo.widget.camera.CameraLayout
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

/**
 * 信息反馈 基本详情
 */

class InfofeedbackDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_feedback_detail)
        // The as? cast turns a missing extra, or one of another type, into null, so both cases
        // take the toast-and-finish branch.
        intent.getSerializableExtra("data").let {
            (it as? InfoFeedbackBean).also {
                // The heading is set before the null check, so it is filled in even on the path
                // that closes the screen.
                findViewById<TextView>(R.id.topBar_title).text = intent.getStringExtra("title") + "详情"
                if (it == null) {
                    toast("数据异常")
                    finish()
                } else {
                    initView(it)
                }
            }
        }
    }

    /**
     * 初始化View
     */
    private fun initView(bean: InfoFeedbackBean) {
        findViewById<TextView>(R.id.tv_title).text = bean.title
        findViewById<TextView>(R.id.tv_type).text = String.format("类型：%s", bean.type)
        findViewById<TextView>(R.id.tv_time).text = String.format("时间：%s", bean.createTime)

        findViewById<TextView>(R.id.tv_content).text = bean.content

        // The image iv is shared by the photo and memo sections and is shown if either one has
        // content.
        if (bean.photoUrlList.orEmpty().isNotEmpty()) {
            findViewById<ImageView>(R.id.iv).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_photo).visibility = View.VISIBLE
            findViewById<CameraLayout>(R.id.photo).setEditable(false)
            findViewById<CameraLayout>(R.id.photo).setParams(HashMap<String, Any>().also {
                // The !! cannot fail here, because the check above found the list non-empty and so
                // non-null; CameraLayout was made read-only just before.
                it["urlJsonList"] = bean.photoUrlList!!
            })
        }

        // Both null and "" count as no memo and leave this section hidden.
        if (!bean.photoMemo.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.iv).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_photoMemo).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_photoMemo).text = bean.photoMemo
        }

        // The dividers appear only when both sections are visible, for example a list of two
        // photos plus a memo; with only one section they stay hidden.
        if (bean.photoUrlList.orEmpty().isNotEmpty() && !bean.photoMemo.isNullOrEmpty()) {
            findViewById<View>(R.id.view1).visibility = View.VISIBLE
            findViewById<View>(R.id.view2).visibility = View.VISIBLE
        }

        // Both coordinates must be strictly positive: lat 31.2 and lon 121.5 show the row, while 0
        // or any negative value in either one hides it.
        if (bean.lon > 0 && bean.lat > 0) {
            findViewById<TextView>(R.id.tv_location).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_location).text = "位置：${bean.locationDetails}"
            // 10032 is the request code for MapActivity; its result is not handled in this
            // activity.
            findViewById<TextView>(R.id.tv_location).onClick { single ->
                startActivityForResult<MapActivity>(10032, "lat" to bean.lat, "lon" to bean.lon)
            }
        }
    }

}
