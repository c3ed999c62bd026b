// Stand-in for LeakCanary (not served here): no analyzer process exists and nothing is watched on this host.
package com.squareup.leakcanary;

import android.app.Application;
import android.content.Context;

public class LeakCanary {

    public static boolean isInAnalyzerProcess(Context context) {
        return false;
    }

    public static void install(Application application) {
    }
}
