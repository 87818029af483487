/*
 * Turns a picker selection into a location string. When the string differs from the one shown, it
 * clears the address, the map text and the isLocation flag, then asks getLatlon for coordinates.
 */
package com.dordanix.yuerduo.activity.store

import com.dorbeza.lightdialog.picker.OptionsPickerView
import org.jetbrains.anko.toast

class SelectLocationOptionListener(private val owner: SelectLocationFunction) : OptionsPickerView.OnOptionsSelectListener {
    override fun onOptionsSelect(pos1: Int, pos2: Int, pos3: Int) {
        owner.activity.apply { 
            var provinceName =provinceList[pos1].areaName
            // A missing city falls back to the province name, and a missing district falls back to
            // the city name.
            var cityName=cityList[pos1].getOrNull(pos2)?.areaName ?: provinceName
            var districtName=districtList[pos1].getOrNull(pos2)?.getOrNull(pos3)?.areaName ?: cityName
            // These two province names are refused with a toast, and nothing on screen changes.
            if(provinceName.equals("台湾省")||provinceName.equals("海外")){
                owner.activity.toast("暂不支持该地区渠道采集")
                return
            }
            // Repeated names are merged. For example, equal province and city with a different
            // district gives province+district, and all three equal gives only the province.
            var mLocation = if (provinceName==cityName && cityName==districtName)
                provinceName else if (provinceName==cityName && cityName != districtName)
                    provinceName + districtName else if (provinceName != cityName && cityName == districtName)
                    provinceName + cityName else provinceName + cityName + districtName
            // Picking the location already shown does nothing, so the address and map text are
            // kept.
            if (mLocation != tvLocation?.text.toString()) {
                tvLocation?.text = mLocation
                isLocation = false
                tvAddress?.text = ""
                tvMap?.text = ""
                getLatlon(mLocation ?: "")
            }
        }
    }
}
