/*
 * Receives Huawei push callbacks. A new token is logged and reported as online through
 * MyPushManager under the Huawei brand. Pass-through message bytes are decoded as UTF-8 and handed
 * to PushMessageDao. Connection state changes are only logged.
 */
package com.valnerio.helpdesk.push;

import android.content.Context;
import android.os.Bundle;

import com.valnerio.helpdesk.utility.LogUtils;
import com.huawei.hms.support.api.push.PushReceiver;

public class HuaweiPushReceiver extends PushReceiver {
    private static final String TAG = HuaweiPushReceiver.class.getSimpleName();

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "get token and belongId successful, token = " + token + ",belongId = " + belongId;
        LogUtils.i(TAG, content);
        // setOnline returns at once while another online report is in flight, so a token arriving
        // then is not reported.
        MyPushManager.getInstance(context).setOnline(token, MyPushManager.PHONE_BRAND_HUAWEI);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // Decoding or parsing errors are caught below and only logged, so a bad payload never
            // escapes the callback.
            PushMessageDao.getInstance().resolveInfo(context, new String(msg, "UTF-8"));

            //CP可以自己解析消息内容，然后做相应的处理
            String content = "Receive a Push pass-by message： " + new String(msg, "UTF-8");
            LogUtils.i(TAG, content);
        } catch (Exception e) {
            String content = e.toString();
            LogUtils.e(TAG, content);
        }
        //返回false表示依然使用默认的方式处理push
        return false;
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        try {
            // Only logs; the state is not stored or acted on.
            String content = "The current push status： " + (pushState ? "Connected" : "Disconnected");
            LogUtils.d(TAG, content);
        } catch (Exception e) {
            String content = e.toString();
            LogUtils.e(TAG, content);
        }
    }
}
