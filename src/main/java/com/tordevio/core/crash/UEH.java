/*
 * Installs a process-wide uncaught-exception handler that sets the crash flag, logs running
 * process names, the resumed activity and the exception, flushes logs to disk, then passes the
 * throwable to whichever default handler existed before. The dump reads FobApp.getContext() when a
 * crash happens.
 */
package com.tordevio.core.crash;

import android.app.Activity;
import android.app.ActivityManager;

import com.tordevio.core.FobApp;
import com.tordevio.core.activity.ActivityStack;
import com.tordevio.core.log.LogHelper;
import com.tordevio.core.log.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class UEH {
	
	public static void init() {
		// The constructor captures the current default handler before
		// setDefaultUncaughtExceptionHandler replaces it, so mHandler is the previous handler
		// rather than this one.
		MyUEH myUEH = new MyUEH();
		Thread.setDefaultUncaughtExceptionHandler(myUEH);
	}
	
	public static class MyUEH implements Thread.UncaughtExceptionHandler {
        public final String TAG = "MyUEH";
		public Thread.UncaughtExceptionHandler mHandler;

		public MyUEH() {
			mHandler = Thread.getDefaultUncaughtExceptionHandler();
		}

		public final void dumpCurrentProcess() {
			ActivityManager am = (ActivityManager) FobApp.getContext().getSystemService(Activity.ACTIVITY_SERVICE);
			if (am != null) {
				List<ActivityManager.RunningAppProcessInfo> lstProcess = am.getRunningAppProcesses();
				if (lstProcess != null && !lstProcess.isEmpty()) {
					for (ActivityManager.RunningAppProcessInfo proc : lstProcess) {
						LogUtils.i(TAG, proc.processName);
					}
				}
			}

            Activity currentActivity = ActivityStack.getInstance().getTopActivity();
            if (currentActivity != null) {
                LogUtils.e("Exception occur currentActivity is == " + currentActivity.getClass().getSimpleName());
            }
		}

		@Override
		public void uncaughtException(Thread t, Throwable ex) {

			// Written before anything else, whether or not ex is null.
			CrashProxy.markCrash(true);

			if (ex != null) {
				dumpCurrentProcess();

				StringWriter w = new StringWriter();
				PrintWriter p = new PrintWriter(w);
				ex.printStackTrace(p);
				LogUtils.uncaughtException(ex);
			}
            LogHelper.flushToDisk();
			// Delegating last lets the previous handler, which on Android usually ends the
			// process, run only after the logs are flushed.
			mHandler.uncaughtException(t, ex);
		}
	}


}
