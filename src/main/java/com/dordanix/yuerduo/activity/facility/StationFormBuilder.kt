/*
 * Builds the base station add form inside a linear layout, with rows in a fixed top-to-bottom
 * order. Each text row and the camera row store their view in a field on the activity, so other
 * code can read or preset those rows. The five selection rows (type, configuration, network
 * attribute, area and map) each get a binder built from one shared CreateViewScope.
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

class StationFormBuilder(private val context: AnkoContext<BaseStationAddActivity>,
                               private val ui: BaseStationAddActivity.TestActivityUI
)
    : Function1<_LinearLayout, Unit> {
    override fun invoke(p1: _LinearLayout) {
        // The scope is created once and passed to every jump row's binder, so all of them receive
        // the same instance.
        val scope = CreateViewScope(ui)

        // 基站名称
        p1.billInput("基站名称", "请输入(必填)", editable = true, key = "stationName") {
            ui.activity.tvName = this
            textColor = Color.parseColor("#333333")
            hintTextColor = Color.parseColor("#999999")
            it.titleView?.textColor = Color.parseColor("#333333")
        }
        // 基站类型
        p1.billJump("基站类型", "请选择基站类型", init = TypeBinder(scope))
        // 基站配置
        p1.billJump("基站配置", "请选择基站配置", init = ModelBinder(scope))
        // 网络属性
        p1.billJump("网络属性", "请选择网络属性", init = AttrBinder(scope))
        // 巡检区域
        p1.billJump("巡检区域", "请选择区域(必填)", init = AreaBinder(scope))
        // 巡检距离
        p1.billInput("巡检距离", "", editable = true, key = "miss") {
            ui.activity.tvDistance = this
            textColor = Color.parseColor("#333333")
            hintTextColor = Color.parseColor("#999999")
            it.titleView?.textColor = Color.parseColor("#333333")
        }
        // This has to follow the billInput above, because tvDistance is assigned only inside that
        // row's init block. Placed earlier, the safe call would skip the default of 100.
        ui.activity.tvDistance?.setText("100")

        // 跳转地图标记地址
        p1.billJump("地理位置", "请地图标记地址(必填)", init = MapBinder(scope))
        // 所在地
        p1.billInput("所  在  地", "请选择所在地(必填)") {
            ui.activity.tvLocation = this
            textColor = Color.parseColor("#333333")
            hintTextColor = Color.parseColor("#999999")
            it.titleView?.textColor = Color.parseColor("#333333")
        }
        // The location row becomes a read-only display. Unlike the other input rows, it is not
        // editable and is given no key.
        ui.activity.tvLocation?.isFocusable = false
        ui.activity.tvLocation?.isEnabled = false

        // 位置描述
        p1.billInput("位置描述", "请输入地址(必填)", editable = true, key = "address") {
            ui.activity.tvAddress = this
            textColor = Color.parseColor("#333333")
            hintTextColor = Color.parseColor("#999999")
            it.titleView?.textColor = Color.parseColor("#333333")
        }
        // 图片
        p1.billCamera("设施图片", key = "facilityImages") {
            // Like the text rows, the camera row is kept in a field on the activity. Only its
            // title colour is set here.
            ui.activity.camera = this
            it.titleView?.textColor = Color.parseColor("#333333")
        }
    }
}
