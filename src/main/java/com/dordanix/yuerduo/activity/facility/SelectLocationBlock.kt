/*
 * Splits a flat area list into provinces (depth 1), one city list per province and one district
 * list per city. Children are matched by parent id. The lists are stored on the activity and fed
 * to the picker, so picker positions index them directly. A node whose parent is missing from the
 * list is dropped.
 */
package com.dordanix.yuerduo.activity.facility

import com.dordanix.yuerduo.extention.toArrayList
import com.dordanix.yuerduo.util.AreaUtil
import com.dorbeza.lightdialog.picker.OptionsPickerView
import org.jetbrains.anko.AnkoAsyncContext

class SelectLocationBlock(val activity: BollardAddActivity, private val area: List<AreaUtil.AreaNode>, private val option: OptionsPickerView<AreaUtil.AreaNode>) : (AnkoAsyncContext<BollardAddActivity>) -> Unit {
    override fun invoke(p: AnkoAsyncContext<BollardAddActivity>) {
        with(activity) {
            provinceList = area.filter { it.areaDeep == 1 }.toArrayList()
            // For example, if province 0 has areaId 5, cityList[0] holds every depth-2 node whose
            // areaParentId is 5.
            cityList = provinceList.map { province -> area.filter { it.areaDeep == 2 && it.areaParentId == province.areaId }.toArrayList() }.toArrayList()
            districtList = cityList.map { cities -> cities.map { city -> area.filter { it.areaDeep == 3 && it.areaParentId == city.areaId }.toArrayList() }.toArrayList() }.toArrayList()
            option.setPicker(provinceList, cityList, districtList, true)
            option.setCyclic(false, false, false)
            option.setOnoptionsSelectListener(SelectLocationOptionsListener(this@SelectLocationBlock))
            option.setTitle("选择城市")
        }

    }
}
