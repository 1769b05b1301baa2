/*
 * Stand-in for Meituan Robust's hot-patch runtime (not served): the answer of a patch check.
 * isSupported true would mean a patch replaced the method and result is its return value.
 */
package com.meituan.robust;

public class PatchProxyResult {
    public boolean isSupported;
    public Object result;
}
