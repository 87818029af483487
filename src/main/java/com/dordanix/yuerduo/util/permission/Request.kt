package com.dordanix.yuerduo.util.permission

/** A runtime-permission request built step by step and sent with start(). */
interface Request<T> {
    fun requestCode(requestCode: Int): Request<T>
    fun permission(vararg permissions: String): Request<T>
    fun callback(listener: PermissionListener): Request<T>
    fun start()
}
