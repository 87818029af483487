package com.dordanix.yuerduo.activity.common

import com.dordanix.yuerduo.net.GsonHttpCallback
import java.lang.reflect.Type

/**
 * A GsonHttpCallback whose rows are parsed as tClass, a class known only at runtime (a list screen's row class),
 * so callers may declare it with any type argument.
 */
abstract class GsonTHttpCallback<T> : GsonHttpCallback<T>() {
    abstract val tClass: Class<*>

    override fun elementType(): Type = tClass
}
