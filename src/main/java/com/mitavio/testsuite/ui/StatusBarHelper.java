package com.mitavio.testsuite.ui;

import android.content.Context;

/**
 * The height of the system's status bar.
 */
public class StatusBarHelper {
    public static int getHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
