package com.dordanix.yuerduo.util.permission

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import com.dordanix.yuerduo.activity.BaseActivity

/**
 * Calls onSucceed at once when every permission is already held. Otherwise asks the system; the
 * answer comes back through the BaseActivity's permissionRequestListeners (other activities get no answer).
 */
class DefaultRequest<T>(private val activity: Activity) : Request<T> {
    private var requestCode = 0
    private var permissions = listOf<String>()
    private var listener: PermissionListener? = null

    override fun requestCode(requestCode: Int) = apply { this.requestCode = requestCode }

    override fun permission(vararg permissions: String) = apply { this.permissions = permissions.toList() }

    override fun callback(listener: PermissionListener) = apply { this.listener = listener }

    override fun start() {
        if (PermissionsUtil.hasPermission(activity, permissions)) {
            listener?.onSucceed(requestCode, permissions)
            return
        }
        (activity as? BaseActivity)?.permissionRequestListeners?.let { listeners ->
            listeners.add(object : (Int, Array<String>, IntArray) -> Unit {
                override fun invoke(code: Int, asked: Array<String>, results: IntArray) {
                    if (code != requestCode) return
                    listeners.remove(this)
                    val denied = asked.filterIndexed { i, _ -> results.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
                    if (asked.isNotEmpty() && denied.isEmpty()) listener?.onSucceed(code, asked.toList())
                    else listener?.onFailed(code, if (asked.isEmpty()) permissions else denied)
                }
            })
        }
        ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), requestCode)
    }
}
