// Stand-in for the AndPermission 1.x library: only the members this app calls.
package com.yanzhenjie.permission;

import java.util.List;

/**
 * Told whether a permission request ended with every permission granted.
 */
public interface PermissionListener {

    void onSucceed(int requestCode, List<String> grantPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);
}
