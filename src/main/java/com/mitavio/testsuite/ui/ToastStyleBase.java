/*
 * Gives subclasses the context and converts dp to pixels for the toast's paddings; a subclass
 * supplies only the text colour resource.
 */
package com.mitavio.testsuite.ui;

import android.content.Context;

/**
 * How the test suite's toast looks: text colour and paddings.
 */
public abstract class ToastStyleBase {
    public final Context context;

    public ToastStyleBase(Context context) {
        this.context = context;
    }

    public abstract int getTextColorResId();

    public int dpToPx(int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 14 dp at density 2.75 gives
        // 38.5, which becomes 39.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getEndPadding() {
        return dpToPx(16);
    }

    public int getBottomPadding() {
        return dpToPx(14);
    }
}
