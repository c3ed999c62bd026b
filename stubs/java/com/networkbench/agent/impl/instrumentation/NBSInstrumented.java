// Stand-in for the networkbench APM agent (not to be had here): a marker that does nothing.
package com.networkbench.agent.impl.instrumentation;

public @interface NBSInstrumented {
}
