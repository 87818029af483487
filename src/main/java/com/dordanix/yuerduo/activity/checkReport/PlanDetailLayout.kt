/*
 * Builds the plan-detail form inside a LinearLayout with one row per plan item, and registers each
 * created view with the activity. Check items (inspectionType 1) become checkboxes whose clicks
 * set the item's inspection status and call checkPromotion. Edit items (inspectionType 2) become
 * numeric fields with minus and plus buttons, decimal when planType is 8 and integer otherwise.
 * Saved values in billItemList, matched by item id string, prefill the rows. For planType 1, staff
 * rows come first and a photo camera row is added last, restored from the bill item of type 3.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dordanix.yuerduo.bean.CheckReportPlanBean
import com.dordanix.yuerduo.extention.anko.BillItem
import com.dordanix.yuerduo.extention.anko.billCamera
import com.dordanix.yuerduo.extention.anko.billCheck
import com.dordanix.yuerduo.extention.anko.billEdit
import com.dordanix.yuerduo.extention.anko.billInput
import java.io.File
import kotlin.jvm.internal.Ref
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textChangedListener

class PlanDetailLayout(val itemList:List<CheckReportPlanBean.PlanItem>,var billItemList:Ref.ObjectRef<List<BillItem>?>,val activity: CheckReportPlanDetailActivity):Function1<_LinearLayout,Unit> {
    override fun invoke(p1: _LinearLayout) {
        when (activity.planBean.planType) {
            1 -> {
                // Staff name and phone rows appear only for planType 1, ahead of all item rows.
                p1.billInput("促销员", "${activity.staffBean?.staffName}", key = "00000") { }
                p1.billInput("手机号码", "${activity.staffBean?.phonenum}", key = "00000") { }
            }
        }
        itemList.forEach { item ->
            var view: View? = null
            var billItem: BillItem? = null
            // Linear scan where the last bill item with a matching id wins; with no match billItem
            // stays null and the row uses its default.
            billItemList.element?.forEach {
                if (item.itemId.toString() == it.id) {
                    billItem = it
                }
            }
            when (item.inspectionType) {
                1 -> {
                    var titleSmall = ""
                    // Location and area are joined with no separator and null parts skipped, so
                    // location "A" with a null area gives "A".
                    titleSmall += item.itemLocation ?: ""
                    titleSmall += item.itemArea ?: ""
                    p1.billCheck(
                            item.itemName,
                            item.inspectionTypeStr,
                            titleSmall = titleSmall,
                            param = item.itemId.toString()
                    ) { val view1 = this
                        view = view1
                        view?.tag = item.itemId
                        // Saved data is compared by its string form, so only a value printing as
                        // "1.0" pre-checks the box; an integer 1 prints "1" and leaves it
                        // unchecked.
                        if (billItem?.data?.toString() == "1.0") {
                            (view as CheckBox).isChecked = true
                        }
                        view1.onClick {
                            // When isClickView vetoes the click, the status is left unchanged and
                            // checkPromotion is not called.
                            if (activity.isClickView(view1)) return@onClick
                            // CheckBox toggles itself before calling its click listener, so this
                            // reads the new state.
                            if ((view as CheckBox).isChecked) {
                                item.isInspectionStatus = 1
                            } else {
                                item.isInspectionStatus = 0
                            }
                            activity.checkPromotion(item)
                        }
                    }
                }
                2 -> {
                    var editView: View? = null
                    // def is the initial text when nothing is saved and the floor shown by the
                    // minus button; planType 8 uses the two-decimal form.
                    var def = "0"
                    if (activity.planBean.planType == 8) {
                        def = "0.00"
                    }
                    p1.billEdit(
                            item.itemName,
                            "",
                            def,
                            View.OnClickListener {
                                // editView is set in the row's init block below, before any button
                                // can be clicked.
                                val textStr = (editView as EditText).text.toString()
                                when (activity.planBean.planType) {
                                    8 -> {
                                        var dou = if (textStr.isNullOrEmpty()) {
                                            0.0
                                        } else {
                                            textStr.toDouble()
                                        }
                                        // Values at or below 1 collapse to "0.00" instead of going
                                        // negative, so "0.7" becomes "0.00" and "2.5" becomes
                                        // "1.5".
                                        if (dou <= 1) {
                                            (editView as EditText).setText("0.00")
                                        } else {
                                            dou--
                                            (editView as EditText).setText("$dou")
                                        }
                                    }
                                    else -> {
                                        // Empty text counts as 0, and text that is not an integer,
                                        // such as "1.5", makes toInt throw; "3" becomes "2" and
                                        // "0" stays "0".
                                        var i = if (textStr.isNullOrEmpty()) 0 else textStr.toInt()
                                        if (i == 0) {
                                            (editView as EditText).setText("0")
                                        } else {
                                            i--
                                            (editView as EditText).setText("$i")
                                        }
                                    }
                                }
                                activity.setViews()
                            },
                            View.OnClickListener {
                                val textStr = (editView as EditText).text.toString()
                                when (activity.planBean.planType) {
                                    8 -> {
                                        var dou = if (textStr.isNullOrEmpty()) {
                                            0.0
                                        } else {
                                            textStr.toDouble()
                                        }
                                        // The result is printed in Double's default form, so
                                        // "0.00" becomes "1.0".
                                        dou++
                                        (editView as EditText).setText("$dou")
                                    }
                                    else -> {
                                        var i = if (textStr.isNullOrEmpty()) 0 else textStr.toInt()
                                        i++
                                        (editView as EditText).setText("$i")
                                    }
                                }
                                activity.setViews()
                            },
                            param = item.itemId.toString()
                    ) { val _editView = this
                        editView = _editView
                        view = editView
                        view?.tag = item.itemId
                        (editView as EditText).textChangedListener {
                            // The listener is attached before the prefill below, so setting the
                            // saved text also triggers setViews.
                            afterTextChanged { activity.setViews() }
                        }
                        (editView as EditText).setText(billItem?.data?.toString() ?: def)

                    }
                }
            }
            // The default item's view is kept apart as isDefaltView and not put in views; an item
            // with another inspectionType creates no view and is skipped.
            if (item.isDefault == 1) { //默认显示
                activity.isDefaltView = view
            } else {
                if (view != null) {
                    activity.views.add(view!!)
                }
            }
            if (view != null) {
                // viewAll gets every created view, the default one included.
                activity.viewAll.add(view!!)
            }
        }
        when (activity.planBean.planType) {
            1 -> {
                // The last bill item of type 3 holds the saved photos.
                var billItem: BillItem?=null
                billItemList.element?.forEach {
                    if (it.type == 3) {
                        billItem = it
                    }
                }
                p1.billCamera("id" to "img", "label" to "照片", "maxNum" to "3", "textColor" to "#333333") { val view1 = this;
                    activity.camera=view1
                }
                // Saved data goes through Gson JSON to become a File list; data that is not a List
                // yields an empty list.
                val toJson = Gson().toJson(billItem?.data as? List<File> ?: emptyList<File>())
                val fileList: List<File> = Gson().fromJson(toJson, object : TypeToken<List<File>>() {}.type)
                // Runs after the camera row exists: sets maxNum again as an Int 3, appends the
                // saved files and refreshes the adapter so they show.
                activity.camera?.params?.put("maxNum", 3)
                activity.camera?.fileList?.addAll(fileList as ArrayList<File>)
                activity.camera?.cameraLayoutAdapter?.notifyDataSetChanged()
            }
        }
    }
}
