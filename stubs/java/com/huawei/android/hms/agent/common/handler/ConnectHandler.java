// Stand-in for Huawei HMS's ConnectHandler (not served here): the result of HMSAgent.connect, 0 on success.
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
