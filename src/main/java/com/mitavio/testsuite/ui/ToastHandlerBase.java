package com.mitavio.testsuite.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler on the main looper that shows toasts.
 */
public abstract class ToastHandlerBase extends Handler {
    public ToastHandlerBase() {
        super(Looper.getMainLooper());
    }
}
