/*
 * Builds the defect-report form in a linear layout as a fixed sequence of rows: category, facility
 * kind and name, location, part, type, description, grade, map marker, photos and remark. The
 * inline row blocks store their views on ui.activity so the activity can reach them later. Jump
 * rows open picker screens with startActivityForResult, using request codes from
 * DefectReportingActivity.
 */
package com.dordanix.yuerduo.activity.facility

import android.graphics.Color
import android.view.View
import com.dordanix.yuerduo.extention.anko.billCamera
import com.dordanix.yuerduo.extention.anko.billInput
import com.dordanix.yuerduo.extention.anko.billJump
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor
import org.jetbrains.anko.toast
import org.jetbrains.annotations.NotNull

internal class DefectFormBuilder(@NotNull private val ankoContext: AnkoContext<*>, @NotNull private val ui: DefectReportingActivity.TestActivityUI) : Function1<_LinearLayout, Unit> {
    override fun invoke(container: _LinearLayout) {
        // One scope object is created per build and handed to the category, kind, name and part
        // init handlers, so all four receive the same instance.
        val form = DefectFormScope(ankoContext, ui)
        container.billJump("缺陷类别", "", init = TestActivityUISortInit(form))

        container.billJump("设施种类", "", init = TestActivityUIKindInit(form))

        container.billJump("设施名称", "", init = TestActivityUINameInit(form))

        container.billInput("缺陷位置", "") {
            // The hide step right after this call relies on partRow1 being assigned here.
            ui.activity.partRow1 = it
            ui.activity.tvPart1 = this
            textColor = Color.parseColor("#333333")
            hintTextColor = Color.parseColor("#999999")
            it.titleView?.textColor = Color.parseColor("#333333")
        }
        // The location row is built but hidden; with a null partRow1 the call does nothing.
        ui.activity.partRow1?.visibility = View.GONE


        container.billJump("缺陷部位", "", init = TestActivityUIPartInit(form))
        container.billJump("缺陷类型", "") {
            ui.activity.tvType = this
            textColor = Color.parseColor("#333333")
            hintTextColor = Color.parseColor("#999999")
            it.titleView?.textColor = Color.parseColor("#333333")
            onClick {
                // With a null or empty dataType the click only shows a toast and opens nothing.
                if (ui.activity.dataType.isNullOrEmpty()){
                    ankoContext.ctx.toast("请先选择设施类别")
                    return@onClick
                }
                // Only dataType "2" also requires a part id; other non-empty values skip this
                // check.
                if (ui.activity.dataType=="2"){
                    if (ui.activity.partSelectId.isNullOrEmpty()){
                        ankoContext.ctx.toast("请先选择缺陷部位")
                        return@onClick
                    }
                }
                if(ui.activity.dataType=="2"){
                    // Opens the defect type list with the current type selection and part; missing
                    // ids are sent as empty strings.
                    ui.activity.startActivityForResult<FacilityDefectTypeListActivity>(DefectReportingActivity.FACILITY_TYPE,
                            "selectId" to (ui.activity.typeSelectId ?: ""),"partId" to (ui.activity.partSelectId ?: ""),"dataType" to ui.activity.dataType.toString())
                }else{
                    // Any other dataType opens the facility type list without a selectId, so the
                    // current type selection is not passed.
                    ui.activity.startActivityForResult<FacilityTypesListActivity>(DefectReportingActivity.FACILITY_TYPE,
                            "partId" to (ui.activity.partSelectId ?: ""),"dataType" to ui.activity.dataType.toString())
                }

            }

        }
        container.billInput("缺陷描述", "") {
            ui.activity.tvDescription = this
            textColor = Color.parseColor("#333333")
            hintTextColor = Color.parseColor("#999999")
            it.titleView?.textColor = Color.parseColor("#333333")
            onClick { }
        }
        container.billJump("缺陷等级", "") {
            ui.activity.tvGrade = this
            textColor = Color.parseColor("#333333")
            hintTextColor = Color.parseColor("#999999")
            it.titleView?.textColor = Color.parseColor("#333333")
            onClick {
                // Reuses the grade request code and sends the current grade id, or an empty string
                // when none is set.
                ui.activity.startActivityForResult<FacilityDefectLevelListActivity>(DefectReportingActivity.FACILITY_GRADE,
                        "selectId" to (ui.activity.gradeSelectId ?: ""))
            }
        }

        container.billJump("地图标记", "请地图标记地址(必填)") {
            ui.activity.tvMap = this
            textColor = Color.parseColor("#333333")
            hintTextColor = Color.parseColor("#999999")
            it.titleView?.textColor = Color.parseColor("#333333")
            onClick {

                // Sends the stored marker coordinates and the locLat/locLon pair as they are,
                // without the empty-string fallback used above.
                ui.activity.startActivityForResult<InspectionAmapActivity>(DefectReportingActivity.TYPE_AMAP,
                        "lat" to ui.activity.lat, "lon" to ui.activity.lon, "locLat" to ui.activity.locLat, "locLon" to ui.activity.locLon)
            }
        }
        container.billCamera("图片", key = "imgList") {
            camera = this
            it.titleView?.textColor = Color.parseColor("#333333")
        }

        // The remark row uses the shared BillTitleStyler init instead of an inline block and is
        // keyed bak.
        container.billInput(title = "备        注", key = "bak", init = BillTitleStyler)

    }
}
