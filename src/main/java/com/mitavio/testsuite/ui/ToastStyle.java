package com.mitavio.testsuite.ui;

import android.app.Application;

import com.mitavio.testsuite.R;

/**
 * White text on the dark toast background.
 */
public class ToastStyle extends ToastStyleBase {
    public ToastStyle(Application application) {
        super(application);
    }

    @Override
    public int getTextColorResId() {
        return R.color.adts_toast_text;
    }
}
