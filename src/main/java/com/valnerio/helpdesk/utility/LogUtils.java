/*
 * Forwards each call to android.util.Log at the matching level, but only while
 * EweiSettingConfig.isDebug() is true; otherwise the message is dropped. The Object overload of e
 * serializes its argument to JSON through GsonUtils before logging, while a String argument
 * selects the String overload instead.
 */
package com.valnerio.helpdesk.utility;

import com.valnerio.helpdesk.application.EweiSettingConfig;

public final class LogUtils {

    private LogUtils() {
    }

    public static void i(String tag, String msg) {
        if(EweiSettingConfig.isDebug())
            android.util.Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if(EweiSettingConfig.isDebug())
            android.util.Log.d(tag, msg);
    }


    public static void w(String tag, String msg, Throwable tr) {
        if(EweiSettingConfig.isDebug())
            android.util.Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if(EweiSettingConfig.isDebug())
            android.util.Log.e(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        if(EweiSettingConfig.isDebug())
            android.util.Log.e(tag, msg);
    }

    public static void e(String tag, Object msg) {
        if(EweiSettingConfig.isDebug())
            android.util.Log.e(tag, GsonUtils.toJson(msg));
    }

    public static void v(String tag, String msg) {
        if(EweiSettingConfig.isDebug())
            android.util.Log.v(tag, msg);
    }
}
