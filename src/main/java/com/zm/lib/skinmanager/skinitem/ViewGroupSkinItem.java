/*
 * Wraps one ViewGroup and applies SkinAttrs to it. Only the "background" attribute is acted on:
 * its id is resolved as a colour through SkinResourcesManager, and any other name is ignored.
 */
package com.zm.lib.skinmanager.skinitem;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zm.lib.skinmanager.attr.SkinAttr;
import com.zm.lib.skinmanager.skinresources.SkinResourcesManager;

import java.util.HashSet;
import java.util.Set;

/** Applies skin attributes to a ViewGroup: its background colour. */
public class ViewGroupSkinItem<T extends ViewGroup> {
    private final T view;

    public ViewGroupSkinItem(T view) {
        this.view = view;
    }

    public T getView() {
        return view;
    }

    public void applySkin(SkinAttr item, SkinResourcesManager resourcesManager) {
        // TextUtils.equals accepts a null name and treats it as no match.
        if (TextUtils.equals(item.getAttrName(), "background")) {
            view.setBackgroundColor(resourcesManager.getColor(view.getContext(), item.getResId()));
        }
    }

    /** The attribute names this item handles; subclasses add theirs to the returned set. */
    @NonNull
    public Set<String> getAttributeNames() {
        // A new set on each call, so a subclass can add its names without changing anyone else's
        // set.
        Set<String> names = new HashSet<>();
        names.add("background");
        return names;
    }
}
