/*
 * Callback for full-screen state changes and for a finished signal.
 */
package com.mx.brivonix.walk.impl;

public interface StateListener {
    void onStateChanged(boolean fullScreen);

    void onFinished();
}
