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
 * Builds the form rows in display order; each input row's callback stores its view on the activity
 * and applies the shared text colours.
 */
internal class TestActivityUiLayoutLambda(private val context: AnkoContext<*>, private val ui: InspectionPointAddActivity.TestActivityUI) : Function1<_LinearLayout, Unit> {
    override fun invoke(layout: _LinearLayout) {
        layout.billInput("巡检点名称", "请输入巡检点名称(必填)", null, true, "stationName") { v, line ->
            ui.activity.tvName = v
            v.textColor = Color.parseColor("#333333")
            v.hintTextColor = Color.parseColor("#999999")
            line.titleView?.textColor = Color.parseColor("#333333")
        }
        layout.billJump("巡检点类型", "请选择巡检点类型") {
            wrapper {

                //更改data布局，然后在Activity里面通过switchForm更改表单的内容
                "inspectType" s "巡检类型"
                // The selected type decides the extra fields; any other value adds only
                // inspectType.
                when (this.jumpData) {
                    "气象站", "变电站" -> {
                        "remoteSignal" s "遥信"
                        "remoteMeasuring" s "遥测"
                    }
                    "站房" -> {
                        "number" s "编号:"
                        "direction" select ("方位:" to listOf("南方向", "北方向"))
                    }
                }
            }
        }
        layout.billJump("巡检点属性", "请选择巡检点属性") {
            wrapper {
                "inspectType" s "检查类型"
                // "设备巡视" and any unlisted value add no fields beyond inspectType.
                when (this.jumpData) {
                    "安全检查" -> {
                        "authorityNo" select ("权限编号:" to listOf("1", "10", "11", "12"))
                    }
                    "设备巡视" -> {
                    }
                }
            }
        }
        layout.billInput("巡检距离", "", null, true, "miss") { v, line ->
            ui.activity.tvDistance = v
            v.textColor = Color.parseColor("#333333")
            v.hintTextColor = Color.parseColor("#999999")
            line.titleView?.textColor = Color.parseColor("#333333")
        }
        // Must follow the row that assigns tvDistance, since the safe call silently skips the
        // default while the field is null.
        ui.activity.tvDistance?.text = "100"
        // These rows only print when clicked.
        layout.billJump("巡检区域", "请选择区域(必填)") { print("巡检区域") }
        layout.billJump("地理位置", "请地图标记地址(必填)") { print("地址位置") }
        layout.billInput("所  在  地", "请选择所在地(必填)") { v, line ->
            ui.activity.tvLocation = v
            v.textColor = Color.parseColor("#333333")
            v.hintTextColor = Color.parseColor("#999999")
            line.titleView?.textColor = Color.parseColor("#333333")
        }

        // Placed after the row that assigns tvLocation; with the field still null, both safe calls
        // do nothing.
        ui.activity.tvLocation?.isFocusable = false
        //不让编辑这个位置信息
        ui.activity.tvLocation?.isEnabled = false
        layout.billInput("位置描述", "请输入地址(必填)", null, true, "address") { v, line ->
            ui.activity.tvAddress = v
            v.textColor = Color.parseColor("#333333")
            v.hintTextColor = Color.parseColor("#999999")
            line.titleView?.textColor = Color.parseColor("#333333")
        }
        layout.billCamera("设施图片", false, "facilityImages") { camera, line ->
            ui.activity.camera = camera
            line.titleView?.textColor = Color.parseColor("#333333")
        }
    }
}
