/*
 * Queries the PackageManager for installed packages, their labels and their icons. A null Context
 * gives empty or fallback results, and a package that cannot be found gives a fallback value
 * instead of an error. getInstallAppList is getAppList's query, minus system apps and this app's
 * own package.
 */
package com.zm.common.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

/** Installed apps, from the PackageManager. */
object AppInstallHelper {

    /** Package names of the user-installed apps, this app excluded. */
    @JvmStatic
    fun getInstallAppList(context: Context?): List<String> {
        // A null context gives a new, empty mutable list.
        context ?: return mutableListOf()
        // Flags 0 asks only for basic package info; on newer Android versions the result holds
        // only the packages visible to this app.
        return context.packageManager.getInstalledPackages(0)
            .filter { !isSystemApp(it) && it.packageName != context.packageName }
            .mapTo(mutableListOf()) { it.packageName }
    }

    /** Package names of all installed apps. */
    @JvmStatic
    fun getAppList(context: Context?): List<String> {
        context ?: return mutableListOf()
        return context.packageManager.getInstalledPackages(0).mapTo(mutableListOf()) { it.packageName }
    }

    /** The app's label, or the package name when it is not installed. */
    @JvmStatic
    fun getAppNameByPackageName(context: Context?, packageName: String): String {
        val pm = context?.packageManager ?: return packageName
        return try {
            // Looking up the ApplicationInfo first makes an unknown package throw
            // NameNotFoundException, which falls back to the package name.
            pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            packageName
        }
    }

    /**
     * Returns null when there is no context or the package is not installed.
     */
    @JvmStatic
    fun getIconByPackageName(context: Context?, packageName: String): Drawable? {
        val pm = context?.packageManager ?: return null
        return try {
            pm.getApplicationIcon(packageName)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    @JvmStatic
    fun isSystemApp(packageInfo: PackageInfo): Boolean {
        // A package without applicationInfo counts as not a system app.
        val flags = packageInfo.applicationInfo?.flags ?: return false
        // A system app that has been updated carries FLAG_UPDATED_SYSTEM_APP, so both bits are
        // tested; either bit marks a system app.
        return flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
    }
}
