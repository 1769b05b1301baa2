package com.mx.brivonix.walk.layout.callback;

/**
 * Hook a clean presenter's host can set (BaseCleanPresenter.setLayoutCallback); the presenters
 * call nothing on it yet.
 */
public interface LayoutCallback {
}
