// Stand-in for Huawei HMS's GetTokenHandler (not served here): the result of HMSAgent.Push.getToken.
package com.huawei.android.hms.agent.push.handler;

import com.huawei.hms.support.api.push.TokenResult;

public interface GetTokenHandler {
    void onResult(int retCode, TokenResult tokenres);
}
