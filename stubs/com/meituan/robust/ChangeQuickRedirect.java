/*
 * Stand-in for Meituan Robust's hot-patch runtime (not served by any registry): the type of the
 * static patch hook a patched class would get. No patch is ever loaded here, so the hooks stay null.
 */
package com.meituan.robust;

public interface ChangeQuickRedirect {
}
