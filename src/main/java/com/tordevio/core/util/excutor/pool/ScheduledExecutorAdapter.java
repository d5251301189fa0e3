/*
 * Maps ScheduledExecutor onto a ScheduledExecutorService. Immediate execute passes straight
 * through, and both delayed methods schedule with the delay in milliseconds. execute discards the
 * resulting ScheduledFuture, while submit returns it so the caller can wait for the task or cancel
 * it.
 */
package com.tordevio.core.util.excutor.pool;

import androidx.annotation.NonNull;

import java.util.Objects;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScheduledExecutorAdapter implements ScheduledExecutor {

    public ScheduledExecutorService mExecutor;

    public ScheduledExecutorAdapter(ScheduledExecutorService executorService) {
        // Fails at construction rather than on the first task.
        Objects.requireNonNull(executorService, "ScheduledThreadPoolExecutor may not be null");
        mExecutor = executorService;
    }

    @Override
    public void execute(@NonNull Runnable command) {
        mExecutor.execute(command);
    }

    @Override
    public void execute(Runnable command, long delay) {
        // A zero or negative delay makes the task eligible to run immediately.
        mExecutor.schedule(command, delay, TimeUnit.MILLISECONDS);
    }

    @Override
    public Future submit(Runnable command, long delay) {
        return mExecutor.schedule(command, delay, TimeUnit.MILLISECONDS);
    }
}
