// Stand-in for Huawei HMS's HMSAgent (not served here): connect keeps the app context, Push.getToken gives a token
// derived from the device and package and reports it to the app's PushReceiver; Push.deliverMessage is the push
// server's side. Results reach the handlers on the main thread.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetPushStateHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;
import com.huawei.hms.support.api.push.TokenResult;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HMSAgent {
    private static Context sContext;
    private static String sToken;

    /** Reports 0 on success, -1 when there is no activity to connect from. */
    public static void connect(Activity activity, final ConnectHandler handler) {
        final int rst = activity == null ? -1 : 0;
        if (activity != null) {
            sContext = activity.getApplicationContext();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onConnect(rst);
            }
        });
    }

    public static void checkUpdate(Activity activity, final CheckUpdateHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onResult(0, null);
            }
        });
    }

    public static void destroy() {
        sContext = null;
    }

    public static class Push {
        private static boolean sReceiveNotifyMsg;

        public static void enableReceiveNotifyMsg(boolean enable, Object handler) {
            sReceiveNotifyMsg = enable;
        }

        public static void getToken(final GetTokenHandler handler) {
            final Context app = sContext;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (app == null) {
                        handler.onResult(-1, null);
                        return;
                    }
                    String seed = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID)
                            + app.getPackageName() + "hms";
                    sToken = UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
                    handler.onResult(0, new TokenResult(sToken));
                    app.sendBroadcast(new Intent(PushReceiver.ACTION_REGISTRATION).setPackage(app.getPackageName())
                            .putExtra(PushReceiver.EXTRA_TOKEN, sToken).putExtra("belongId", "1"));
                }
            });
        }

        /** 0 once a token has been given, -1 before. */
        public static void getPushState(final GetPushStateHandler handler) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(sToken != null ? 0 : -1, sToken != null ? new TokenResult(sToken) : null);
                }
            });
        }

        /**
         * The push server's side: delivers a pass-through message to the app's PushReceiver. Returns false,
         * delivering nothing, while no token has been given.
         */
        public static boolean deliverMessage(Context context, String message) {
            if (sToken == null) {
                return false;
            }
            Context app = context.getApplicationContext();
            app.sendBroadcast(new Intent(PushReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                    .putExtra(PushReceiver.EXTRA_MSG, message.getBytes(StandardCharsets.UTF_8)));
            return true;
        }
    }
}
