/*
 * Builds one page of a check-plan pager. It picks a plan by index from the host activity's
 * planBean and lays out one check row for each item of inspection type 1, plus a photo picker; for
 * a finished plan it also pre-fills the checks and photos from stored JSON. A row whose item has
 * isDefault 1 acts as a master switch. Any row click runs defaultSetView, which enables or
 * disables every row collected in the activity's viewsAll, and then setViews, which writes the
 * total and reaching-standard counts into the activity's TextViews. The page shares
 * pageDefaultView, viewsAll and isFirst with the activity, so later pages add to the same lists
 * and only the first page built does the initial refresh.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.bean.CheckReportPlanBean
import com.dordanix.yuerduo.extention.getResColor
import com.dordanix.yuerduo.extention.anko.BillItem
import com.dordanix.yuerduo.extention.anko.bill
import com.dordanix.yuerduo.extention.anko.billCamera
import com.dordanix.yuerduo.extention.anko.billCheck
import com.dordanix.yuerduo.widget.BillLayout
import com.dordanix.yuerduo.widget.camera.CameraLayout
import java.io.File
import org.jetbrains.anko.onClick
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.verticalLayout

/** 检查方案 **/
class CheckReportPlanPagerFragment : Fragment() {
    /**
     * The plan item shown on this page, assigned from itemList1[index] while the view is built;
     * setViews reads its itemList for the counts.
     */
    var plan: CheckReportPlanBean.PlanItem? = null
    /**
     * The host activity, or null when the fragment sits in any other activity, in which case only
     * an empty layout is built.
     */
    var parentAct: CheckReportPlanViewPageActivity? = null
    /**
     * This page's master check view, from the item whose isDefault is 1; null when the plan has no
     * such item of inspection type 1.
     */
    var isDefaultView: View? = null
    /**
     * This page's non-default check views in itemList order; each carries its itemId as tag, so
     * setViews can find the matching plan item.
     */
    var views = arrayListOf<View>()
    /**
     * The BillLayout that holds this page's rows.
     */
    var bill: BillLayout? = null
    /**
     * The photo picker built inside the bill; in finished mode, stored files are appended to its
     * fileList after it is built.
     */
    var camera: CameraLayout? = null

    /**
     * Builds the page with Anko's UI DSL and returns its root view. When the host activity or
     * index is unusable, an empty vertical layout is returned instead.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View = UI {
        parentAct = activity as? CheckReportPlanViewPageActivity
        if (parentAct == null) {
            verticalLayout { }
        } else {
            // The "index" argument set by the host is the position of this page's plan in
            // itemList1. It survives recreation, unlike this instance's place in fragmentList.
            val index = arguments?.getInt("index") ?: parentAct?.fragmentList?.indexOf(this@CheckReportPlanPagerFragment)
            // A negative index comes from indexOf when this fragment is not in fragmentList, and
            // then an empty layout is built.
            if (index != null && index < 0) {
                verticalLayout { }
            } else {
                val allPlan = parentAct?.planBean?.itemList1
                val plan = if (allPlan != null) allPlan[index!!] else null
                this@CheckReportPlanPagerFragment.plan = plan
                verticalLayout {
                    if (plan != null) {
                        val itemList = plan.itemList
                        if (itemList != null) {
                            // A finished plan is rebuilt with its saved answers and photos; an
                            // unfinished one gets a blank form in the else branch.
                            if (parentAct?.planBean?.finished!!) {
                                var defineString: List<BillItem>? = null
                                // Only pages 0 and 1 have stored answers (billDefineJson and
                                // billDefineJson2). On any other index defineString stays null, so
                                // nothing is pre-filled.
                                if (index == 0) {
                                    defineString = Gson().fromJson<List<BillItem>>(parentAct?.planBean?.billDefineJson, object : TypeToken<List<BillItem>>() {}.type)
                                } else if (index == 1) {
                                    defineString = Gson().fromJson<List<BillItem>>(parentAct?.planBean?.billDefineJson2, object : TypeToken<List<BillItem>>() {}.type)
                                }

                                bill = bill {
                                    for (item in itemList) {
                                        var checkView: View? = null
                                        var billItem: BillItem? = null
                                        // Matches the stored entry to the item by comparing the
                                        // itemId string with the entry id; if several match, the
                                        // last one wins.
                                        defineString?.forEach {
                                            if (item.itemId.toString() == it.id) {
                                                billItem = it
                                            }
                                        }
                                        // Only inspection type 1 builds a view. For other types
                                        // checkView stays null and the item is added to neither
                                        // list.
                                        when (item.inspectionType) {
                                            1 -> {
                                                var title = ""
                                                title += (item.itemLocation ?: "")
                                                title += (item.itemArea ?: "")
                                                // The label is the item name plus "(unit)" when unit
                                                // is non-empty. For example, name "Hemoglobin" with
                                                // unit "g/L" gives "Hemoglobin(g/L)", and a null or
                                                // empty unit gives just "Hemoglobin". The subtitle
                                                // joins location and area with no separator.
                                                billCheck("${item.itemName}${if (item.unit?.isEmpty() != false) {
                                                    ""
                                                } else {
                                                    "(${item.unit})"
                                                }}",
                                                        item.inspectionTypeStr,
                                                        title,
                                                        false,
                                                        item.itemId.toString()) { line -> val checkText = this
                                                    checkView = checkText
                                                    // Tagging with itemId lets setViews pair this view
                                                    // with its plan item later.
                                                    checkView?.tag = item.itemId
                                                    val billData = billItem?.data?.toString()
                                                    // The box is pre-checked only when the stored data
                                                    // prints exactly as "1.0"; a value printing as "1"
                                                    // or "true" leaves it unchecked.
                                                    if (billData == "1.0") {
                                                        (checkView as CheckBox).isChecked = true
                                                    }
                                                    // Every row click re-applies the master switch state
                                                    // to all rows and then recounts the results.
                                                    checkText.onClick {
                                                        defaultSetView()
                                                        setViews(index!!)
                                                    }
                                                }
                                            }
                                        }
                                        // The default item's view becomes the master switch, both
                                        // on the activity (pageDefaultView, overwritten by each
                                        // page that has one) and on this page. All other views
                                        // join both the activity-wide and page lists.
                                        if (item.isDefault == 1) {
                                            parentAct?.pageDefaultView = checkView
                                            isDefaultView = checkView
                                        } else {
                                            checkView?.let {
                                                parentAct?.viewsAll?.add(it)
                                            }
                                            checkView?.let {
                                                views.add(it)
                                            }
                                        }
                                    }
                                    // The photo data is taken from the last stored entry of type
                                    // 3.
                                    var billItemValue: BillItem? = null
                                    defineString?.forEach {
                                        if (it.type == 3) {
                                            billItemValue = it
                                        }
                                    }
                                    billCamera("id" to "img", "label" to "照片", "maxNum" to "3", "textColor" to "#333333") { line -> val cameraBill = this;
                                        camera = cameraBill
                                    }
                                    val data = billItemValue?.data
                                    // Data that is not a list counts as no photos. Passing it
                                    // through Gson again turns the stored entries into File
                                    // objects for the picker.
                                    val dataValues = if (data is List<*>) data else emptyList<Any>()
                                    val json = Gson().toJson(dataValues)
                                    val cameraFileList = Gson().fromJson<List<File>>(json, object : TypeToken<List<File>>() {}.type)
                                    // addAll appends, so the stored files follow anything already
                                    // in the picker's list.
                                    camera?.fileList?.addAll(cameraFileList)
                                    camera?.cameraLayoutAdapter?.notifyDataSetChanged()

                                    // isFirst lives on the activity, so only the first page built
                                    // in either mode runs the initial enable/disable pass and
                                    // count.
                                    if (parentAct?.isFirst!!) {
                                        parentAct?.isFirst = false
                                        defaultSetView()
                                        setViews(index!!)
                                    }
                                }
                            } else {
                                // Builds the same rows as the finished branch, but nothing is
                                // pre-checked and no photos are loaded.
                                bill = bill {
                                    for (item in itemList) {
                                        var checkView: View? = null
                                        when (item.inspectionType) {
                                            1 -> {
                                                var title = ""
                                                title += (item.itemLocation ?: "")
                                                title += (item.itemArea ?: "")
                                                billCheck("${item.itemName}${if (item.unit?.isEmpty() != false) {
                                                    ""
                                                } else {
                                                    "(${item.unit})"
                                                }}",
                                                        item.inspectionTypeStr,
                                                        title,
                                                        false,
                                                        item.itemId.toString()) { line -> val checkText = this
                                                    checkView = checkText
                                                    checkView?.tag = item.itemId
                                                    checkText.onClick {
                                                        defaultSetView()
                                                        setViews(index!!)
                                                    }
                                                }
                                            }
                                        }
                                        if (item.isDefault == 1) {
                                            parentAct?.pageDefaultView = checkView
                                            isDefaultView = checkView
                                        } else {
                                            checkView?.let {
                                                parentAct?.viewsAll?.add(it)
                                            }
                                            checkView?.let {
                                                views.add(it)
                                            }
                                        }
                                    }
                                    // This picker also passes "type" to 3, which the finished-mode
                                    // picker does not.
                                    billCamera("id" to "img",
                                            "label" to "照片",
                                            "maxNum" to "3",
                                            "type" to 3,
                                            "textColor" to "#333333") { line -> val cameraBill = this
                                        camera = cameraBill
                                    }
                                    if (parentAct?.isFirst!!) {
                                        parentAct?.isFirst = false
                                        defaultSetView()
                                        setViews(index!!)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }.view

    /**
     * Uses the activity's pageDefaultView as the master switch. When it is checked, every view in
     * viewsAll (from all pages) is enabled in the normal text color; when it is unchecked, each is
     * unchecked, disabled and dimmed. Nothing happens while there is no master view.
     */
    fun defaultSetView() {
        if (parentAct?.pageDefaultView != null) {
            if ((parentAct?.pageDefaultView as CheckBox).isChecked) {
                parentAct?.viewsAll?.forEach {
                    // A view that is not a CheckBox throws at the cast and is skipped, which
                    // leaves the remaining views unaffected.
                    try {
                        (it as CheckBox).isEnabled = true
                        it.isClickable = true
                        parentAct?.getResColor(R.color.bill_line_text)?.let { it1 -> it.setTextColor(it1) }
                    } catch (e: Exception) {

                    }
                }
            } else {
                // Unchecking here means that switching the master off clears every earlier answer
                // on all pages.
                parentAct?.viewsAll?.forEach {
                    try {
                        (it as CheckBox).isChecked = false
                        it.isEnabled = false
                        parentAct?.getResColor(R.color.bill_line_text_small)?.let { it1 -> it.setTextColor(it1) }
                    } catch (e: Exception) {

                    }
                }
            }
        }
    }

    /**
     * Shows this plan's item count as the total, then counts the reaching-standard rows among this
     * page's views; the index argument is not read.
     */
    fun setViews(index: Int) {
        parentAct?.findViewById<TextView>(R.id.check_report_items)?.text = plan?.itemList?.size.toString()
        if (isDefaultView != null) {
            if ((isDefaultView as CheckBox).isChecked) {
                // For each view, the plan item whose itemId equals the view's tag is passed to
                // CheckReachStandardUtil.isReach, and every true result adds one.
                var checkNum = 0
                for (i in views) {
                    plan?.itemList!!.forEach {
                        if (it.itemId == i.tag) {
                            if (CheckReachStandardUtil.isReach(i, it)) {
                                checkNum++
                            }
                        }
                    }
                }
                // The checked master counts as one more reaching item. For example, with 4 other
                // rows of which 3 reach, the count is 4.
                parentAct?.findViewById<TextView>(R.id.check_report_reach_standard_items)?.text = (checkNum + 1).toString()
            } else {
                (isDefaultView as CheckBox).isChecked = false
                // With the master unchecked the other rows are disabled, so the reaching count is
                // shown as 0.
                parentAct?.findViewById<TextView>(R.id.check_report_reach_standard_items)?.text = 0.toString()
            }
        } else if (views.size > 0) {
            var checkNum = 0
            for (i in views) {
                plan?.itemList!!.forEach {
                    if (it.itemId == i.tag) {
                        if (CheckReachStandardUtil.isReach(i, it)) {
                            checkNum++
                        }
                    }
                }
            }
            parentAct?.findViewById<TextView>(R.id.check_report_reach_standard_items)?.text = checkNum.toString()
        }
    }

    override fun onResume() {
        super.onResume()
        // Logs the lifecycle steps at error level under the tag "222---".
        Log.e("222---", "onResume")
    }

    override fun onPause() {
        super.onPause()
        Log.e("222---", "onPause")
    }

    override fun onStop() {
        super.onStop()
        Log.e("222---", "onStop")
    }
}
