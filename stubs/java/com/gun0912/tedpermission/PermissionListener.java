/*
 * Stand-in for TedPermission's PermissionListener (gun0912 TedPermission, not served here).
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

/** Told whether every asked permission was granted, or which were denied. */
public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
