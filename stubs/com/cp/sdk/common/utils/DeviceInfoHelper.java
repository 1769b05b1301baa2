// Stand-in for the maker's SDK device helper (com.cp.sdk, not served by any registry): only the member
// GarbageDetailPresenter calls, reading an installed app's icon from the package manager.
package com.cp.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class DeviceInfoHelper {

    /** The app's icon, or null when the package is not installed. */
    public static Drawable getIconByPackageName(Context context, String packageName) {
        if (packageName == null) return null;
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
