/*
 * Shows a read-only detail screen for one defect report passed in the launching intent under the
 * "bean" extra. onCreate reads and casts that extra, sets the title, then either shows a toast and
 * closes when the extra is missing or of another type, or calls setInfo to fill the layout from
 * the bean field. setInfo picks labels by dataType, shows the maintenance and photo sections only
 * when their data exists, and wires a button that opens FacilityDefectReportAddActivity.
 * onActivityResult passes an OK result back to this screen's caller and closes it.
 */
package com.dordanix.yuerduo.activity.facility

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.AttachmentBean
import com.dordanix.yuerduo.bean.DefectReportBean
import com.dordanix.yuerduo.widget.camera.CameraLayout
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

class DefectInfoActivity: BaseActivity() {


    var bean: DefectReportBean? = null // 缺陷bean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_facility_defect_report_info)
        // The as? cast yields null both for an absent extra and for one of any other class, so
        // both cases take the error branch below.
        val any = intent.getSerializableExtra("bean")
        bean = any as? DefectReportBean
        // A title already held in titleStr is kept; only a null or empty one falls back to the
        // default.
        if (titleStr.isNullOrEmpty())
            titleStr = "缺陷详情"
        findViewById<TextView>(R.id.topBar_title).text = titleStr
        if (bean == null) {
            toast("数据异常")
            // finish() only schedules the close, so the rest of onCreate still runs, including
            // hiding the button.
            finish()
        } else {
            setInfo()
        }
        // This runs after setInfo has attached the click handler, and a GONE button receives no
        // taps.
        findViewById<Button>(R.id.bt_start_report).visibility = View.GONE
    }



    fun setInfo() {
        findViewById<TextView>(R.id.label1).text = bean?.reportCode
        // dataType 1 selects the line wording for this label and the two below; any other value,
        // including null, gets the facility wording.
        findViewById<TextView>(R.id.tv_title11).text = if (bean?.dataType == 1) "巡段名称：" else "设施名称："
        findViewById<TextView>(R.id.tv_title22).text = if (bean?.dataType == 1) "缺陷位置：" else "缺陷部位："
        findViewById<TextView>(R.id.tv_kindName).text = if (bean?.dataType == 1) "线路缺陷" else "设施缺陷"
        findViewById<TextView>(R.id.tv_name).text = bean?.targetName
        findViewById<TextView>(R.id.tv_gradeName).text = bean?.defectLevelName
        findViewById<TextView>(R.id.tv_typeName).text = bean?.defectTypeName
        findViewById<TextView>(R.id.tv_defectDesc).text = bean?.defectDesc
        findViewById<TextView>(R.id.tv_defectLocation).text = bean?.defectPartName
        findViewById<TextView>(R.id.tv_defectMark).text = bean?.remark

        // The maintenance section is made visible only when maintainInfo is non-null; otherwise it
        // keeps the visibility set in the layout.
        bean?.maintainInfo?.let {
            findViewById<LinearLayout>(R.id.lin_maintain_info).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_issuePersonName).text = bean?.maintainInfo?.issuePersonName
            findViewById<TextView>(R.id.tv_issueTime).text = bean?.maintainInfo?.issueTimeStr
            findViewById<TextView>(R.id.tv_maintainerNames).text = bean?.maintainInfo?.maintainerNames
            findViewById<TextView>(R.id.tv_maintainContent).text = bean?.maintainInfo?.maintainContent

        }


        // A null imgList counts as empty and hides the photo section. Otherwise each URL string
        // becomes one AttachmentBean, so two URLs give a two-item list for the read-only
        // CameraLayout.
        if ((bean?.imgList ?: emptyList()).isNotEmpty()) {
            findViewById<LinearLayout>(R.id.ll_photo).visibility = View.VISIBLE
            val picList = ArrayList<AttachmentBean>()
            (bean?.imgList ?: emptyList()).forEach {
                // This local shadows the activity's bean field only inside the loop.
                val bean = AttachmentBean()
                bean.fileUrl = it
                picList.add(bean)
            }
            findViewById<CameraLayout>(R.id.photo).setEditable(false)
            val params = HashMap<String, Any>()
            params["urlJsonList"] = picList
            findViewById<CameraLayout>(R.id.photo).setParams(params)
        } else {
            findViewById<LinearLayout>(R.id.ll_photo).visibility = View.GONE
        }

        findViewById<Button>(R.id.bt_start_report).onClick {
            //开始上报
            val intent = Intent(this@DefectInfoActivity, FacilityDefectReportAddActivity::class.java)
            // Here bean is the activity field, so the whole defect report is forwarded to the add
            // screen.
            intent.putExtra("bean", bean)
            startActivityForResult(intent, 111)
        }

    }


    //上报页面返回
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so any child returning RESULT_OK makes this screen return
        // RESULT_OK to its own caller and close; other results leave it open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }

    }





}
