/*
 * Tells the main process apart from the app's other processes by comparing the current process
 * name with the package name.
 */
package com.melnotia.maimai.common.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

/**
 * Which process of the app this is.
 */
public final class ProcessUtils {

    private ProcessUtils() {
    }

    /**
     * True in the app's main process, the one named after its package.
     */
    public static boolean isMainProcess(Context context) {
        // A name that cannot be found counts as the main process; a name with a suffix, such as
        // pkg:remote, gives false.
        String name = getProcessName(context);
        return name == null || name.equals(context.getPackageName());
    }

    private static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        // Before Android P, the running processes are scanned for this pid; the result is null
        // when the service or list is missing or nothing matches.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }
}
