/*
 * Immutable pair of an attribute name and a resource id; a skin item such as ViewGroupSkinItem
 * checks the name and resolves the id.
 */
package com.zm.lib.skinmanager.attr;

/** One skinnable attribute of a view: its name and the resource that gives its value. */
public class SkinAttr {
    private final String attrName;
    private final int resId;

    public SkinAttr(String attrName, int resId) {
        this.attrName = attrName;
        this.resId = resId;
    }

    public String getAttrName() {
        return attrName;
    }

    public int getResId() {
        return resId;
    }
}
