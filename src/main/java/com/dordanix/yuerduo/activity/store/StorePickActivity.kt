package com.dordanix.yuerduo.activity.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.extention.anko.ID_VALUE
import com.dordanix.yuerduo.extention.anko.loadIdValues
import com.dordanix.yuerduo.extention.anko.topBar
import org.jetbrains.anko.*

/**
 * A picker of the store form: loads id/value rows from route (a path on ServiceHost), ticks those of extra selectId
 * (comma-joined ids), and on 确定 returns the ticked rows as result() makes them.
 */
abstract class StorePickActivity(private val label: String, private val route: String, private val multiple: Boolean = false) : BaseActivity() {
    private var rows: List<ID_VALUE> = emptyList()
    private lateinit var list: ListView

    abstract fun result(picked: List<ID_VALUE>): Intent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val selected = intent.getStringExtra("selectId").orEmpty().split(",")
        verticalLayout {
            topBar(label) {
                find<TextView>(R.id.topBar_right_button).apply {
                    text = "确定"
                    onClick { confirm() }
                }
            }
            list = ankoView(::ListView) {
                choiceMode = if (multiple) AbsListView.CHOICE_MODE_MULTIPLE else AbsListView.CHOICE_MODE_SINGLE
            }.lparams(matchParent, 0) { weight = 1f }
        }
        loadIdValues(this, "/api/$route") { loaded ->
            rows = loaded
            if (loaded.isEmpty()) toast("没有数据")
            list.adapter = ArrayAdapter(this, if (multiple) android.R.layout.simple_list_item_multiple_choice
                    else android.R.layout.simple_list_item_single_choice, loaded.map { it.value })
            loaded.forEachIndexed { i, row -> if (row.id in selected) list.setItemChecked(i, true) }
        }
    }

    private fun confirm() {
        val picked = rows.filterIndexed { i, _ -> list.isItemChecked(i) }
        if (picked.isEmpty()) {
            toast("请选择$label")
            return
        }
        setResult(Activity.RESULT_OK, result(picked))
        finish()
    }
}
