/* Stand-in for the clash common library (not served): the name of the running process. */
package com.github.kr328.clash.common.compat

import android.app.ActivityManager
import android.content.Context
import android.os.Process

fun getCurrentProcessName(context: Context): String {
    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    return am.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
        ?: context.packageName
}
