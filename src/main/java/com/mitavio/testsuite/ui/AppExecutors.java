package com.mitavio.testsuite.ui;

import com.tordevio.core.util.excutor.ExecutorCenter;
import com.tordevio.core.util.excutor.pool.Pools;

import java.util.concurrent.Executor;

/**
 * The core's executors: the shared thread pool for network work, the executor center for disk and
 * binder work.
 */
public class AppExecutors {
    public static final Executor executor = Pools.getMultiThreadExecutor();
    public static final Executor diskIO = runnable -> ExecutorCenter.getInstance().post(runnable);
}
