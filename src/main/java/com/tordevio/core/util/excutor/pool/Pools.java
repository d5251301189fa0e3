/*
 * Builds the app's thread pools. getMultiThreadExecutor lazily creates one bounded
 * ThreadPoolExecutor shared by all callers. newScheduledThreadPoolExecutor makes a fixed-size
 * scheduled pool that logs any task failure after execution and hands it out wrapped in
 * ScheduledExecutorAdapter. DefaultThreadFactory gives threads names built from a pool counter and
 * a thread counter.
 */
package com.tordevio.core.util.excutor.pool;

import com.tordevio.core.log.LogUtils;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

//Executors 工具类
public class Pools {


    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Example with 4 processors: 5 core threads, up to 9 threads, and extra idle threads exit
     * after 10 seconds.
     */
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    public static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    public static final int KEEP_ALIVE = 10;

    public static Executor multiThreadExecutor;

    /**
     * Synchronized so concurrent first calls cannot create two executors.
     */
    public static synchronized Executor getMultiThreadExecutor() {
        if (multiThreadExecutor == null) {
            // The queue holds 128 tasks; threads beyond the core size start only once it is full.
            // Once it is full and the maximum number of threads is busy, DiscardOldestPolicy
            // silently drops the oldest queued task to admit the new one.
            LinkedBlockingQueue<Runnable> poolWorkQueue =
                    new LinkedBlockingQueue<>(128);

            ThreadFactory threadFactory = new ThreadFactory() {
                public final AtomicInteger mCount = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    // Threads are named "PingTask #1", "PingTask #2" and so on for this pool.
                    return new Thread(r, "PingTask #" + mCount.getAndIncrement());
                }
            };
            multiThreadExecutor = new ThreadPoolExecutor(
                    CORE_POOL_SIZE,
                    MAXIMUM_POOL_SIZE,
                    KEEP_ALIVE,
                    TimeUnit.SECONDS,
                    poolWorkQueue,
                    threadFactory,
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        return multiThreadExecutor;
    }


    public static ScheduledExecutor newScheduledThreadPoolExecutor(String name, int corePoolSize) {
        // A ScheduledThreadPoolExecutor keeps corePoolSize threads and an unbounded delay queue,
        // so tasks are never rejected for lack of room.
        ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(corePoolSize,
                new DefaultThreadFactory(name)) {
            @Override
            public void afterExecute(Runnable r, Throwable t) {
                super.afterExecute(r, t);
                // Tasks run wrapped in futures, which keep what they throw: read it from the future.
                if (t == null && r instanceof Future && ((Future<?>) r).isDone()) {
                    try {
                        ((Future<?>) r).get();
                    } catch (ExecutionException e) {
                        t = e.getCause();
                    } catch (CancellationException | InterruptedException ignored) {
                    }
                }
                if (t != null) {
                    LogUtils.e("Executor Throwable = >" + t);
                }
            }
        };
        return new ScheduledExecutorAdapter(pool);
    }

    public static class DefaultThreadFactory implements ThreadFactory {
        /**
         * Static, so the pool number counts across every factory created in the process.
         */
        public static final AtomicInteger poolNumber = new AtomicInteger(1);
        public final AtomicInteger threadNumber = new AtomicInteger(1);
        public final String namePrefix;

        public DefaultThreadFactory(String name) {
            // Example: the first factory named "self-executor" yields threads
            // "self-executor1-thread-1", "self-executor1-thread-2", and so on.
            namePrefix = name + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, namePrefix + threadNumber.getAndIncrement());
        }
    }
}
