/*
 * Reads the user's answers back out of a scrolling form. Each BillItem in billDefine names a child
 * BillLine by tag (its id) and gives a type code. formatData finds that line, reads the value from
 * the inner view registered under the matching ID_BILL_LINE_* id, and writes it into the item.
 */
package com.dordanix.yuerduo.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.ScrollView
import android.widget.TextView
import com.google.gson.Gson
import com.dordanix.yuerduo.extention.anko.BillItem
import com.dordanix.yuerduo.extention.anko.ID_BILL_LINE_ATTACH
import com.dordanix.yuerduo.extention.anko.ID_BILL_LINE_CHECK
import com.dordanix.yuerduo.extention.anko.ID_BILL_LINE_IMAGE
import com.dordanix.yuerduo.extention.anko.ID_BILL_LINE_SELECT
import com.dordanix.yuerduo.extention.anko.ID_BILL_LINE_TEXT
import com.dordanix.yuerduo.extention.find
import com.dordanix.yuerduo.widget.attachment.AttachmentLayout
import com.dordanix.yuerduo.widget.camera.CameraLayout

/**
 * 表单界面
 */
class BillLayout @JvmOverloads constructor(context: Context, attributeSet:AttributeSet? = null,defStyleAttr:Int = 0,var billDefine:List<BillItem>): ScrollView(context,attributeSet,defStyleAttr){

    /** 根据定义解析填写结果 **/
    fun formatData(): List<BillItem> {
        // The items are changed in place and the same list is returned, so callers holding
        // billDefine see the new data.
        for (def in billDefine) {
            // If no view carries this tag, or the view found is not a BillLine, every branch below
            // stores null.
            val billLine = findViewWithTag<View>(def.id) as? BillLine
            when (def.type) {
                0 /** 输入框 **/ -> {
                    val editText = billLine?.find<View>(ID_BILL_LINE_TEXT) as? TextView
                    val value = editText?.text?.toString()
                    def.data = value
                }
                // The select view keeps its chosen value in its tag rather than in its text.
                2 /** 下拉框 **/ -> {
                    val spinner = billLine?.find<View>(ID_BILL_LINE_SELECT)
                    def.data = spinner?.tag
                }
                3 /** 照片 **/ -> {
                    val cameraLayout = billLine?.find<View>(ID_BILL_LINE_IMAGE) as? CameraLayout
                    def.data = cameraLayout?.fileList
                }
                4 /** 附件 **/ -> {
                    val attachmentLayout = billLine?.find<View>(ID_BILL_LINE_ATTACH) as? AttachmentLayout
                    def.data = attachmentLayout?.fileList

                    val attachmentLayout1 = billLine?.find<View>(ID_BILL_LINE_ATTACH) as? AttachmentLayout
                    val attachList = attachmentLayout1?.attachList
                    // Gson turns a null attachList into the string "null", so urlJsonList is set
                    // even when the attachment view is missing.
                    def.urlJsonList = Gson().toJson(attachList)
                }
                5 /** 复选框 **/ -> {
                    val checkBox = billLine?.find<View>(ID_BILL_LINE_CHECK) as? CheckBox
                    // Checked is stored as 1 and unchecked as 0. Type codes without a branch, such
                    // as 1, leave data unchanged.
                    def.data = checkBox?.let { if (it.isChecked) 1 else 0 }
                }
            }
        }
        return billDefine
    }
}
