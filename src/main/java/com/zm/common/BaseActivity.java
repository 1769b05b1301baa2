/*
 * Gives every host activity a static handle to itself: onCreate stores the newest instance in both
 * fields, and onDestroy clears them only if the dying instance is still the stored one, so a newer
 * host keeps its handle.
 */
package com.zm.common;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the page host. The living host is kept in {@link #activity} (and as a Context in
 * {@link #context}) for code that is not handed one.
 */
public class BaseActivity extends FragmentActivity {
    public static BaseActivity activity;
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activity == this) {
            activity = null;
            context = null;
        }
    }
}
