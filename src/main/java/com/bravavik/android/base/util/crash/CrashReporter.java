/*
 * Logs a handled throwable with its stack trace at error level under tag CrashReporter. It then
 * passes the throwable to Bugly through postCatchedException on every call.
 */
package com.bravavik.android.base.util.crash;

import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

/** Reports an exception that was caught and handled: to the log, and to Bugly once Bugly is set up. */
public final class CrashReporter {
    private static final String TAG = "CrashReporter";

    private CrashReporter() {
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "caught", throwable);
        CrashReport.postCatchedException(throwable);
    }
}
