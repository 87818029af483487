/*
 * Builds one page of a check-report pager, using Anko layouts, when hosted by
 * CheckReportStandardPageActivity. onCreateView resolves the page index and reads that entry of
 * the host's planBean.itemList1. It then fills a BillLayout with one row per inspection item,
 * followed by a photo input row. If the host is some other activity or the index is negative, the
 * page is an empty vertical layout.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.dordanix.yuerduo.extention.anko.bill
import com.dordanix.yuerduo.extention.anko.billInput
import com.dordanix.yuerduo.extention.anko.billText
import com.dordanix.yuerduo.widget.BillLayout
import com.dordanix.yuerduo.widget.camera.CameraLayout
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.verticalLayout

class CheckReportStandardPagerFragment : Fragment() {

    /**
     * Assigned only when the page's item has a non-null itemList; otherwise it stays null.
     */
    var bill: BillLayout? = null
    var camera: CameraLayout? = null

    /**
     * When arguments is non-null, getInt returns 0 for a missing "index" key. When arguments is
     * null, the index falls back to indexOf in fragmentList, and a -1 result is dropped by takeIf.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        (activity as? CheckReportStandardPageActivity)?.let { parent ->
            (arguments?.getInt("index") ?: parent.fragmentList.indexOf(this@CheckReportStandardPagerFragment)).takeIf { it >= 0 }?.let {
                // The "index" argument set by the host, which survives recreation, is this page's
                // place in fragmentList and picks its entry in itemList1, so both lists must line up. A null planBean or itemList1 throws here.
                val item = parent.planBean?.itemList1!![it]

                return UI {
                    verticalLayout {
                        //检查项
                        item.itemList?.let {
                            bill = bill {
                                it.forEach {
                                    // Type 1 shows inspectionTypeStr as the value and type 2 shows
                                    // standard prefixed with ￥; any other type adds no row.
                                    when (it.inspectionType) {//检查项上的标签 标准值 定值
                                        1 -> {
                                            // The label adds the unit in parentheses, so itemName
                                            // Weight with unit kg gives Weight(kg), and an empty
                                            // unit gives just Weight. Each row's key is the itemId
                                            // as a string.
                                            billText("${it.itemName}${if (it.unit.isNullOrEmpty()) "" else "(${it.unit})"}", it.inspectionTypeStr, key = it.itemId.toString()) { value -> val name = this;
                                            }
                                        }
                                        2 -> {
                                            billText("${it.itemName}${if (it.unit.isNullOrEmpty()) "" else "(${it.unit})"}", "￥${it.standard}", key = it.itemId.toString()) { value -> val name = this;
                                            }
                                        }
                                    }
                                }
                                // Appended after all item rows; turning off focus in touch mode
                                // means tapping the field does not start text editing.
                                billInput("照片", hint = "选填项，最多三张", key = "fullCompanyName", init = { id -> val v = this;
                                    v as EditText
                                    v.isFocusableInTouchMode = false
                                    v.clearFocus()
                                })
                            }
                        }
                    }
                }.view
            }
        }
        // Reached only when the host is not CheckReportStandardPageActivity or no usable index was
        // found.
        return UI {
            verticalLayout {
            }
        }.view
    }

    /**
     * The lifecycle overrides only log under the tag "222---".
     */
    override fun onResume() {
        super.onResume()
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
