/*
 * Static shortcuts for thread hopping: postChild and postChildDelay forward to the ExecutorCenter
 * singleton's pool, while postMain and postMainDelay go to the main looper through one shared
 * Handler. Null tasks are ignored silently here, before ExecutorCenter's own check can log them.
 */
package com.tordevio.core.util.excutor;

import android.os.Handler;
import android.os.Looper;

import com.tordevio.core.util.excutor.pool.WorkRunnable;

public class FobThread {

    public static int count = 0;

    public static Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 子线程post
     */
    public static void postChild(WorkRunnable runnable) {
        if (runnable == null) return;
        ExecutorCenter.getInstance().post(runnable);
    }

    public static void postChild(Runnable runnable) {
        if (runnable == null) return;
        ExecutorCenter.getInstance().post(runnable);
    }

    public static void postChildDelay(WorkRunnable runnable, long delay) {
        if (runnable == null) return;
        ExecutorCenter.getInstance().postDelay(runnable, delay);
    }


    public static void postChildDelay(Runnable runnable, long delay) {
        if (runnable == null) return;
        ExecutorCenter.getInstance().postDelay(runnable, delay);
    }

    /**
     * 主线程post
     */
    public static void postMain(Runnable runnable) {
        if (runnable == null) return;
        // On the main thread the task runs synchronously before postMain returns, ahead of any
        // messages already queued; from other threads it is queued instead.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }


    public static void postMainDelay(Runnable runnable, long delay) {
        if (runnable == null) return;
        // Always queued, even on the main thread; a delay of 0 still defers the task to a later
        // turn of the loop.
        mMainHandler.postDelayed(runnable, delay);
    }


}
