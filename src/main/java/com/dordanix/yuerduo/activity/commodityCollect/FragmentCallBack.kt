/*
 * Single-method callback that receives a SalesBean through getData.
 */
package com.dordanix.yuerduo.activity.commodityCollect

import com.dordanix.yuerduo.bean.SalesBean

/**
 * Fragment 数据回调
 */
interface FragmentCallBack{
    fun getData(salesBean: SalesBean)
}
