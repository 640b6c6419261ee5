package com.alibaba.wxlib.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Stand-in for the chat SDK's SysUtil: it keeps the application and tells the chat service's own
 * process, named "<package>:TcmsService", from the others.
 */
public class SysUtil {

    public static final String TCMS_SERVICE_PROCESS_SUFFIX = ":TcmsService";

    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static boolean isTCMSServiceProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return false;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return (context.getPackageName() + TCMS_SERVICE_PROCESS_SUFFIX).equals(info.processName);
            }
        }
        return false;
    }

    /** Whether the kept application is a debuggable build. */
    public static boolean isDebug() {
        return application != null
                && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
