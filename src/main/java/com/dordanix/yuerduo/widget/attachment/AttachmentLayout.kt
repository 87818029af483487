package com.dordanix.yuerduo.widget.attachment

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.AttachmentBean
import com.dordanix.yuerduo.util.FileUtil
import org.jetbrains.anko.toast
import java.io.File

/**
 * A list of attachments, one row each: uploaded ones (attachList, opened by url) then files picked here (fileList).
 * While editable, rows can be removed and the last row picks another file.
 */
open class AttachmentLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val fileList = ArrayList<File>()
    val attachList = ArrayList<AttachmentBean>()
    private var editable = true
    private val requestCode get() = hashCode() and 0x0000ffff

    init {
        orientation = VERTICAL
        (context as? BaseActivity)?.activityResultListeners?.add { requestCode, _, data ->
            val uri = data?.data
            if (requestCode == this.requestCode && uri != null) {
                val path = FileUtil.getPath(context, uri)
                if (path.isEmpty()) {
                    context.toast("无法读取该文件")
                } else if (fileList.none { it.path == path }) {
                    fileList.add(File(path))
                    refresh()
                }
            }
        }
        refresh()
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
        refresh()
    }

    fun setAttachList(list: List<AttachmentBean>) {
        attachList.clear()
        attachList.addAll(list)
        refresh()
    }

    private fun refresh() {
        removeAllViews()
        attachList.forEach { bean ->
            addRow(bean.fileUrl.substringAfterLast('/'), { open(bean.fileUrl) }) { attachList.remove(bean) }
        }
        fileList.forEach { file -> addRow(file.name, null) { fileList.remove(file) } }
        if (editable) {
            addView(textView("+ 添加附件") {
                val intent = Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
                (context as? BaseActivity)?.startActivityForResult(intent, requestCode)
            })
        }
    }

    private fun addRow(name: String, onOpen: (() -> Unit)?, onRemove: () -> Unit) {
        addView(LinearLayout(context).apply {
            addView(textView(name, onOpen), LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            if (editable) addView(textView("删除") { onRemove(); refresh() })
        })
    }

    private fun textView(text: String, onClick: (() -> Unit)?): TextView = TextView(context).apply {
        this.text = text
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        if (onClick != null) setOnClickListener { onClick() }
    }

    private fun open(url: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            context.toast("没有可以打开该附件的应用")
        }
    }
}
