/*
 * Fills the tower-entry form's linear layout with ordered rows: text inputs, jump rows whose setup
 * is delegated to binders that share one CreateViewScope, and a camera row. Each input's setup
 * block stores its view on the activity so that later code can read or change it, and applies the
 * same text, hint and title colours. Rows are added in call order, so that order is the on-screen
 * order. The distance field is preset after its row exists, and the location field is made
 * non-focusable and disabled so it cannot be typed into.
 */
package com.dordanix.yuerduo.activity.facility

import android.graphics.Color
import com.dordanix.yuerduo.extention.anko.billCamera
import com.dordanix.yuerduo.extention.anko.billInput
import com.dordanix.yuerduo.extention.anko.billJump
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.textColor

@Suppress("IncorrectParentName")
internal class TowerFormBuilder(
        private val ui : TowerAddActivity.TestActivityUI,
        private val context: AnkoContext<TowerAddActivity>) : kotlin.jvm.internal.Lambda<Unit>(1), (org.jetbrains.anko._LinearLayout) -> kotlin.Unit {
    override fun invoke(p1: org.jetbrains.anko._LinearLayout) {
        val layout = p1
        // This one scope is shared by the five binders below.
        val scope = CreateViewScope(ui)
        layout.billInput("杆塔号", "请输入(必填)", editable = true, key = "stationName") { billLine ->
            ui.activity.tvName = this
            textColor = Color.parseColor("#333333")
            hintTextColor = Color.parseColor("#999999")
            billLine.titleView?.textColor = Color.parseColor("#333333")
        }
        layout.billInput("杆塔型号", "请输入", editable = true, key = "towerType") { billLine ->
            ui.activity.tvAttr = this
            textColor = Color.parseColor("#333333")
            hintTextColor = Color.parseColor("#999999")
            billLine.titleView?.textColor = Color.parseColor("#333333")
        }
        layout.billJump("杆塔类型", "请选择杆塔类型", init = TypeBinder(scope))
        layout.billJump("杆塔性质", "请选择性质", init = ModelBinder(scope))
        layout.billJump("线路选择", "请选择线路", init = LineBinder(scope))
        layout.billJump("巡检区域", "请选择区域", init = AreaBinder(scope))
        layout.billInput("巡检距离", "", editable = true, key = "miss") { billLine ->
            ui.activity.tvDistance = this
            textColor = Color.parseColor("#333333")
            hintTextColor = Color.parseColor("#999999")
            billLine.titleView?.textColor = Color.parseColor("#333333")
        }
        // Relies on tvDistance having been assigned by the block above; if it is still null, the
        // safe call skips this default.
        ui.activity.tvDistance?.setText("100")
        layout.billJump("地理位置", "请地图标记地址(必填)", init = MapBinder(scope))
        // Unlike the other inputs, this row passes no key or editable flag, and the field is also
        // disabled just below.
        layout.billInput("所  在  地", "请选择所在地(必填)") { billLine ->
            ui.activity.tvLocation = this
            textColor = Color.parseColor("#333333")
            hintTextColor = Color.parseColor("#999999")
            billLine.titleView?.textColor = Color.parseColor("#333333")
        }
        ui.activity.tvLocation?.isFocusable = false
        ui.activity.tvLocation?.isEnabled = false

        layout.billInput("位置描述", "请输入地址(必填)", editable = true, key = "address") { billLine ->
            ui.activity.tvAddress = this
            textColor = Color.parseColor("#333333")
            hintTextColor = Color.parseColor("#999999")
            billLine.titleView?.textColor = Color.parseColor("#333333")
        }
        layout.billCamera("设施图片", key = "facilityImages") { billLine ->
            ui.activity.camera = this
            billLine.titleView?.textColor = Color.parseColor("#333333")
        }
    }
}
