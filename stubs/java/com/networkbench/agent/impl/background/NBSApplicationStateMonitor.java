// Stand-in for the networkbench APM agent (not to be had here): watches nothing.
package com.networkbench.agent.impl.background;

public class NBSApplicationStateMonitor {
    private static final NBSApplicationStateMonitor sInstance = new NBSApplicationStateMonitor();

    public static NBSApplicationStateMonitor getInstance() {
        return sInstance;
    }

    public void activityStarted(String name) {
    }

    public void activityStopped(String name) {
    }
}
