/*
 * Checks runtime permissions by combining the app-op state with the granted-permission state, and
 * builds a DefaultRequest for an activity.
 */
package com.dordanix.yuerduo.util.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.AppOpsManagerCompat
import android.support.v4.content.ContextCompat

object PermissionsUtil {
    /**
     * 当前app是否有权限
     * @param context 上下文
     * @param permissions 权限列表
     * @return 是否有权限
     */
    fun hasPermission(context: Context, permissions: List<String>): Boolean {
        var result = true
        // Below API 23 the result stays true without any check. An empty list also yields true.
        if (Build.VERSION.SDK_INT >= 23) {
            for (permission in permissions) {
                val op = AppOpsManagerCompat.permissionToOp(permission)
                val status = if (op == null) AppOpsManagerCompat.MODE_ALLOWED
                else AppOpsManagerCompat.noteProxyOp(context, op, context.packageName)
                // A permission with no matching op counts as allowed. Only MODE_IGNORED fails at
                // this step, and checkSelfPermission must then also report granted. The loop stops
                // at the first permission that fails.
                result = status != AppOpsManagerCompat.MODE_IGNORED
                if (!result) break
                result = context.run {
                    ContextCompat.checkSelfPermission(this, permission) ==
                            PackageManager.PERMISSION_GRANTED
                }

                if (!result) break
            }
        }
        return result
    }
    /**
     * 构造请求权限对象
     * @param activity 请求权限的activity
     */
    fun with(activity: Activity): Request<*> {
        return DefaultRequest<DefaultRequest<*>>(activity)
    }
}
