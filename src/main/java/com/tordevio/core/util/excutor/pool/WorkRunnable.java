/*
 * A Runnable that supplies a tag for timing logs; overriding isKeep to return true opts it out of
 * duration warnings.
 */
package com.tordevio.core.util.excutor.pool;

import androidx.annotation.NonNull;

public abstract class WorkRunnable implements Runnable {

    @NonNull
    public abstract String getTag();

    public boolean isKeep() {
        return false;
    }

}
