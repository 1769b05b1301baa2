/*
 * Resolves a colour resource id to a packed ARGB int using the caller's context and theme; an
 * unknown id throws Resources.NotFoundException.
 */
package com.zm.lib.skinmanager.skinresources;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** Resolves skin resources; the skin is the app's own resources (there are no skin packs). */
public class SkinResourcesManager {

    public int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }
}
