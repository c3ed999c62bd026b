/*
 * Logs the callbacks the push SDK delivers to this receiver: custom messages, arrived
 * notifications, registration ids and command results. Each override first calls the superclass so
 * its default handling still runs. It then writes an info log, serializing message objects to JSON
 * with GsonUtils and logging the registration id as plain text.
 */
package com.valnerio.helpdesk.push.jpush;

import android.content.Context;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.LogUtils;

public class JpushNewReceiver extends JPushMessageReceiver {
    private static final String TAG = JpushNewReceiver.class.getSimpleName();

    @Override
    public void onMessage(Context context, CustomMessage message) {
        super.onMessage(context, message);
        // Only logs here; custom messages are not passed on anywhere from this receiver.
        LogUtils.i(TAG, "onMessage:" + GsonUtils.toJson(message));
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        super.onNotifyMessageArrived(context, message);
        LogUtils.i(TAG, "onNotifyMessageArrived:" + GsonUtils.toJson(message));
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        super.onRegister(context, registrationId);
        LogUtils.i(TAG, "onRegister:" + registrationId);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage message) {
        super.onCommandResult(context, message);
        LogUtils.i(TAG, "onCommandResult:" + GsonUtils.toJson(message));
    }

}
