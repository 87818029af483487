/*
 * Builds a three-level picker from a flat area list when run in an Anko async context. It stores
 * the nested lists on the activity, configures the picker, and wires both the selection listener
 * and the location field's click handler. Both handlers keep this object so they can reach the
 * activity and the picker.
 */
package com.dordanix.yuerduo.activity.store

import com.dordanix.yuerduo.extention.toArrayList
import com.dordanix.yuerduo.util.AreaUtil
import com.dorbeza.lightdialog.picker.OptionsPickerView
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.onClick

class SelectLocationFunction(val activity: StoreAddInfoActivity,
                             val area: List<AreaUtil.AreaNode>,
                             val option: OptionsPickerView<AreaUtil.AreaNode>):Function1<AnkoAsyncContext<StoreAddInfoActivity>, Unit> {
    override fun invoke(async: AnkoAsyncContext<StoreAddInfoActivity>) {
        activity.provinceList = area.filter { it.areaDeep == 1 }.toArrayList()
        // cityList[i] holds the depth-2 children of provinceList[i], so list indices match picker
        // positions; each parent rescans the whole area list.
        activity.cityList = activity.provinceList.map { item ->
            area.filter { it.areaDeep == 2 && it.areaParentId == item.areaId }.toArrayList()
        }.toArrayList()
        // districtList[i][j] holds the depth-3 children of cityList[i][j], and is empty when that
        // city has none.
        activity.districtList = activity.cityList.map { item ->
            item.map {
                area.filter { it1 -> it1.areaDeep == 3 && it1.areaParentId == it.areaId }.toArrayList()
            }.toArrayList()
        }.toArrayList()

        option.setPicker(activity.provinceList, activity.cityList, activity.districtList, true)
        option.setCyclic(false, false, false)
        option.setOnoptionsSelectListener(SelectLocationOptionListener(this))
        option.setTitle("选择城市")
        // When tvLocation is null, no click handler is attached and the picker cannot be opened
        // from here.
        activity.tvLocation?.onClick(SelectLocationClick(this))
    }
}
