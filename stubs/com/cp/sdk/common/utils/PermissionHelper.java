// Stand-in for the maker's SDK permission helper (com.cp.sdk, not served by any registry): only the members
// ApkFileHelper calls, asking the platform whether a permission is granted.
package com.cp.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionHelper {
    private static PermissionHelper instance;

    public static synchronized PermissionHelper getInstance(Context context) {
        if (instance == null) instance = new PermissionHelper();
        return instance;
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
