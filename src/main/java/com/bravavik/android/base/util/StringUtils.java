/*
 * Static-only null-tolerant string check; the private constructor prevents instances.
 */
package com.bravavik.android.base.util;

public final class StringUtils {
    private StringUtils() {
    }

    /** True for null and "". */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
