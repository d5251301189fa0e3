/*
 * Abstract Application base that, in onCreate, publishes itself as a static context, copies the
 * subclass's name and id into static fields, gives child processes their own preference file name,
 * installs the crash handler, hooks activity lifecycle callbacks into the ActivityStack singleton
 * and starts logging. The statics stay null until onCreate runs, so code reading FobApp.context,
 * appId or getContext() must run after it.
 */
package com.tordevio.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.tordevio.core.activity.ActivityStack;
import com.tordevio.core.crash.UEH;
import com.tordevio.core.log.LogHelper;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.SharePreferenceUtils;
import com.tordevio.core.util.SystemUtils;

public abstract class FobApp extends Application {
    /**
     * Uses getClass(), so in a subclass the tag is the subclass's simple name, not FobApp.
     */
    public final String TAG = this.getClass().getSimpleName();
    public static Context context;
    public static String appId;
    public static String appName = "";
    public abstract String getAppName();
    public static Context getContext() {
        return context;
    }
    public abstract String getAppId();
    /**
     * onCreate 是主进程，还是其他子进程 进行
     */
    public boolean isMainProcess(){
        int pid = android.os.Process.myPid();
        // API 28 names the process itself (the same name as /proc/<pid>/cmdline on a device)
        String processName = android.os.Build.VERSION.SDK_INT >= 28 ? getProcessName() : SystemUtils.getProcessName(pid);
        // The main process carries the package name as its process name, so any other name, such
        // as a process named with a ":remote" suffix, counts as a child process.
        return processName.equals(context.getPackageName());
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before isMainProcess, which reads context.getPackageName(); the static holds
        // the Application for the lifetime of the process.
        context = this;
        appName = getAppName();
        appId = getAppId();
        //多进程share设置不同的文件
        if(!isMainProcess()){
            // Only child processes call setFileName, each passing a name that includes its own
            // process name, so no two processes pass the same name.
            SharePreferenceUtils.setFileName("share_"+ SystemUtils.getProcessName(android.os.Process.myPid()));
        }
        UEH.init();
        registerActivityLifecycle();
        /**日志初始化*/
        LogHelper.init(this);
    }

    public final void registerActivityLifecycle(){
        // Each created activity is appended to the stack and removed on destroy; start and stop
        // adjust its visible count, and resume and pause track the foreground activity.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityStack.getInstance().add(activity);
                LogUtils.i(TAG, "onCreate = %s", activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                LogUtils.i(TAG, "onStarted = %s", activity.getClass().getSimpleName());
                ActivityStack.getInstance().onStart();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                LogUtils.i(TAG, "onResumed = %s", activity.getClass().getSimpleName());
                ActivityStack.getInstance().onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                LogUtils.i(TAG, "onPaused = %s", activity.getClass().getSimpleName());
                ActivityStack.getInstance().onPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                ActivityStack.getInstance().onStop();
                LogUtils.i(TAG, "onStop = %s", activity.getClass().getSimpleName());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityStack.getInstance().remove(activity);
                LogUtils.i(TAG, "onDestroy = %s", activity.getClass().getSimpleName());
            }
        });
    }
    @Override
    public void unbindService(ServiceConnection conn) {
        try {
            super.unbindService(conn);
        } catch (Exception e) {
            /* 防止了没有注册ServiceConnection的crash **/
            LogUtils.e("unbindService but throw Exception => " + e);
        }
    }

}
