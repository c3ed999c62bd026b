/*
 * Handles push broadcasts by matching the intent's action string against the SDK's registration,
 * message, notification, rich-push and connection actions. Every broadcast is first logged with
 * all its extras through printBundle. A registration reports the new id to MyPushManager as online
 * under the channel name "JPush". A custom message's payload is handed to PushMessageDao for
 * parsing, while the notification, rich-push and unmatched branches only log.
 */
package com.valnerio.helpdesk.push.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.valnerio.helpdesk.push.MyPushManager;
import com.valnerio.helpdesk.push.PushMessageDao;
import com.valnerio.helpdesk.utility.LogUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class JpushReceiver extends BroadcastReceiver {
    /**
     * Log tag shared by onReceive and printBundle.
     */
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        LogUtils.i(TAG,
                "[MyReceiver] onReceive - " + intent.getAction()
                        + ", extras: " + printBundle(bundle));

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle
                    .getString("cn.jpush.android.REGISTRATION_ID");
            LogUtils.i(TAG, "[MyReceiver] 接收Registration Id : " + regId);

            // The second argument names the push channel the registration id belongs to.
            MyPushManager.getInstance(context).setOnline(regId, "JPush");
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent
                .getAction())) {
            LogUtils.i(TAG,
                    "[MyReceiver] 接收到推送下来的自定义消息: "
                            + bundle.getString("cn.jpush.android.MESSAGE"));

            // The raw custom-message string is passed as-is; parsing and any follow-up work happen
            // inside resolveInfo.
            PushMessageDao.getInstance().resolveInfo(context, bundle.getString("cn.jpush.android.MESSAGE"));

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent
                .getAction())) {
            LogUtils.i(TAG,
                    "[MyReceiver] 接收到推送下来的通知的ID: "
                            + bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent
                .getAction())) {
            LogUtils.i(TAG, "[MyReceiver] 用户点击打开了通知");

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent
                .getAction())) {
            LogUtils.i(TAG,
                    "[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
                            + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent
                .getAction())) {
            intent.getBooleanExtra(
                    "cn.jpush.android.CONNECTION_CHANGE", false);

        } else {
            LogUtils.i(TAG, "[MyReceiver] Unhandled intent - "
                    + intent.getAction());
        }
    }

    /**
     * Builds one line per extra, each prefixed by a newline, reading each key with the getter that
     * matches its type: NOTIFICATION_ID as int, CONNECTION_CHANGE as boolean, every other key as a
     * string. The EXTRA key is instead expanded into one line per field of its JSON object.
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty or missing EXTRA adds no line to the result; only a separate log
                // records it.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    LogUtils.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = NBSJSONObjectInstrumentation.init(
                            bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        // Each JSON field is reported under the outer EXTRA key with the field
                        // name and its optString value, so a nested object appears as its JSON
                        // text.
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" + myKey
                                + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // A malformed EXTRA is logged and skipped; lines already appended for other
                    // keys are kept and the loop goes on.
                    LogUtils.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
