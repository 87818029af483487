package com.dordanix.yuerduo.extention.bill

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.extention.anko.ID_VALUE
import com.dordanix.yuerduo.extention.anko.loadIdValues
import com.dordanix.yuerduo.extention.anko.topBar
import org.jetbrains.anko.ankoView
import org.jetbrains.anko.verticalLayout

/** Picks one item of the id/value list at extra "url" (titled by extra "title"); the result's extra "data" is the ID_VALUE. */
class SimpleBillDataSelectActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1)
        var items: List<ID_VALUE> = emptyList()
        verticalLayout {
            topBar(titleStr)
            ankoView(::ListView) {
                this.adapter = adapter
                setOnItemClickListener { _, _, position, _ ->
                    setResult(Activity.RESULT_OK, Intent().putExtra("data", items[position]))
                    finish()
                }
            }
        }
        loadIdValues(this, intent.getStringExtra("url") ?: "") {
            items = it
            adapter.clear()
            adapter.addAll(it.map { item -> item.value })
        }
    }
}
