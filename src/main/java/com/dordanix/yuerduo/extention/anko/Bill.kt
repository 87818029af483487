package com.dordanix.yuerduo.extention.anko

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.dorbeza.draggablerecyclerview.DraggableRecyclerView
import com.dorbeza.lightdialog.picker.TimePickerView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.constant.URLConstant
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.net.GsonHttpCallback
import com.dordanix.yuerduo.net.HttpCall
import com.dordanix.yuerduo.net.ResultHolder
import com.dordanix.yuerduo.widget.BillLayout
import com.dordanix.yuerduo.widget.BillLine
import com.dordanix.yuerduo.widget.camera.CameraLayout
import okhttp3.Call
import okhttp3.Callback
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.ankoView
import org.jetbrains.anko.button
import org.jetbrains.anko.dip
import org.jetbrains.anko.include
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import java.io.File

// The bill DSL: bill{} forms of titled lines, whose values BillLayout.formatData() collects, and their commit.

/** Ids of a line's value view, looked up by BillLayout.formatData() and BillLayoutX.buildData(). */
const val ID_BILL_LINE_TEXT = 0x0B111001
const val ID_BILL_LINE_SELECT = 0x0B111002
const val ID_BILL_LINE_IMAGE = 0x0B111003
const val ID_BILL_LINE_CHECK = 0x0B111004
const val ID_BILL_LINE_ATTACH = 0x0B111005

/** The item lists of the bill{} blocks being built, innermost last (lines built later find theirs through their parents). */
private val openBills = ArrayList<MutableList<BillItem>>()

/** Params that let a form or list take the height its vertical parent has left. */
internal fun ViewManager.restOfHeight(): ViewGroup.LayoutParams =
        if (this is LinearLayout) LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
        else ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

/** A scrolling form; the lines built in init register their items in its billDefine, in order. */
fun ViewManager.bill(init: _LinearLayout.() -> Unit = BillLinearLayoutAction): BillLayout {
    val items = ArrayList<BillItem>()
    return ankoView({ BillLayout(it, billDefine = items) }) {
        layoutParams = this@bill.restOfHeight()
        val content = _LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        addView(content, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        openBills.add(items)
        try {
            content.init()
        } finally {
            openBills.removeAt(openBills.size - 1)
        }
    }
}

@Suppress("UNCHECKED_CAST")
private fun ViewManager.billItems(): MutableList<BillItem>? =
        (generateSequence(this as? View) { it.parent as? View }.firstOrNull { it is BillLayout } as? BillLayout)
                ?.billDefine as? MutableList<BillItem> ?: openBills.lastOrNull()

/**
 * A line: its title, then the views build adds (returning the value view), registered under key (a blank key is
 * not collected); init then gets the value view and the line.
 */
private fun <T : View> ViewManager.line(title: String?, dataType: Int, key: String?, vertical: Boolean,
                                        build: BillLine.() -> T, init: T.(BillLine) -> Unit): BillLine {
    val items = billItems()
    var valueView: T? = null
    val line = ankoView({ BillLine(it, title ?: "", dataType, key ?: "") }) {
        if (defineId.isNotBlank()) tag = defineId
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { bottomMargin = 1 }
        orientation = if (vertical) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
        gravity = if (vertical) Gravity.START else Gravity.CENTER_VERTICAL
        setPadding(dip(12), dip(10), dip(12), dip(10))
        setBackgroundColor(Color.WHITE)
        titleView = textView(title) {
            textColor = context.getResColor(R.color.bill_line_title)
            minEms = 5
        }
        valueView = build()
        if (items != null) billDefine = items
        addToBill()
    }
    valueView!!.init(line)
    return line
}

/** Adds a value view that fills the rest of a row (or the width, under the title of a vertical line). */
private fun <T : View> BillLine.value(view: T, viewId: Int): T {
    if (viewId != View.NO_ID) view.id = viewId
    val row = orientation == LinearLayout.HORIZONTAL
    addView(view, LinearLayout.LayoutParams(if (row) 0 else ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, if (row) 1f else 0f))
    if (view is TextView) view.textColor = context.getResColor(R.color.bill_line_text)
    return view
}

private fun BillLine.input(hint: String?, text: String?, viewId: Int = ID_BILL_LINE_TEXT) = value(EditText(context), viewId).apply {
    background = null
    setHint(hint)
    setText(text)
}

/** A text input; singleLine false lets it wrap, editable false makes it read-only. */
fun ViewManager.billInput(title: String?, hint: String? = "", text: String? = null, singleLine: Boolean = true,
                          key: String? = "", editable: Boolean = true,
                          init: TextView.(BillLine) -> Unit = InputLineInit): BillLine =
        line(title, 0, key, false, {
            input(hint, text).apply {
                isSingleLine = singleLine
                isFocusable = editable
                isFocusableInTouchMode = editable
            }
        }, init)

/** A value shown as text (an input when editable), collected like an input. */
fun ViewManager.billText(title: String?, text: String?, editable: Boolean = false, key: String? = "",
                         init: TextView.(BillLine) -> Unit = TextLineInit): BillLine =
        line(title, 0, key, false, { if (editable) input(null, text) else value(TextView(context), ID_BILL_LINE_TEXT).apply { setText(text) } }, init)

/** A line that leads elsewhere: onClick (or init's own listener) opens the chooser, which writes the text back. */
fun ViewManager.billJump(title: String?, hint: String? = "", text: String? = null, key: String? = null,
                         onClick: (TextView.() -> Unit)? = null,
                         init: TextView.(BillLine) -> Unit = JumpLineInit): BillLine =
        line(title, 0, key, false, {
            value(TextView(context), ID_BILL_LINE_TEXT).apply {
                setHint(hint)
                setText(text)
                if (onClick != null) onClick { onClick() }
            }
        }, init)

/** A choice among items (id to label) in an action sheet; the chosen id is the value. A necessary line is starred. */
fun ViewManager.billSelect(title: String?, hint: String?, necessary: Boolean, items: List<Pair<String, String>>, key: String?,
                           init: TextView.(BillLine) -> Unit = SelectLineInit): BillLine {
    val select = SelectTextInit(title, items.toMutableList())
    val selectInit: TextView.(BillLine) -> Unit = { line -> select(this, line); init(line) }
    return line(if (necessary) "$title*" else title, 2, key, false, {
        value(TextView(context), ID_BILL_LINE_SELECT).apply { setHint(hint) }
    }, selectInit)
}

/** A date: a tap opens a time picker of the type, and the choice is shown (and collected) in the format. */
fun ViewManager.billDate(title: String?, hint: String? = "", text: String? = null, key: String? = "",
                         type: TimePickerView.Type = TimePickerView.Type.ALL, format: String = "yyyy-MM-dd HH:mm",
                         init: TextView.(BillLine) -> Unit = DateLineDefaultInit): BillLine {
    var textView: TextView? = null
    val line = line(title, 0, key, false, {
        value(TextView(context), ID_BILL_LINE_TEXT).apply { setHint(hint); setText(text); textView = this }
    }, BillDateLineAction)
    DateLineInit(type, format, init, line)(textView!!, line)
    return line
}

/** A number with − and + buttons (their listeners given), collected like an input. */
fun ViewManager.billEdit(title: String?, hint: String?, text: String?, minus: View.OnClickListener?, plus: View.OnClickListener?,
                         param: String? = "", init: TextView.(BillLine) -> Unit = EditLineInit): BillLine =
        line(title, 0, param, false, {
            textView(" − ") { setOnClickListener(minus) }
            input(hint, text).apply {
                gravity = Gravity.CENTER
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            }.also { textView(" + ") { setOnClickListener(plus) } }
        }, init)

/** A check box (value 1 or 0) after the title, its sub-title and the small title. */
fun ViewManager.billCheck(title: String?, subTitle: String?, titleSmall: String? = null, checked: Boolean = false,
                          param: String? = "", init: TextView.(BillLine) -> Unit = BillCheckTextViewAction): BillLine =
        line(title, 5, param, false, {
            value(TextView(context), View.NO_ID).apply { setText(listOf(subTitle, titleSmall).filterNot { it.isNullOrBlank() }.joinToString("\n")) }
            CheckBox(context).apply {
                id = ID_BILL_LINE_CHECK
                isChecked = checked
                addView(this)
            }
        }, init)

/** Photos under the title (starred when necessary); their files are the value. */
fun ViewManager.billCamera(title: String?, necessary: Boolean = false, key: String? = "",
                           init: CameraLayout.(BillLine) -> Unit = CameraLineInit): BillLine =
        line(if (necessary) "$title*" else title, 3, key, true, { value(CameraLayout(context), ID_BILL_LINE_IMAGE) }, init)

/** Photos defined by pairs: "id" (key), "label", "maxNum", "type" (default 3), "textColor", "data"/"urlJsonList". */
fun ViewManager.billCamera(vararg params: Pair<String, Any>, init: CameraLayout.(BillLine) -> Unit = BillCameraBillLineAction): BillLine {
    val define = hashMapOf(*params)
    return line(getText(define, "label"), define["type"] as? Int ?: 3, getText(define, "id"), true, {
        define["textColor"]?.let { titleView?.textColor = Color.parseColor(it.toString()) }
        value(CameraLayout(context), ID_BILL_LINE_IMAGE).apply { setParams(define) }
    }, init)
}

/** The facility forms' photo line (key "facilityImages"), starting with the given files. */
fun ViewManager.photo(title: String, list: ArrayList<File>): CameraLayout {
    var camera: CameraLayout? = null
    billCamera(title, key = "facilityImages") { camera = this; setParams(hashMapOf<String, Any>("data" to list)) }
    return camera!!
}

/** A label (textLength ems wide) and an input with the hint and an optional right icon; returns the input. */
fun ViewManager.textUnit(label: String, hint: String = "", icon: Int = 0, textLength: Int = 4,
                         init: TextView.() -> Unit = {}): TextView {
    var input: TextView? = null
    ankoView(::_LinearLayout) {
        gravity = Gravity.CENTER_VERTICAL
        setPadding(dip(12), dip(10), dip(12), dip(10))
        setBackgroundColor(Color.WHITE)
        textView(label) { setEms(textLength); textColor = context.getResColor(R.color.bill_line_title) }
        input = ankoView(::EditText) {
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            background = null
            setHint(hint)
            setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0)
            init()
        }
    }
    return input!!
}

infix fun <T : View> T.styled(f: T.() -> Unit): T = apply(f)

/** Hands the view to f (to keep a reference) and returns it. */
infix fun <T : View> T.addTo(f: (T) -> Unit): T = apply { f(this) }

/** The screen's top bar: back (closes the activity), the title, and a right button (empty until set). */
fun ViewManager.topBar(title: String?, init: View.() -> Unit = {}): View = include<View>(R.layout.layout_bill_top_bar) {
    findViewById<TextView>(R.id.topBar_title).text = title
    findViewById<ImageButton>(R.id.topBar_back).onClick { (context as? Activity)?.finish() }
    init()
}

/** The form's commit button, labelled title and tagged with id; completeCB sets it up (e.g. its click). */
fun ViewManager.commit(title: String = "提交", id: String? = null, completeCB: Button.() -> Unit = CommitButtonInit): Button = button(title) {
    tag = id
    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    completeCB()
}

fun ViewManager.draggableRecyclerView(init: DraggableRecyclerView.() -> Unit = DraggableRecyclerViewInit): DraggableRecyclerView =
        ankoView(::DraggableRecyclerView, init)

/** Files (a collection of File) go as uploads, other collections as comma-joined text, the rest as text. */
private fun putValue(id: String, data: Any?, form: MutableMap<String, Any?>, files: MutableMap<String, List<File>>) {
    if (id.isBlank()) return
    if (data is Collection<*> && data.isNotEmpty() && data.all { it is File }) files[id] = data.filterIsInstance<File>()
    else if (data !is Collection<*> || data.isNotEmpty()) form[id] = if (data is Collection<*>) data.joinToString(",") else data ?: ""
}

/** Posts params and the bill's values (each under its item's id, photos as files) as multipart to URL. */
fun commitBill(ctx: Context, URL: String, billData: List<BillItem>, params: Map<String, *>, callback: Callback): Call {
    val form = HashMap<String, Any?>(params)
    val files = HashMap<String, List<File>>()
    billData.forEach { putValue(it.id, it.data, form, files) }
    return HttpCall.post(ctx, URL, form, files, callback)
}

/** Posts exParam and each xBill item's define["data"] under define["id"] (photos as files) as multipart to url. */
fun commitBillX(ctx: Context, url: String, billData: BillDefineX, exParam: Map<String, *>, callback: Callback): Call {
    val form = HashMap<String, Any?>(exParam)
    val files = HashMap<String, List<File>>()
    billData.itemList.forEach { putValue(getText(it.define, "id"), it.define["data"], form, files) }
    return HttpCall.post(ctx, url, form, files, callback)
}

/** Loads an id/value list (dataList of ID_VALUE) from url, a path on ServiceHost or a full address. */
fun loadIdValues(ctx: Context, url: String, onLoaded: (List<ID_VALUE>) -> Unit): Call =
        HttpCall.request(ctx, if (url.startsWith("/")) URLConstant.ServiceHost + url else url, null,
                object : GsonHttpCallback<ID_VALUE>() {
                    override fun onSuccess(result: ResultHolder<ID_VALUE>) {
                        onLoaded(result.dataList ?: emptyList())
                    }
                })
