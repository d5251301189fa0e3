/*
 * Extends Executor with delayed runs, either fire-and-forget or returning a Future.
 */
package com.tordevio.core.util.excutor.pool;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ScheduledExecutor extends Executor {

    void execute(Runnable runnable, long delay);

    Future submit(Runnable runnable, long delay);
}
