package com.dordanix.yuerduo.extention.anko

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.widget.BillLineX
import com.dordanix.yuerduo.widget.camera.CameraLayout
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

/** The form xBill{} builds from a BillDefineX: one BillLineX per item (0 input, 2 date, 3 select, 4 photos, else text). */
class BillLayoutX(context: Context, val billDefine: BillDefineX) : ScrollView(context) {

    /** Writes each line's value into its item's define["data"] (a select's label into "text") and returns the definition. */
    fun buildData(): BillDefineX {
        val content = getChildAt(0) as ViewGroup
        for (i in 0 until content.childCount) {
            val line = content.getChildAt(i) as? BillLineX ?: continue
            val select = line.findViewById<View>(ID_BILL_LINE_SELECT) as? DataTextView
            val camera = line.findViewById<View>(ID_BILL_LINE_IMAGE) as? CameraLayout
            val text = line.findViewById<View>(ID_BILL_LINE_TEXT) as? TextView
            when {
                select != null -> {
                    line.define["data"] = select.value ?: ""
                    line.define["text"] = select.text.toString()
                }
                camera != null -> line.define["data"] = ArrayList(camera.fileList)
                text != null -> line.define["data"] = text.text.toString()
            }
        }
        return billDefine
    }
}

/** The form of billDefine, tagged "bill_<billName>"; lines are read-only when the bill or the item is not editable. */
fun ViewManager.xBill(billDefine: BillDefineX, billName: String = ""): BillLayoutX = ankoView({ BillLayoutX(it, billDefine) }) {
    tag = "bill_$billName"
    layoutParams = this@xBill.restOfHeight()
    val content = _LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    addView(content, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    billDefine.itemList.forEach { content.xLine(it, billDefine.editable) }
}

private fun ViewManager.xLine(item: BillDefineX.Item, billEditable: Boolean) = ankoView({ BillLineX(it, item.type, item.define) }) {
    val params = HashMap<String, Any?>(item.define)
    params["editable"] = billEditable && getBoolean(item.define, "editable", true)
    params["text"] = getText(item.define, "text").ifBlank { getText(item.define, "data") }
    params["billLine"] = this
    val row = item.type != 4
    orientation = if (row) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
    gravity = if (row) Gravity.CENTER_VERTICAL else Gravity.START
    setPadding(dip(12), dip(10), dip(12), dip(10))
    setBackgroundColor(Color.WHITE)
    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { bottomMargin = 1 }
    textView(getText(item.define, "label") + if (getBoolean(item.define, "necessary", false)) "*" else "") {
        textColor = context.getResColor(R.color.bill_line_title)
        minEms = 5
    }
    val view: View = when (item.type) {
        0 -> EditText(context).apply {
            id = ID_BILL_LINE_TEXT
            background = null
            hint = getText(item.define, "hint")
            setText(getText(params, "text"))
            isSingleLine = getBoolean(item.define, "singleLine", false)
            isEnabled = params["editable"] == true
            InputBillLineXInit(this, this@ankoView)
        }
        2 -> DataTextView(context).apply {
            id = ID_BILL_LINE_TEXT
            hint = getText(item.define, "hint")
            text = getText(params, "text")
            DateDataInit(params, DateDataDefaultInit)(this, this@ankoView)
        }
        3 -> DataTextView(context).apply {
            hint = getText(item.define, "hint")
            setData(item.define["data"]?.takeIf { it.toString().isNotBlank() })
            val dataUrl = getText(item.define, "dataUrl")
            if (dataUrl.isNotBlank()) loadIdValues(context, dataUrl) { params["list"] = it }
            SelectDataInit(params)(this, this@ankoView)
        }
        4 -> CameraLayout(context).apply {
            id = ID_BILL_LINE_IMAGE
            setEditable(params["editable"] == true)
            setParams(HashMap(item.define))
            CameraBillLineXInit(this, this@ankoView)
        }
        else -> TextView(context).apply { text = getText(params, "text"); hint = getText(item.define, "hint") }
    }
    if (view is TextView) view.textColor = context.getResColor(R.color.bill_line_text)
    addView(view, LinearLayout.LayoutParams(if (row) 0 else ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, if (row) 1f else 0f))
}
