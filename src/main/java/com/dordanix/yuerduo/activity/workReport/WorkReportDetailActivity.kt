/*
 * Shows a read-only detail screen for one work report passed in the launching intent. onCreate
 * reads the serialized report and a title extra, then either closes the screen with a toast when
 * the report is missing or hands it to initView. initView fills the text fields and reveals the
 * photo and photo-memo sections only when each has content.
 */
package com.dordanix.yuerduo.activity.workReport

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.WorkReportBean
import com.dordanix.yuerduo.widget.camera.CameraLayout
import org.jetbrains.anko.toast

class WorkReportDetailActivity :BaseActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_feedback_detail)

        // The safe cast yields null both when the data extra is absent and when it holds another
        // type, so either case takes the error branch.
        val bean:WorkReportBean? = intent.getSerializableExtra("data") as? WorkReportBean
        findViewById<TextView>(R.id.topBar_title).text =  intent.getStringExtra("title") + "详情"

        if(bean == null){
            toast("数据异常")
            // finish only schedules closing, so initView stays in the else branch rather than
            // running after it.
            finish()
        }else{
            initView(bean)
        }

    }

    private fun initView(bean: WorkReportBean) {
        findViewById<TextView>(R.id.tv_title).text = bean.title
        findViewById<TextView>(R.id.tv_type).text =  "类型：%s".format(bean.type)
        findViewById<TextView>(R.id.tv_time).text =  "时间：%s".format(bean.createTime)
        findViewById<TextView>(R.id.tv_content).text = bean.content

        if(bean.photoUrlList?.isNotEmpty() == true){

            // The shared iv image is shown by either the photo section or the memo section.
            findViewById<ImageView>(R.id.iv).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_photo).visibility = View.VISIBLE
            findViewById<CameraLayout>(R.id.photo).isEditable = false
            // The URL list reaches the photo layout through a parameter map under the key
            // urlJsonList.
            val params = HashMap<String, Any>()
            params["urlJsonList"] = bean.photoUrlList
            findViewById<CameraLayout>(R.id.photo).setParams(params)

        }

        if(bean.photoMemo?.isNotEmpty() == true) {
            findViewById<ImageView>(R.id.iv).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_photoMemo).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_photoMemo).text = bean.photoMemo
        }

        // The view1 and view2 views appear only when both sections are shown, so photos with an
        // empty memo leave them hidden.
        if (bean.photoUrlList?.isNotEmpty() == true && bean.photoMemo?.isNotEmpty() == true){
            findViewById<View>(R.id.view1).visibility = View.VISIBLE
            findViewById<View>(R.id.view2).visibility = View.VISIBLE
        }
    }

}
