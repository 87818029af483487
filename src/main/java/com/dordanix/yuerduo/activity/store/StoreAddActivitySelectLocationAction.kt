/*
 * Runs as an Anko async block that turns a flat area list into three linked picker levels, stores
 * them on the activity and connects the picker to the location field. Picking an entry builds a
 * location string. If that string differs from the text shown, the code clears the address and map
 * fields, resets isLocation and asks the activity for coordinates. Tapping the field calls
 * LocationLink before showing the picker.
 */
package com.dordanix.yuerduo.activity.store

import com.dordanix.yuerduo.extention.toArrayList
import com.dordanix.yuerduo.util.AreaUtil
import com.dorbeza.lightdialog.picker.OptionsPickerView
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.onClick
import org.jetbrains.anko.toast

/**********************************************************
 *@Name     StoreAddActivitySelectLocationAction
 *@desc     地址多选监听产生地址相关数据之后，设置到TextView及请求地图
 **********************************************************/
class StoreAddActivitySelectLocationAction(private val storeActivity: StoreAddActivity, private val area: List<AreaUtil.AreaNode>, private val option: OptionsPickerView<AreaUtil.AreaNode>) : (AnkoAsyncContext<StoreAddActivity>) -> Unit {


    override fun invoke(p1: AnkoAsyncContext<StoreAddActivity>) {
        storeActivity.provinceList = area.filter { it.areaDeep == 1 }.toArrayList()
        // cityList is index-aligned with provinceList: entry n holds the depth-2 nodes whose
        // parent is province n. districtList nests the same way one level deeper, and the picker's
        // index lookups below depend on this alignment.
        storeActivity.cityList = storeActivity.provinceList.map { province ->
            area.filter { it.areaDeep == 2 && it.areaParentId == province.areaId }.toArrayList()
        }.toArrayList()
        storeActivity.districtList = storeActivity.cityList.map { cities ->
            cities.map { city ->
                area.filter { it.areaDeep == 3 && it.areaParentId == city.areaId }.toArrayList()
            }.toArrayList()
        }.toArrayList()

        option.apply {
            setPicker(storeActivity.provinceList, storeActivity.cityList, storeActivity.districtList, true)
            setCyclic(false, false, false)
            setOnoptionsSelectListener { options1, options2, options3 ->
                val province = storeActivity.provinceList[options1].areaName
                // If a province has no city at options2, the city takes the province name, and a
                // missing district takes the city name, so the when below finds absent levels by
                // comparing names.
                val city = storeActivity.cityList[options1].getOrNull(options2)?.areaName ?: province
                val distinct = storeActivity.districtList[options1].getOrNull(options2)?.getOrNull(options3)?.areaName ?: city
                when {
                    province == "台湾省" || province == "海外" -> storeActivity.toast("暂不支持该地区采集")
                    else -> {
                        var mLocation: String
                        when {
                            // Repeated names are collapsed: province A, city A, district B gives
                            // "AB", and province A, city C, district C gives "AC".
                            province == city && city == distinct -> mLocation = "$province"
                            province == city && city != distinct -> mLocation = "$province$distinct"
                            province != city && city == distinct -> mLocation = "$province$city"
                            else -> mLocation = "$province$city$distinct"
                        }
                        //选择的地址有变更
                        if (mLocation != storeActivity.tvLocation?.text.toString()) {
                            storeActivity.tvLocation?.text = mLocation
                            storeActivity.isLocation = false
                            storeActivity.tvAddress?.text = ""
                            storeActivity.tvMap?.text = ""
                            //请求地图服务，不查询，只需要拿到经纬
                            storeActivity.getLatlon(mLocation)
                        }
                    }
                }
            }
            setTitle("选择城市")
            storeActivity.tvLocation?.onClick {
                storeActivity.LocationLink(option)
                show()
            }
        }
    }
}
