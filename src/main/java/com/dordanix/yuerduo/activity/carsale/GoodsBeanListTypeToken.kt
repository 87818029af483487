/*
 * Keeps the full type ArrayList<GoodsBean> at runtime, so Gson can parse a JSON array into it.
 */
package com.dordanix.yuerduo.activity.carsale

import com.google.gson.reflect.TypeToken
import com.dordanix.yuerduo.bean.GoodsBean

internal class GoodsBeanListTypeToken : TypeToken<ArrayList<GoodsBean>>()
