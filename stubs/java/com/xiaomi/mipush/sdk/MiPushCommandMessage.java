// Stand-in for Xiaomi push's MiPushCommandMessage (not served here): the result of a command such as "register".
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private final String mCommand;
    private final List<String> mArguments;

    MiPushCommandMessage(String command, List<String> arguments) {
        mCommand = command;
        mArguments = arguments;
    }

    public String getCommand() {
        return mCommand;
    }

    public List<String> getCommandArguments() {
        return mArguments;
    }

    /** 0 is success; the stand-in's commands always succeed. */
    public long getResultCode() {
        return 0L;
    }

    public String getReason() {
        return null;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + mCommand + ", arguments=" + mArguments + "}";
    }
}
