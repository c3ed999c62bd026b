/*
 * Receives callbacks from the Xiaomi MiPush SDK through its PushMessageReceiver base class.
 * Pass-through messages are the only ones acted on: their content goes to
 * PushMessageDao.resolveInfo, which decides what the app does. A successful registration result is
 * reported to MyPushManager; a failed one makes it run push setup again. Notification arrivals,
 * plain messages and other command results are only logged, and notification clicks keep the SDK's
 * default handling.
 */
package com.valnerio.helpdesk.push;

import android.content.Context;
import android.text.TextUtils;

import com.valnerio.helpdesk.utility.LogUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaomiPushReceiver extends PushMessageReceiver {
    private static final String TAG = "XiaomiPushReceiver";
    /**
     * 接收服务器向客户端发送的透传消息，交给PushMessageDao处理
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // Content is handed over before any logging; resolveInfo itself ignores empty content or a
        // null context.
        PushMessageDao.getInstance().resolveInfo(context, message.getContent());

        LogUtils.i(TAG, "onReceivePassThroughMessage is called. " + message.toString());
        LogUtils.i(TAG, "getContent: " + message.getContent());
        // Only one of topic or alias is logged, topic first when both are present.
        if (!TextUtils.isEmpty(message.getTopic())) {
            LogUtils.i(TAG, "getTopic: " + message.getTopic());

        } else if (!TextUtils.isEmpty(message.getAlias())) {
            LogUtils.i(TAG, "getAlias: " + message.getAlias());
        }
    }

    /**
     * 用于接收token
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        LogUtils.i(TAG, "onReceivePassThroughMessage is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // cmdArg1 is null when the SDK sends no argument list or an empty one.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Result code 0 means success: the first argument is handed to MyPushManager.setOnline
            // under the name Xiaomi. Any other code calls runPush again and logs the code.
            if (message.getResultCode() == 0L) {
                LogUtils.i(TAG, "cmdArg1   " + cmdArg1);
                MyPushManager.getInstance(context).setOnline(cmdArg1, "Xiaomi");
            } else {
                MyPushManager.getInstance(context).runPush();
                LogUtils.i(TAG, "message.getResultCode()   " + message.getResultCode());
            }
        } else {
            // Commands other than register log only their reason.
            LogUtils.i(TAG, "cmdArg1   " + message.getReason());
        }
    }

    /**
     * 通知中心消息被点击事件--使用默认的
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // Deferring to super leaves click handling to the SDK.
        super.onNotificationMessageClicked(context, message);
    }


    /**
     * 通知中心消息达到时候，就会触发
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Only logs; the app acts on pass-through messages, not on notification arrivals.
        LogUtils.i(TAG, "onReceivePassThroughMessage is called. " + message.toString());
        LogUtils.i(TAG, "getContent: " + message.getContent());
        if (!TextUtils.isEmpty(message.getTopic())) {
            LogUtils.i(TAG, "getTopic: " + message.getTopic());

        } else if (!TextUtils.isEmpty(message.getAlias())) {
            LogUtils.i(TAG, "getAlias: " + message.getAlias());
        }
    }

    /**
     * 收到消息时回调，仅记录日志
     */
    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        // Like onNotificationMessageArrived, this only logs the message and its topic or alias.
        LogUtils.i(TAG, "onReceivePassThroughMessage is called. " + message.toString());
        LogUtils.i(TAG, "getContent: " + message.getContent());
        if (!TextUtils.isEmpty(message.getTopic())) {
            LogUtils.i(TAG, "getTopic: " + message.getTopic());

        } else if (!TextUtils.isEmpty(message.getAlias())) {
            LogUtils.i(TAG, "getAlias: " + message.getAlias());
        }
    }

    /**
     * 接收mipushcommandmessage
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        LogUtils.v(TAG, "onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing arguments leave cmdArg1 and cmdArg2 null, and the logs then print "null".
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Each known command logs its first argument on result code 0 and the result code
        // otherwise. accept-time logs both arguments, and any unlisted command logs its reason.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                LogUtils.i(TAG, "cmdArg1: " + cmdArg1);
            } else {
                LogUtils.i(TAG, "getResultCode: " + message.getResultCode());
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                LogUtils.i(TAG, "cmdArg1: " + cmdArg1);
            } else {
                LogUtils.i(TAG, "getResultCode: " + message.getResultCode());
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                LogUtils.i(TAG, "cmdArg1: " + cmdArg1);
            } else {
                LogUtils.i(TAG, "getResultCode: " + message.getResultCode());
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                LogUtils.i(TAG, "cmdArg1: " + cmdArg1);
            } else {
                LogUtils.i(TAG, "getResultCode: " + message.getResultCode());
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                LogUtils.i(TAG, "cmdArg1: " + cmdArg1);
            } else {
                LogUtils.i(TAG, "getResultCode: " + message.getResultCode());
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                LogUtils.i(TAG, "cmdArg1: " + cmdArg1);
            } else {
                LogUtils.i(TAG, "getResultCode: " + message.getResultCode());
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                LogUtils.i(TAG, "cmdArg1: " + cmdArg1);
            } else {
                LogUtils.i(TAG, "getResultCode: " + message.getResultCode());
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                LogUtils.i(TAG, "cmdArg1: " + cmdArg1 + ",cmdArg2:" + cmdArg2);
            } else {
                LogUtils.i(TAG, "getResultCode: " + message.getResultCode());
            }
        } else {
            LogUtils.i(TAG, "message.getReason(): " + message.getReason());
        }
    }
}
