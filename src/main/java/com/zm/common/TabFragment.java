/*
 * Makes every tab page supply a page name, on top of BaseFragment's visibility callbacks.
 */
package com.zm.common;

/**
 * A page shown as a tab of the main page; it reports under {@link #getPageName()} (read from
 * Kotlin as {@code pageName}).
 */
public abstract class TabFragment extends BaseFragment {
    public abstract String getPageName();
}
