// Stand-in for Huawei HMS's GetPushStateHandler (not served here): the result of HMSAgent.Push.getPushState.
package com.huawei.android.hms.agent.push.handler;

import com.huawei.hms.support.api.push.TokenResult;

public interface GetPushStateHandler {
    void onResult(int retCode, TokenResult tokenres);
}
