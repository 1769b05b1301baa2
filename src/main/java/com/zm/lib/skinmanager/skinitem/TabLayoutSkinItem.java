/*
 * Skin item for a material TabLayout that adds three tab attributes to the parent's ViewGroup
 * handling. The indicator color is applied at once. Normal and selected text colors are held until
 * both have arrived, because setTabTextColors takes them as a pair. getAttributeNames adds these
 * names to the parent's set.
 */
package com.zm.lib.skinmanager.skinitem;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.zm.lib.skinmanager.attr.SkinAttr;
import com.zm.lib.skinmanager.skinresources.SkinResourcesManager;

import java.util.Set;

public class TabLayoutSkinItem<T extends TabLayout> extends ViewGroupSkinItem<T> {
    /**
     * 0 means "not received yet". A color that resolves to 0 therefore counts as missing and never
     * triggers the pair update.
     */
    private int selectedTextColor;
    private int normalTextColor;

    public TabLayoutSkinItem(T view) {
        super(view);
    }

    // Tab text colors are only applied once both the normal and selected colors are known
    private void applyTabTextColors() {
        if (normalTextColor != 0 && selectedTextColor != 0) {
            getView().setTabTextColors(normalTextColor, selectedTextColor);
            // Resetting makes the next skin change wait for a fresh pair instead of mixing with
            // old colors. For example, if the selected color arrives first it is only stored; once
            // the normal color arrives both are applied and cleared.
            normalTextColor = 0;
            selectedTextColor = 0;
        }

    }

    @Override
    public void applySkin(SkinAttr item, SkinResourcesManager resourcesManager) {
        // The parent handles its own attributes first; the checks below only add the tab-specific
        // ones.
        super.applySkin(item, resourcesManager);
        if (TextUtils.equals(item.getAttrName(), "app_tabIndicatorColor")) {
            applyIndicatorColor(item, resourcesManager);
        } else if (TextUtils.equals(item.getAttrName(), "app_tabSelectedTextColor")) {
            applySelectedTextColor(item, resourcesManager);
        } else if (TextUtils.equals(item.getAttrName(), "app_tabTextColor")) {
            applyTextColor(item, resourcesManager);
        }

    }

    @NonNull
    @Override
    public Set<String> getAttributeNames() {
        // Names are added to the set the parent returns, so that set must be mutable.
        Set<String> attrs = super.getAttributeNames();
        attrs.add("app_tabIndicatorColor");
        attrs.add("app_tabSelectedTextColor");
        attrs.add("app_tabTextColor");
        return attrs;
    }

    public void applyIndicatorColor(SkinAttr item, SkinResourcesManager resourcesManager) {
        // The indicator needs no partner value, so it is set directly from the resolved color.
        getView().setSelectedTabIndicatorColor(resourcesManager.getColor(getView().getContext(), item.getResId()));
    }

    public void applySelectedTextColor(SkinAttr item, SkinResourcesManager resourcesManager) {
        selectedTextColor = resourcesManager.getColor(getView().getContext(), item.getResId());
        applyTabTextColors();
    }

    public void applyTextColor(SkinAttr item, SkinResourcesManager resourcesManager) {
        normalTextColor = resourcesManager.getColor(getView().getContext(), item.getResId());
        applyTabTextColors();
    }
}
