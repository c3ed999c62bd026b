// Stand-in for the networkbench APM agent (not to be had here): measures nothing.
package com.networkbench.agent.impl.instrumentation;

import android.content.Context;

/**
 * Every hook here is empty; the networkbench agent records app and activity timings in them.
 */
public class NBSAppInstrumentation {
    public static void attachBaseContextBeginIns(Context base) {
    }

    public static void attachBaseContextEndIns() {
    }

    public static void applicationCreateBeginIns() {
    }

    public static void applicationCreateEndIns() {
    }

    public static void activityRestartBeginIns(String name) {
    }

    public static void activityRestartEndIns() {
    }

    public static void activityResumeBeginIns(String name) {
    }

    public static void onPostCreateEvent(String name) {
    }

    public static void onPostResumeEvent(String name) {
    }
}
