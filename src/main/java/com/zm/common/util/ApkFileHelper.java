/*
 * Returns the byte size of an installed app's APK, read from the file at its
 * ApplicationInfo.sourceDir. It does so only when READ_EXTERNAL_STORAGE is granted. A missing
 * permission, a path that is not a regular file or any thrown error all give 0.
 */
package com.zm.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cp.sdk.common.utils.PermissionHelper;

import java.io.File;

public class ApkFileHelper {

    private static String floatToString(float f) {
        // Formats to two decimals with the default locale; for example 12.345 becomes "12.35".
        return String.format("%.2f", f);
    }

    public static long getApkFileSize(Context context, String packageName) {
        PermissionHelper.getInstance(context);
        boolean isGranted = PermissionHelper.checkPermission(context, "android.permission.READ_EXTERNAL_STORAGE");
        if (isGranted) {
            try {
                //通过包名获取应用相关信息
                PackageManager pm = context.getPackageManager();
                // An unknown package name throws NameNotFoundException, which the Throwable catch
                // turns into a 0 result.
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                String fileurl = appInfo.sourceDir;
                File apkFile = new File(fileurl);
                if (apkFile.exists() && apkFile.isFile()) {
                    long apkLength = apkFile.length();
                    float apkSize = (float) apkLength / 1024f / 1024f;
                    ApkFileHelper.floatToString(apkSize);
                    return apkLength;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return 0L;
    }
}
