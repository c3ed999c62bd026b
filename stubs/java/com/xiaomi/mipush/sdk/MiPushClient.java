// Stand-in for Xiaomi push's MiPushClient (not served here): registerPush gets an id derived from the device and
// package and reports it to the app's PushMessageReceiver; deliverMessage is the push server's side.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_MESSAGE = "mipush_message";
    static final String EXTRA_COMMAND = "mipush_command";
    private static String sRegId;

    /** Registration finishes later on the main thread and is reported as a "register" command result. */
    public static void registerPush(Context context, String appId, String appKey) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String seed = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID)
                        + app.getPackageName() + "mipush";
                sRegId = UUID.nameUUIDFromBytes(seed.getBytes()).toString();
                send(app, EXTRA_COMMAND, new MiPushCommandMessage("register", Collections.singletonList(sRegId)));
            }
        });
    }

    public static void unregisterPush(Context context) {
        sRegId = null;
    }

    public static String getRegId(Context context) {
        return sRegId;
    }

    /**
     * The push server's side: delivers a pass-through message to the app's PushMessageReceiver. Returns false,
     * delivering nothing, while the app is not registered.
     */
    public static boolean deliverMessage(Context context, String content) {
        if (sRegId == null) {
            return false;
        }
        MiPushMessage message = new MiPushMessage();
        message.mContent = content;
        send(context.getApplicationContext(), EXTRA_MESSAGE, message);
        return true;
    }

    private static void send(Context app, String key, java.io.Serializable value) {
        app.sendBroadcast(new Intent(ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName()).putExtra(key, value));
    }
}
