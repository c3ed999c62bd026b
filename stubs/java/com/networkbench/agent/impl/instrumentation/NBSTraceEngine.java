// Stand-in for the networkbench APM agent (not to be had here): traces nothing.
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceEngine {
    public static void startTracing(String name) {
    }

    public static void exitMethod() {
    }
}
