// Stand-in for the maker's SDK logger (com.cp.sdk, not served by any registry): only the member the clean
// presenter calls, writing to the platform log.
package com.cp.sdk.common.utils;

public class Log {
    private static final String TAG = "CpSdk";

    public static void show(String message) {
        android.util.Log.d(TAG, String.valueOf(message));
    }
}
