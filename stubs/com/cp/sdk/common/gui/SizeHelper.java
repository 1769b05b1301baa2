/*
 * Stand-in for the maker's SDK class com.cp.sdk.common.gui.SizeHelper, which is not served by any registry:
 * it converts sizes given in design-width pixels (a 375 px wide design) into pixels of this device's screen.
 */
package com.cp.sdk.common.gui;

import android.content.Context;

public final class SizeHelper {
    private static final float DESIGN_WIDTH = 375f;
    private static int screenWidth;

    private SizeHelper() {
    }

    /** Reads the screen width of the device; called before any conversion. */
    public static void prepare(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /** A size in design-width pixels as device pixels, at least 1 for a positive size. */
    public static int fromPxWidth(int px) {
        if (px <= 0) {
            return 0;
        }
        return Math.max(1, Math.round(px * screenWidth / DESIGN_WIDTH));
    }
}
