/*
 * A Gson type token that carries the generic type ArrayList<GoodsBean> for deserialization.
 */
package com.dordanix.yuerduo.activity.order

import com.google.gson.reflect.TypeToken
import com.dordanix.yuerduo.bean.GoodsBean

import java.util.ArrayList

class GoodsBeanTypeToken : TypeToken<ArrayList<GoodsBean>>()
