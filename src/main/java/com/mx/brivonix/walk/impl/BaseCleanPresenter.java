/*
 * Base for clean-screen presenters. The constructor creates a ScanJob for the given type, a
 * Handler that calls back into this class, and an empty set for scanned paths. Subclasses post
 * MSG_PROGRESS or MSG_SCAN_FINISH messages to that handler, and handleMessage routes each one to
 * onProgress or onScanFinished on the handler's thread.
 */
package com.mx.brivonix.walk.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.mx.brivonix.walk.job.ScanJob;
import com.mx.brivonix.walk.layout.callback.LayoutCallback;
import com.zm.common.router.KueRouter;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseCleanPresenter implements Handler.Callback {
    public static final int MSG_PROGRESS = 0;
    public static final int MSG_SCAN_FINISH = 1;

    public Activity activity;
    public KueRouter router;
    public ScanJob scanJob;
    public LayoutCallback layoutCallback;
    public StateListener listener;
    public Handler handler;
    public Set<String> scannedFiles;

    public BaseCleanPresenter(Activity activity, KueRouter router, int type) {
        this.activity = activity;
        this.router = router;
        scanJob = new ScanJob(activity, type);
        // new Handler(this) binds to the current thread's Looper, so a presenter must be
        // constructed on a thread that has one, such as the main thread.
        handler = new Handler(this);
        scannedFiles = new HashSet<>();
    }

    public abstract ViewGroup createView();

    public abstract void loadData();

    public abstract void onProgress(Object obj);

    public abstract void onScanFinished(Object obj);

    public void setLayoutCallback(LayoutCallback callback) { layoutCallback = callback; }

    /**
     * Does nothing until a StateListener has been assigned to the public listener field.
     */
    public void dispatchState(boolean isFullScreen) { if (listener != null) listener.onStateChanged(isFullScreen); }

    @Override
    public boolean handleMessage(Message msg) {
        // Other what values are ignored. Returning false lets Handler still run its own
        // handleMessage.
        if (msg.what == MSG_PROGRESS) onProgress(msg.obj);
        else if (msg.what == MSG_SCAN_FINISH) onScanFinished(msg.obj);
        return false;
    }
}
