/*
 * Runs background work on one shared scheduled pool of CPU_COUNT + 1 threads, which the
 * double-checked getInstance creates on first use. WorkRunnable tasks are wrapped by getRealRun so
 * their wall-clock run time is measured and logged when it passes 2 or 10 seconds; plain Runnables
 * go to the pool unwrapped and untimed. Every post method drops a null task with a warning instead
 * of throwing. mExecutor is static but assigned only in the constructor, so it stays null until
 * getInstance has run once.
 */
package com.tordevio.core.util.excutor;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.excutor.pool.Pools;
import com.tordevio.core.util.excutor.pool.ScheduledExecutor;
import com.tordevio.core.util.excutor.pool.WorkRunnable;

import java.util.concurrent.Future;

/**
 * Description
 * 各个线程池统一的执行任务类
 * 统一监控所有Runnable的耗时信息
 */

public class ExecutorCenter {


    public static final String TAG = "ExecutorCenter";

    /**
     * Volatile so the double-checked read in getInstance cannot see a reference to a half-built
     * instance.
     */
    public static volatile ExecutorCenter msInstance = null;

    /**
     * 单个任务超过2秒上报耗时
     */
    public static final int RUN_TIME_NORMAL = 2 * 1000;
    /**
     * 单个任务耗时过长的阈值
     */
    public static final int RUN_TIME_MAX = 10000;
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * 线程池
     */
    public static ScheduledExecutor mExecutor;

    public ExecutorCenter() {
        // Logs CPU_COUNT + 1, which is the pool size passed below rather than the raw processor
        // count.
        LogUtils.i(TAG, "CPU_COUNT = " + (CPU_COUNT + 1));
        mExecutor = Pools.newScheduledThreadPoolExecutor("self-executor", CPU_COUNT + 1);
    }

    public static ExecutorCenter getInstance() {
        if (msInstance == null) {
            synchronized (ExecutorCenter.class) {
                if (msInstance == null) {
                    msInstance = new ExecutorCenter();
                }
            }
        }
        return msInstance;
    }

    public final boolean checkNull(Runnable runnable) {
        if (runnable == null) {
            LogUtils.w(TAG, "runnable null!!!!");
            return true;
        }
        return false;
    }

    /**
     * The tag is ignored; every caller gets the same pool.
     */
    public ScheduledExecutor getExecutor(String tag) {
        return mExecutor;
    }

    /**
     * 替换Runnable统计耗时
     */
    public final Runnable getRealRun(WorkRunnable runnable) {
        // Example: a run of 12000 ms logs the first warning, 3000 ms logs the second, and exactly
        // 2000 ms logs nothing because both checks are strict greater-than.
        return () -> {
            long startTime = System.currentTimeMillis();
            // If run throws, the timing check below is skipped and the exception goes on to the
            // pool, whose afterExecute logs it.
            runnable.run();
            // A task whose isKeep returns true is never timed, so long-lived work does not raise
            // warnings.
            if (!runnable.isKeep()) {
                long useTime = System.currentTimeMillis() - startTime;
                if (useTime > RUN_TIME_MAX) {
                    LogUtils.w(TAG, "[ExecutorCenter] 耗时：run = %s, useTime = %d", runnable.getTag(), useTime);
                } else if (useTime > RUN_TIME_NORMAL) {
                    LogUtils.w(TAG, "耗时：run = %s, useTime = %d", runnable.getTag(), useTime);
                }
            }
        };
    }

    /**
     * 统计耗时
     */
    public void post(WorkRunnable runnable) {
        if (checkNull(runnable)) return;
        mExecutor.execute(getRealRun(runnable));
    }

    public void post(Runnable runnable) {
        if (checkNull(runnable)) return;
        mExecutor.execute(runnable);
    }

    /**
     * 统计耗时
     */
    public void postDelay(WorkRunnable runnable, long delayTime) {
        if (checkNull(runnable)) return;
        // The delay is read as milliseconds by ScheduledExecutorAdapter.
        mExecutor.execute(getRealRun(runnable), delayTime);
    }

    public void postDelay(Runnable runnable, long delayTime) {
        if (checkNull(runnable)) return;
        mExecutor.execute(runnable, delayTime);
    }

    /**
     * 统计耗时
     */
    public Future submitDelay(WorkRunnable runnable, long delayTime) {
        // Returns null for a null task, so callers must check before calling get or cancel.
        if (checkNull(runnable)) return null;
        return mExecutor.submit(getRealRun(runnable), delayTime);
    }

}
