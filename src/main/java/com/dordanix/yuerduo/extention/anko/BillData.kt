package com.dordanix.yuerduo.extention.anko

import android.content.Context
import com.google.gson.annotations.SerializedName
import org.jetbrains.anko.toast
import java.io.Serializable

// The bill DSL's data: a bill{} line's item, an id/value pair, and the JSON-defined form that xBill{} shows.

/** One line of a bill{} form: id is the line's key, type its kind (0 text, 2 select, 3 photos, 4 attachments, 5 check). */
data class BillItem(val id: String, val title: String, @SerializedName("type") var dataType: Int = 0) : Serializable {
    var type: Int
        get() = dataType
        set(value) { dataType = value }
    var data: Any? = null
    var urlJsonList: String? = null
}

data class ID_VALUE(val id: String, val value: String) : Serializable

/** A form read from JSON; each item's define map holds label, hint, necessary, editable, dataUrl, list, data… */
class BillDefineX : Serializable {
    var id: String? = null
    var title: String? = null
    var editable: Boolean = true
    var postUrl: String? = null
    var billType: String? = null
    var billId: String? = null
    var itemList: List<Item> = ArrayList()

    class Item(val type: Int, val define: HashMap<String, Any>) : Serializable

    /** False (after a toast naming the first one) when a necessary item has no data. */
    fun checkNecessaryFiled(ctx: Context): Boolean {
        val missing = itemList.firstOrNull { getBoolean(it.define, "necessary", false) && isEmpty(it.define["data"]) }
        missing?.let { ctx.toast((if (it.type == 0) "请输入" else "请选择") + getText(it.define, "label")) }
        return missing == null
    }

    private fun isEmpty(data: Any?) = data == null || data.toString().isBlank() || (data is Collection<*> && data.isEmpty())
}

fun getText(params: Map<String, *>, key: String): String = params[key]?.toString() ?: ""

@JvmName("textOf")
fun Map<String, *>.getText(key: String): String = getText(this, key)

/** A Boolean, or "true"/"1" and "false"/"0" as text; anything else gives def. */
fun getBoolean(params: Map<String, *>, key: String, def: Boolean): Boolean = when (val v = params[key]) {
    is Boolean -> v
    "true", "1" -> true
    "false", "0" -> false
    else -> def
}

@JvmName("booleanOf")
fun Map<String, *>.getBoolean(key: String, def: Boolean): Boolean = getBoolean(this, key, def)
