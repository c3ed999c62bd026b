// Stand-in for the networkbench APM agent (not to be had here): holds no trace.
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceUnit {
}
