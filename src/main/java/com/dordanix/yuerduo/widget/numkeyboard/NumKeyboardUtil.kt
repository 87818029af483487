package com.dordanix.yuerduo.widget.numkeyboard

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridLayout

/**
 * A digit keypad built in code and laid over the bottom of the activity. attachTo shows it for an EditText
 * (instead of the system keyboard); its cancel and OK keys hide it and call the handlers.
 */
class NumKeyboardUtil(private val activity: Activity) {
    private var editText: EditText? = null
    private var onCancel: () -> Unit = {}
    private var onOk: () -> Unit = {}

    private val keyboardView: GridLayout = GridLayout(activity).apply {
        columnCount = 4
        setBackgroundColor(Color.parseColor("#DDDDDD"))
        isClickable = true
        for (key in KEYS) {
            addView(Button(activity).apply {
                text = key
                setOnClickListener { press(key) }
            }, GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f)).apply {
                width = 0
            })
        }
    }

    fun setOnCancelClick(onCancel: () -> Unit) {
        this.onCancel = onCancel
    }

    fun setOnOkClick(onOk: () -> Unit) {
        this.onOk = onOk
    }

    fun attachTo(editText: EditText) {
        this.editText = editText
        if (Build.VERSION.SDK_INT >= 21) editText.showSoftInputOnFocus = false
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(editText.windowToken, 0)
        if (keyboardView.parent == null) {
            activity.findViewById<FrameLayout>(android.R.id.content).addView(keyboardView,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        }
        keyboardView.visibility = View.VISIBLE
    }

    private fun press(key: String) {
        val edit = editText ?: return
        val text = edit.text
        val start = Math.max(0, edit.selectionStart)
        val end = Math.max(start, edit.selectionEnd)
        when (key) {
            DELETE -> if (end > start) text.delete(start, end) else if (start > 0) text.delete(start - 1, start)
            CANCEL -> { hide(); onCancel() }
            OK -> { hide(); onOk() }
            else -> text.replace(start, end, key)
        }
    }

    private fun hide() {
        keyboardView.visibility = View.GONE
    }

    companion object {
        private const val DELETE = "删除"
        private const val CANCEL = "取消"
        private const val OK = "确定"
        private val KEYS = listOf("1", "2", "3", DELETE, "4", "5", "6", CANCEL, "7", "8", "9", OK, "0")
    }
}
