/*
 * Stand-in for the maker's page-report SDK (com.chongdian.datareport), which no registry serves.
 * It sends nothing: each report is kept in memory, in the order made, and written to the log.
 */
package com.chongdian.datareport;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BigDataReportHelp {
    private static final String TAG = "BigDataReportHelp";
    private static final List<String> RECORDS = new CopyOnWriteArrayList<>();

    private BigDataReportHelp() {
    }

    public static void reportMakeMoney(String action) {
        record("make_money", action);
    }

    public static void reportRechargePage(String action, String position) {
        record("recharge_page", action, position);
    }

    public static void reportLoginPage(String action) {
        record("login_page", action);
    }

    public static void reportOptPage(String action) {
        record("opt_page", action);
    }

    /** The reports made so far, each as "page:value,value". */
    public static List<String> records() {
        return new ArrayList<>(RECORDS);
    }

    private static void record(String page, String... values) {
        String line = page + ":" + String.join(",", values);
        RECORDS.add(line);
        Log.d(TAG, line);
    }
}
