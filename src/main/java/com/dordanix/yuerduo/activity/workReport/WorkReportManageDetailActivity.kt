/*
 * Shows one work report taken from the "data" intent extra, headed by the "title" extra plus a
 * detail suffix. If the bean is missing, the activity shows a toast and finishes; otherwise
 * initView fills the text fields and shows the photo and photo-memo sections only when they have
 * content.
 */
package com.dordanix.yuerduo.activity.workReport

import android.os.Bundle
import android.view.View
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.WorkReportBean
import kotlinx.android.synthetic.main.activity_info_feedback_manage_detail.*
import org.jetbrains.anko.toast

class WorkReportManageDetailActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info_feedback_manage_detail)

        (intent.getSerializableExtra("data") as? WorkReportBean).let { data ->
            topBar_title.text = intent.getStringExtra("title") + "详情"
            // The as? cast gives null both when the extra is absent and when it holds another
            // type.
            if (data == null) {
                toast("数据异常")
                finish()
            } else {
                initView(data)
            }
        }
    }

    private fun initView(bean: WorkReportBean) {
        bean.let {
            tv_title.text = it.title
            tv_type.text = String.format("类型：%s", it.type)
            tv_Name.text = String.format("提交人：%s", it.creator)
            tv_time.text = String.format("时间：%s", it.createTime)
            tv_content.text = it.content
            // A null photo list counts as empty here because of the elvis fallback.
            if (!(it.photoUrlList ?: emptyList()).isEmpty()) {
                iv.visibility = View.VISIBLE
                ll_photo.visibility =View.VISIBLE
                photo.setEditable(false)
                val map = HashMap<String, Any>()
                // The !! cannot fail, because the check above ruled out null; the grid is made
                // read-only and receives the URLs under "urlJsonList".
                map["urlJsonList"] = it.photoUrlList!!
                photo.setParams(map)
            }
            // The memo section is shown on its own, so iv appears if either section has content.
            if (!it.photoMemo.isNullOrEmpty()) {
                iv.visibility = View.VISIBLE
                ll_photoMemo.visibility =View.VISIBLE
                tv_photoMemo.text = it.photoMemo
            }
            // view1 and view2 appear only when both sections show; for example, two photos with an
            // empty memo leave them hidden.
            if (!(it.photoUrlList ?: emptyList()).isEmpty() && !it.photoMemo.isNullOrEmpty()) {
                view1.visibility = View.VISIBLE
                view2.visibility = View.VISIBLE
            }
        }
    }
}
