/*
 * Builds a read-only detail form in code for the CheckReportPlanBean passed in the "bean" intent
 * extra. The top bar takes the plan's showName and hides its right button. Each entry in itemList1
 * becomes a text row in a BillLayout, and the row's value depends on the entry's inspectionType
 * and the plan's planType. Plans with planType below 5 also get a photo field that cannot take
 * focus. The layout is kept in the bill field.
 */
package com.dordanix.yuerduo.activity.checkReport

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dordanix.yuerduo.R
import com.dordanix.yuerduo.activity.BaseActivity
import com.dordanix.yuerduo.bean.CheckReportPlanBean
import com.dordanix.yuerduo.bean.ItineraryStaffBean
import com.dordanix.yuerduo.extention.anko.bill
import com.dordanix.yuerduo.extention.anko.billInput
import com.dordanix.yuerduo.extention.anko.billText
import com.dordanix.yuerduo.extention.anko.topBar
import com.dordanix.yuerduo.widget.BillLayout
import com.dordanix.yuerduo.widget.camera.CameraLayout
import org.jetbrains.anko.verticalLayout

class CheckReportStandardDetailActivity : BaseActivity() {

    var views = ArrayList<View>()
    var camera: CameraLayout? = null
    var bill: BillLayout? = null

    var position = 0

    var isDefaltView: View? = null

    var editable =true

    lateinit var staffBean: ItineraryStaffBean
    lateinit var planBean: CheckReportPlanBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_data)

        // The cast throws if the intent has no CheckReportPlanBean under "bean", so every caller
        // must supply it.
        planBean = intent.getSerializableExtra("bean") as CheckReportPlanBean

        verticalLayout {

            topBar(planBean.showName) {
                findViewById<TextView>(R.id.topBar_right_button).visibility = View.GONE
            }

            var itemlist = planBean.itemList1
            // The built BillLayout is stored in the bill field so it can be reached outside this
            // builder block.
            bill = bill{
                for (element in itemlist) {

                    // Only inspection types 1 and 2 add a row. Elements with any other type are
                    // left out of the form without a placeholder.
                    when(element.inspectionType){
                        1   -> {
                            var unit: CharSequence? = element.unit
                            // The label adds the unit in parentheses only when there is one. For
                            // example, item "Weight" with unit "kg" gives "Weight(kg)", and an
                            // empty or null unit gives just "Weight".
                            var showName = element.itemName + if(unit.isNullOrEmpty()) "" else "("+ element.unit +")"
                            // Each row is keyed by the item's itemId as a string. A type-1 row
                            // shows inspectionTypeStr as its value.
                            billText(showName,element.inspectionTypeStr,false,element.itemId.toString()){
                            }
                        }
                        2   -> {
                            // A type-2 row shows the standard value. It has no prefix when
                            // planType is 6 and a "￥" prefix for any other plan type.
                            if(planBean.planType==6){
                                var unit: CharSequence? = element.unit
                                var showName = element.itemName + if(unit.isNullOrEmpty()) "" else "("+ element.unit +")"
                                billText(showName,element.standard,false,element.itemId.toString()){
                                }
                            }else{
                                var unit: CharSequence? = element.unit
                                var showName = element.itemName + if(unit.isNullOrEmpty()) "" else "("+ element.unit +")"
                                billText(showName,"￥"+element.standard,false,element.itemId.toString()){
                                }
                            }

                        }
                    }
                }
                // The photo row is added only when planType is 0 through 4, so plans of type 5 and
                // above have no photo field.
                if(planBean.planType<5){
                    billInput("照片","选填项，最多三张",null, true,"fullCompanyName"){
                        // read-only field: keep the input from taking focus
                        val input = this as EditText
                        input.isFocusableInTouchMode = false
                        input.clearFocus()
                    }
                }
            }
        }
    }
}
