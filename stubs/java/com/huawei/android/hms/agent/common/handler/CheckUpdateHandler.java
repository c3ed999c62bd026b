// Stand-in for Huawei HMS's CheckUpdateHandler (not served here): the result of HMSAgent.checkUpdate.
package com.huawei.android.hms.agent.common.handler;

import com.huawei.hms.support.api.push.TokenResult;

public interface CheckUpdateHandler {
    void onResult(int retCode, TokenResult tokenres);
}
