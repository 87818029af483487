/*
 * Holds the adapter and summary bean shared by SignIndexActivity instances.
 */
@file:JvmName("SignIndexActivityKt")

package com.dordanix.yuerduo.activity.sign

import com.dordanix.yuerduo.adapter.FunctionGridAdapter
import com.dordanix.yuerduo.bean.SignStaticBean

var adapter: FunctionGridAdapter? = null
var bean: SignStaticBean? = null
