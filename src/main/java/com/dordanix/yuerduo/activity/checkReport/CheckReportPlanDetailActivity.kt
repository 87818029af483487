/*
 * Shows one check-report plan as a form and returns the filled report to the caller. onCreate
 * builds a top bar with a report button, then a BillLayout form, then a summary bar inflated into
 * viewBar. The form is restored from the plan's saved JSON when the plan is finished, or built
 * fresh from its items when it is not. A gate checkbox held in isDefaltView decides whether the
 * lines in views can be ticked; defaultSetView applies that state and setViews recounts total and
 * reached items. Pressing the report button turns the form lines into ReportItem entries and files
 * and passes them back, with the form as JSON, through setResult.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.CheckReportBean
import com.dordanix.yuerduo.bean.CheckReportBean.ReportItem
import com.dordanix.yuerduo.bean.CheckReportPlanBean
import com.dordanix.yuerduo.bean.ItineraryStaffBean
import com.dordanix.yuerduo.extention.anko.BillItem
import com.dordanix.yuerduo.extention.anko.bill
import com.dordanix.yuerduo.extention.anko.topBar
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.widget.BillLayout
import com.dordanix.yuerduo.widget.camera.CameraLayout
import java.io.File
import kotlin.jvm.internal.Ref
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.onClick
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.verticalLayout

class CheckReportPlanDetailActivity : BaseActivity() {
    var bill: BillLayout? = null
    var camera: CameraLayout? = null
    var isDefaltView: View? = null
    var staffBean: ItineraryStaffBean? = null
    lateinit var planBean: CheckReportPlanBean
    var reportBean = CheckReportBean()
    var editable = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_report_detail_data)
        // The caller must put a CheckReportPlanBean under "bean"; staffBean is optional and is
        // only read for plan type 1.
        planBean = intent.getSerializableExtra("bean") as CheckReportPlanBean
        staffBean = intent.getSerializableExtra("staffBean") as? ItineraryStaffBean
        relativeLayout {
            verticalLayout {
                topBar(planBean.showName) {
                    findViewById<TextView>(R.id.topBar_right_button).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.topBar_right_button).setText("上报")
                    findViewById<TextView>(R.id.topBar_right_button).onClick {
                        // The form's lines are copied into a mutable list so that the camera line
                        // can be appended to it below.
                        val billData = bill?.formatData()?.toMutableList()
                        reportBean.planId = planBean.id
                        reportBean.planType = planBean.planType
                        reportBean.targetId = planBean.targetId
                        // For plan type 1 the target is the staff id from staffBean, which
                        // replaces the plan's target id set just above.
                        if (planBean.planType == 1) {
                            reportBean.targetId = staffBean?.staffId?.toInt()!!
                        }
                        var items: MutableList<ReportItem> = mutableListOf<ReportItem>()
                        var files: MutableList<File> = mutableListOf<File>()

                        val resultBillData: MutableList<BillItem> = mutableListOf<BillItem>()

                        billData?.let { it ->
                            it.forEach {
                                // Lines with this id are left out of both the report items and the
                                // returned form JSON.
                                if (it.id != "00000") {
                                    // type 3 items carry the photo files
                                    if (it.type != 3) {
                                        val reportItem = ReportItem()
                                        reportItem.itemId = it.id.toInt()
                                        // An empty value is sent as "0": a line whose data is ""
                                        // gives itemData "0", and one whose data is "12" keeps
                                        // "12".
                                        reportItem.itemData = if (it.data.toString().isEmpty()) "0" else it.data.toString()
                                        items.add(reportItem)
                                    } else {
                                        // The files of the last type-3 line become the report's
                                        // images; such a line adds no ReportItem.
                                        files = it.data as ArrayList<File>
                                    }
                                    resultBillData.add(it)
                                }
                            }
                        }

                        // Camera photos, when present, replace any files taken from the form, and
                        // a type-3 line carrying them is appended to billData; resultBillData was
                        // built before this step, so the billDefine JSON does not contain that
                        // line.
                        camera?.let { it ->
                            if (it.fileList != null) {
                                files = it.fileList as ArrayList<File>
                                val billItem = BillItem(it.id.toString(), "")
                                billItem.type = 3
                                billItem.data = files
                                billData?.let { billData.add(billItem) }
                            }
                        }

                        reportBean.itemList1 = items
                        reportBean.image1List = files

                        // isDataNull returns true in every case, so each press sends the result
                        // and closes the screen.
                        if (isDataNull()) {
                            val intent = Intent()
                            // The form layout goes back as JSON, next to the report bean passed as
                            // a Serializable extra.
                            intent.putExtra("billDefine", Gson().toJson(resultBillData))
                            intent.putExtra("data", reportBean)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                }

                if (planBean.finished) {
                    // A finished plan restores its saved form layout from billDefineJson and fills
                    // it with the saved item values.
                    val billDefines: List<BillItem> = Gson().fromJson(planBean.billDefineJson, object : TypeToken<MutableList<BillItem>>() {}.type)
                    val itemList = planBean.itemList1

                    //数据加载
                    bill = bill {
                        add(billDefines) {
                            loadData(itemList)
                            // Ticking or unticking the gate reapplies the enabled state of the
                            // gated lines and recounts the summary.
                            isDefaltView?.onClick {
                                defaultSetView()
                                setViews()
                            }
                        }
                    }
                } else {
                    val itemList = planBean.itemList1
                    // An unfinished plan gets a fresh form built from the plan's items alone.
                    bill = bill {
                        defaultData(itemList)
                    }
                }
            }

            // viewBar holds the summary bar whose counters setViews writes.
            viewBar = LinearLayout.inflate(this@CheckReportPlanDetailActivity, R.layout.activity_check_report_detail_data, this)

            // Both run after the form is built, so the gate state and the counts match the first
            // display.
            defaultSetView()
            setViews()
        }
    }

    /**
     * With the gate ticked, every gated line is enabled in the normal text colour; with it
     * unticked, each is cleared, disabled and shown in the small-text colour. Views that are not
     * CheckBoxes fail the cast and are skipped by the empty catch. Nothing happens when there is
     * no gate.
     */
    fun defaultSetView() {
        if (isDefaltView != null) {
            if ((isDefaltView as CheckBox).isChecked) {
                views.forEach {
                    try {
                        (it as CheckBox).isEnabled = true
                        it.isClickable = true
                        it.textColor = getResColor(R.color.bill_line_text)
                    } catch (e: Exception) {

                    }
                }
            } else {
                views.forEach {
                    try {
                        (it as CheckBox).isChecked = false
                        it.isEnabled = false
                        it.textColor = getResColor(R.color.bill_line_text_small)
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    /** The saved form that loadData prefills from. */
    private var savedDefines: List<BillItem>? = null

    /**
     * Stores the saved form layout before running init, so that loadData, called inside init, can
     * pass it on.
     */
    fun _LinearLayout.add(billDefines: List<BillItem>, init: _LinearLayout.() -> Unit) {
        savedDefines = billDefines
        init()
    }

    /**
     * Hands the saved layout to PlanDetailLayout inside a Ref.ObjectRef, and PlanDetailLayout then
     * builds the lines into this layout.
     */
    fun _LinearLayout.loadData(itemList: List<CheckReportPlanBean.PlanItem>) =
            PlanDetailLayout(itemList, Ref.ObjectRef<List<BillItem>?>().apply { element = savedDefines }, this@CheckReportPlanDetailActivity).invoke(this)

    /** A fresh form; its gate line enables or clears the others and recounts. */
    fun _LinearLayout.defaultData(itemList: List<CheckReportPlanBean.PlanItem>) {
        // An empty ObjectRef passes no saved layout.
        PlanDetailLayout(itemList, Ref.ObjectRef<List<BillItem>?>(), this@CheckReportPlanDetailActivity).invoke(this)
        isDefaltView?.onClick {
            defaultSetView()
            setViews()
        }
    }

    /** A click on a gated line while the gate is unticked: the line stays unticked. */
    fun isClickView(view: View): Boolean {
        // Returns false when there is no gate, the gate is ticked, or the view is not gated; only
        // in the remaining case is the line unticked and true returned.
        val gate = isDefaltView as? CheckBox ?: return false
        if (gate.isChecked || !views.contains(view)) return false
        (view as? CheckBox)?.isChecked = false
        return true
    }

    /**
     * The item is not read; any change only recounts the summary.
     */
    fun checkPromotion(item: CheckReportPlanBean.PlanItem) {
        setViews()
    }

    fun isDataNull(): Boolean {
        return true
    }

    override fun onStart() {
        super.onStart()
        // When the gate is unticked at each start, the gated lines also lose click and focus.
        if (isDefaltView != null) {
            if (!(isDefaltView as CheckBox).isChecked) {
                views.forEach {
                    it.isClickable = false
                    it.isFocusable = false
                }
            }
        }
    }

    var viewBar: View? = null
    /**
     * views holds the lines the gate controls; viewAll holds the lines that setViews matches to
     * plan items by tag.
     */
    var views = ArrayList<View>()
    var viewAll = ArrayList<View>()
    var position = 0

    fun setViews() {
        // Only plan types 1, 5, 6, 7, 8 and 10 update the summary; any other type leaves it
        // unchanged.
        when (planBean.planType) {
            1, 5, 7, 10 -> {
                var count: Int = 0
                viewBar?.findViewById<TextView>(R.id.check_report_items)?.let {
                    it.setText(planBean.itemList1?.size.toString())
                }

                // For these types the reached counter is rewritten only once viewAll has entries,
                // so an empty viewAll keeps the counter's previous text.
                if (viewAll.size > 0) {
                    // A view counts once for each plan item whose itemId equals its tag and whose
                    // standard it reaches. With 3 items and two tagged views of which one reaches
                    // its standard, the bar shows 3 items and 1 reached.
                    viewAll.forEach {
                        planBean.itemList1.forEach {bean->
                            if (bean.itemId == it.tag){
                                if (CheckReachStandardUtil.isReach(it, bean)){
                                    count += 1
                                }
                            }
                        }
                    }
                    viewBar?.findViewById<TextView>(R.id.check_report_reach_standard_items)?.let {
                        it.setText(count.toString())
                    }
                }
            }
            6, 8 -> {
                var count: Int = 0
                viewBar?.findViewById<TextView>(R.id.check_report_items)?.let {
                    it.setText(planBean.itemList1?.size.toString())
                }

                // Unlike the branch above, the reached counter is written even when viewAll is
                // empty, and it then shows 0.
                viewAll.forEach {
                    planBean.itemList1.forEach {bean->
                        if (bean.itemId == it.tag){
                            if (CheckReachStandardUtil.isReach(it, bean)){
                                count += 1
                            }
                        }
                    }
                }

                viewBar?.findViewById<TextView>(R.id.check_report_reach_standard_items)?.let {
                    it.setText(count.toString())
                }
            }
        }
    }
}
