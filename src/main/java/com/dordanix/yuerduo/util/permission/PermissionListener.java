package com.dordanix.yuerduo.util.permission;

import java.util.List;

/** Result of a PermissionsUtil request: onSucceed when every permission is held, else onFailed with the denied ones. */
public interface PermissionListener {
    void onSucceed(int requestCode, List<String> grantPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);
}
