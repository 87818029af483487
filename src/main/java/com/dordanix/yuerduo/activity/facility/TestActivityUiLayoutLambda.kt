package com.dordanix.yuerduo.activity.facility

import android.Manifest
import android.graphics.Color
import android.view.View
import com.dordanix.yuerduo.extention.anko.billCamera
import com.dordanix.yuerduo.extention.anko.billInput
import com.dordanix.yuerduo.extention.anko.billJump
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.textColor

/**
 * Builds the bollard form rows in display order. Each row's create callback stores its view on the
 * activity so other code can reach that field.
 */
class TestActivityUiLayoutLambda(private val context: AnkoContext<BollardAddActivity.TestActivityUI>, private val ui: BollardAddActivity.TestActivityUI) : (_LinearLayout) -> Unit {
    override fun invoke(p: _LinearLayout) {
        p.billInput("路桩号", "请输入(必填)", requiredness = true, inputType = "stationName",
                onCreateEditText = {
                    ui.activity.tvName = this
                    textColor = Color.parseColor("#333333")
                    hintTextColor = Color.parseColor("#999999")
                    it.titleView?.textColor = Color.parseColor("#333333")
                })
        p.billJump("路桩类型", "请选择类型", onClick = {
        })
        p.billJump("巡检区域", "请选择区域(必填)", onClick = {
            ui.activity.locationPermission.check(Manifest.permission.ACCESS_FINE_LOCATION, {
                ui.activity.areas = emptyList()

                ui.activity.ll_ll.visibility = View.VISIBLE
                ui.activity.setAreaOptions(ui.activity.options)
                ui.activity.options.show()


            })

            ui.activity.tvAreaName = this
        })
        p.billJump("线路选择", "请选择线路", onClick = {
            ui.activity.tvLineSelect = this
            ui.activity.startActivity(ui.activity.intentFor<LineListActivity>())
        })
        p.billInput("巡检距离", "", requiredness = true, inputType = "miss", onCreateEditText = {
            ui.activity.tvDistance = this
            textColor = Color.parseColor("#333333")
            hintTextColor = Color.parseColor("#999999")
            it.titleView?.textColor = Color.parseColor("#333333")
        })
        // Runs after the distance row is added, so the default of 100 goes to the view its
        // callback stored. Before that, tvDistance may be null and the safe call would skip it.
        ui.activity.tvDistance?.text = "100"
        p.billJump("地理位置", "请地图标记地址(必填)", onClick = {
            ui.activity.locationPermission.check(Manifest.permission.ACCESS_FINE_LOCATION) {
                // Stored only after permission is granted. The picker's result comes back under
                // PublicData.REQUEST_LOACATION_PICKER_AC.
                ui.activity.tvLocationAddress = this
                ui.activity.startActivityForResult(ui.activity.intentFor<LocationPickerActivity>(), PublicData.REQUEST_LOACATION_PICKER_AC)
            }
        })

        p.billInput("所  在  地", "请选择所在地(必填)", onCreateEditText = {
            ui.activity.tvLocation = this
            textColor = Color.parseColor("#333333")
            hintTextColor = Color.parseColor("#999999")
            it.titleView?.textColor = Color.parseColor("#333333")
        })
        // This field cannot be typed into because it is neither focusable nor enabled.
        ui.activity.tvLocation?.isFocusable = false
        ui.activity.tvLocation?.isEnabled = false
        p.billInput("位置描述", "请输入地址(必填)", requiredness = true, inputType = "address", onCreateEditText = {
            ui.activity.tvAddress = this
            textColor = Color.parseColor("#333333")
            hintTextColor = Color.parseColor("#999999")
            it.titleView?.textColor = Color.parseColor("#333333")
        })
        p.billCamera("设施图片", inputType = "facilityImages", onCreateCameraLayout = {
            ui.activity.camera = this
            it.titleView?.textColor = Color.parseColor("#333333")
        })

    }

}
