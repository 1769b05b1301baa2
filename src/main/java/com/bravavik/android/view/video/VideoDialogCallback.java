package com.bravavik.android.view.video;

/**
 * Only VideoDialogFragment calls this, on the UI thread, and never with an empty message.
 */
public interface VideoDialogCallback {
    /**
     * Receives a message forwarded from the web page.
     * @param type    message key
     * @param message message content
     */
    void onMessage(String type, String message);
}
