/*
 * Single-method callback, so Kotlin callers can pass it as a lambda.
 */
package com.mx.brivonix.walk.adapter.listener;

public interface ItemCheckListener {
    /** Called after a check box changed, with the total size now selected. */
    void onItemCheckedClick(long size);
}
