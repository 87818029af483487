package com.dordanix.yuerduo.activity.facility

import com.dorbeza.lightdialog.picker.OptionsPickerView
import org.jetbrains.anko.toast

class SelectLocationOptionsListener(private val block: SelectLocationBlock) : OptionsPickerView.OnOptionsSelectListener {
    override fun onOptionsSelect(pos1: Int, pos2: Int, pos3: Int) {
        // The positions index the nested lists the picker was built from. An empty city or
        // district list at that position falls back to the name one level above.
        val province = block.activity.provinceList[pos1].areaName
        val city = block.activity.cityList[pos1].getOrNull(pos2)?.areaName ?: province
        val district = block.activity.districtList[pos1].getOrNull(pos2)?.getOrNull(pos3)?.areaName ?: city
        when {
            // These two regions only show a toast and leave the location as it was.
            province == "台湾省" || province == "海外" ->
                block.activity.toast("暂不支持该地区渠道采集")
            province == city && city == district -> {
                block.activity.tvLocation?.text = province
            }
            // Repeated names are collapsed into the location shown. For example, province and city
            // both "X" with district "Y" give "XY".
            province == city && city != district -> block.activity.tvLocation?.text = "$province$district"
            province != city && city == district -> block.activity.tvLocation?.text = "$province$city"
            else -> {
                block.activity.tvLocation?.text = "$province$city$district"
            }
        }
    }
}
