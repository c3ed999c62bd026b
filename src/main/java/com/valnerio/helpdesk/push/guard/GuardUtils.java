package com.valnerio.helpdesk.push.guard;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Helpers of the keep-alive service pair: whether push is meant to be on, and whether a service runs.
 */
public class GuardUtils {
    private static final String PREFS = "push_guard";
    private static final String KEY_OPEN_PUSH = "open_push";

    public static void setIsOpenPush(Context context, boolean open) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_OPEN_PUSH, open).apply();
    }

    public static boolean isOpenPush(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_OPEN_PUSH, false);
    }

    /**
     * True when a running service of this app has the given simple class name.
     */
    public static boolean isServiceAlive(Context context, String serviceName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            String className = info.service.getClassName();
            if (className.substring(className.lastIndexOf('.') + 1).equals(serviceName)) {
                return true;
            }
        }
        return false;
    }
}
