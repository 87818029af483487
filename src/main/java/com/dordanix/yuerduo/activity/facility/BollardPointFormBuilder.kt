/*
 * Builds the rows of a collection form into a vertical layout, using the bollard layout when the
 * UI's activity is a BollardAddActivity and the inspection-point layout otherwise. Input and
 * camera rows hand their created view to a callback. The callback stores the view on the activity
 * as name, distance, location, address or camera, and sets dark text and grey hint colours.
 * Selection rows get binder objects instead. Both layouts preset the distance to "100" and lock
 * the location field, whose text comes from the location picker.
 */
package com.dordanix.yuerduo.activity.facility

import android.graphics.Color
import com.dordanix.yuerduo.extention.anko.billCamera
import com.dordanix.yuerduo.extention.anko.billInput
import com.dordanix.yuerduo.extention.anko.billJump
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.textColor

/**
 * Builds the bollard or the inspection-point form rows in display order. Each row's create callback stores its view on the
 * activity so other code can reach that field.
 */
class BollardPointFormBuilder(private val context: AnkoContext<*>, private val ui: CollectUi) : (_LinearLayout) -> Unit {
    override fun invoke(p: _LinearLayout) {
        val activity = ui.activity
        // The bollard binders take the typed activity. The inspection-point binders instead work
        // through one form binder built from ui.
        if (activity is BollardAddActivity) bollard(p, activity) else inspectionPoint(p)
    }

    /**
     * Rows appear on screen in call order. The location row is the only input row with no key.
     */
    private fun bollard(p: _LinearLayout, activity: BollardAddActivity) {
        p.billInput("路桩号", "请输入(必填)", key = "stationName") {
            ui.activity.tvName = this
            textColor = Color.parseColor("#333333")
            hintTextColor = Color.parseColor("#999999")
            it.titleView?.textColor = Color.parseColor("#333333")
        }
        p.billJump("路桩类型", "请选择类型", init = TypeFieldBinder(activity))
        p.billJump("巡检区域", "请选择区域(必填)", init = AreaFieldBinder(activity))
        p.billJump("线路选择", "请选择线路", init = LineFieldBinder(activity))
        p.billInput("巡检距离", "", key = "miss") {
            ui.activity.tvDistance = this
            textColor = Color.parseColor("#333333")
            hintTextColor = Color.parseColor("#999999")
            it.titleView?.textColor = Color.parseColor("#333333")
        }
        // Runs after the row above, so it relies on the callback having already stored the view.
        // If tvDistance is still null, the safe call skips it.
        ui.activity.tvDistance?.text = "100"
        p.billJump("地理位置", "请地图标记地址(必填)", init = MapFieldBinder(activity))

        p.billInput("所  在  地", "请选择所在地(必填)") {
            ui.activity.tvLocation = this
            textColor = Color.parseColor("#333333")
            hintTextColor = Color.parseColor("#999999")
            it.titleView?.textColor = Color.parseColor("#333333")
        }
        // The location field can be neither focused nor typed into. SelectLocationOptionsListener
        // writes the chosen province, city and district into it instead.
        ui.activity.tvLocation?.isFocusable = false
        ui.activity.tvLocation?.isEnabled = false
        p.billInput("位置描述", "请输入地址(必填)", key = "address") {
            ui.activity.tvAddress = this
            textColor = Color.parseColor("#333333")
            hintTextColor = Color.parseColor("#999999")
            it.titleView?.textColor = Color.parseColor("#333333")
        }
        p.billCamera("设施图片", key = "facilityImages") {
            ui.activity.camera = this
            it.titleView?.textColor = Color.parseColor("#333333")
        }
    }

    private fun inspectionPoint(layout: _LinearLayout) {
        // The type, attribute, area and map binders below are all built around this single form
        // binder.
        val form = TestActivityUIFormBinder(ui)
        // Uses the same keys as the bollard form (stationName, miss, address, facilityImages),
        // with the other arguments passed by position.
        layout.billInput("巡检点名称", "请输入巡检点名称(必填)", null, true, "stationName") { line ->
            val v = this
            ui.activity.tvName = v
            v.textColor = Color.parseColor("#333333")
            v.hintTextColor = Color.parseColor("#999999")
            line.titleView?.textColor = Color.parseColor("#333333")
        }
        layout.billJump("巡检点类型", "请选择巡检点类型", init = TestActivityUITypeBinder(form))
        layout.billJump("巡检点属性", "请选择巡检点属性", init = TestActivityUIAttrBinder(form))
        layout.billInput("巡检距离", "", null, true, "miss") { line ->
            val v = this
            ui.activity.tvDistance = v
            v.textColor = Color.parseColor("#333333")
            v.hintTextColor = Color.parseColor("#999999")
            line.titleView?.textColor = Color.parseColor("#333333")
        }
        ui.activity.tvDistance?.text = "100"
        layout.billJump("巡检区域", "请选择区域(必填)", init = TestActivityUIAreaBinder(form))
        layout.billJump("地理位置", "请地图标记地址(必填)", init = TestActivityUIMapBinder(form))
        layout.billInput("所  在  地", "请选择所在地(必填)") { line ->
            val v = this
            ui.activity.tvLocation = v
            v.textColor = Color.parseColor("#333333")
            v.hintTextColor = Color.parseColor("#999999")
            line.titleView?.textColor = Color.parseColor("#333333")
        }

        ui.activity.tvLocation?.isFocusable = false
        //不让编辑这个位置信息
        ui.activity.tvLocation?.isEnabled = false
        layout.billInput("位置描述", "请输入地址(必填)", null, true, "address") { line ->
            val v = this
            ui.activity.tvAddress = v
            v.textColor = Color.parseColor("#333333")
            v.hintTextColor = Color.parseColor("#999999")
            line.titleView?.textColor = Color.parseColor("#333333")
        }
        layout.billCamera("设施图片", true, "facilityImages") { line ->
            val camera = this
            ui.activity.camera = camera
            line.titleView?.textColor = Color.parseColor("#333333")
        }
    }
}
