/*
 * Decides from the package name alone whether a package is left out of leftover-storage results.
 */
package com.mx.brivonix.walk.utils.clean;

/**
 * Packages whose storage is never offered as leftovers of an uninstalled app: system packages,
 * whose folders come and go with the system, and entries with no package name.
 */
public class PackageFilter {
    private static final String[] SYSTEM_PREFIXES = {"android.", "com.android.", "com.google.android."};

    public static boolean isFiltered(String packageName) {
        // The prefixes end with a dot, so e.g. com.androidx.foo is not filtered, while
        // com.android.foo is.
        if (packageName == null || packageName.trim().isEmpty() || "android".equals(packageName)) return true;
        for (String prefix : SYSTEM_PREFIXES) {
            if (packageName.startsWith(prefix)) return true;
        }
        return false;
    }
}
