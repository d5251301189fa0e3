/*
 * Keeps one single-thread ExecutorService behind a static instance, so tasks submitted through
 * getExecutorService run one at a time, in submission order, on the same worker thread.
 */
package com.tordevio.core.util.excutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单线程线程池的单例
 */
public class SingleThreadExcutor {
    /**
     * Created eagerly when the class loads, so no locking is needed in getInstance.
     */
    public static SingleThreadExcutor mSingleThreadExcutor = new SingleThreadExcutor();

    //线程池对象
    public ExecutorService mExecutorService;

    public SingleThreadExcutor() {
        //创建一个单一线程的线程池
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    public static SingleThreadExcutor getInstance() {
        return mSingleThreadExcutor;
    }

    public ExecutorService getExecutorService() {
        return mExecutorService;
    }
}
