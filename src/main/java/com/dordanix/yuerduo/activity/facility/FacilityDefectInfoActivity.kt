/*
 * Shows a read-only view of one defect report passed in the intent under "bean" and lets the user
 * open the report-adding screen. onCreate reads the extra and sets the title. It then either
 * closes when the bean is missing or calls setInfo. setInfo fills the labels, turns image URLs
 * into attachments for a non-editable CameraLayout, and wires the button. When the launched screen
 * returns RESULT_OK, this screen also returns RESULT_OK and closes.
 */
package com.dordanix.yuerduo.activity.facility

import android.app.Activity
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

class FacilityDefectInfoActivity : BaseActivity() {

  var bean: DefectReportBean? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_facility_defect_report_info)
    // The safe cast gives null both when the extra is absent and when it has another type, so
    // either case takes the finish branch below.
    bean = intent.getSerializableExtra("bean") as? DefectReportBean
    // Null and "" both fall back to the fixed default title.
    if (titleStr.isNullOrEmpty()) {
      titleStr = "消缺上报"
    }
    findViewById<TextView>(R.id.topBar_title).text = titleStr
    if (bean == null) {
      // Closes without calling setInfo, so no field is filled and the button is never wired.
      toast("数据异常")
      finish()
    } else {
      setInfo()
    }
  }

  fun setInfo() {
    findViewById<TextView>(R.id.label1).text = bean?.reportCode
    // dataType 1 selects the line wording for these three labels; any other value, null included,
    // gets the facility wording.
    findViewById<TextView>(R.id.tv_title11).text = if (bean?.dataType == 1) "巡段名称：" else "设施名称："
    findViewById<TextView>(R.id.tv_title22).text = if (bean?.dataType == 1) "缺陷位置：" else "缺陷部位："
    findViewById<TextView>(R.id.tv_kindName).text = if (bean?.dataType == 1) "线路缺陷" else "设施缺陷"
    findViewById<TextView>(R.id.tv_name).text = bean?.targetName
    findViewById<TextView>(R.id.tv_gradeName).text = bean?.defectLevelName
    findViewById<TextView>(R.id.tv_typeName).text = bean?.defectTypeName
    findViewById<TextView>(R.id.tv_defectDesc).text = bean?.defectDesc
    findViewById<TextView>(R.id.tv_defectLocation).text = bean?.defectPartName
    findViewById<TextView>(R.id.tv_defectMark).text = bean?.remark
    findViewById<TextView>(R.id.tv_issuePersonName).text = bean?.maintainInfo?.issuePersonName
    findViewById<TextView>(R.id.tv_issueTime).text = bean?.maintainInfo?.issueTimeStr
    findViewById<TextView>(R.id.tv_maintainerNames).text = bean?.maintainInfo?.maintainerNames
    findViewById<TextView>(R.id.tv_maintainContent).text = bean?.maintainInfo?.maintainContent
    var imgList = bean?.imgList
    // The photo section is only made visible here, when there is at least one image URL.
    if (!imgList.isNullOrEmpty()) {
      findViewById<LinearLayout>(R.id.ll_photo).visibility = View.VISIBLE
      val urlList = ArrayList<AttachmentBean>()
      // Each URL becomes an AttachmentBean with only fileUrl set, so three URLs give three items
      // in the same order.
      imgList.forEach {
        val item = AttachmentBean()
        item.fileUrl = it
        urlList.add(item)
      }
      // The photos are display-only; the list reaches the CameraLayout through its params map
      // under the key "urlJsonList".
      findViewById<CameraLayout>(R.id.photo).setEditable(false)
      val param = HashMap<String, Any>()
      param["urlJsonList"] = urlList
      findViewById<CameraLayout>(R.id.photo).params = param
    }
    findViewById<Button>(R.id.bt_start_report).onClick {
      val intent = Intent(this@FacilityDefectInfoActivity, FacilityDefectReportAddActivity::class.java)
      // The same bean is passed on, and request code 111 is started here.
      intent.putExtra("bean", bean)
      startActivityForResult(intent, 111)
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // The request code is not checked, so any RESULT_OK return passes RESULT_OK to this screen's
    // caller and closes it.
    if (resultCode == Activity.RESULT_OK) {
      setResult(Activity.RESULT_OK)
      finish()
    }
  }
}
