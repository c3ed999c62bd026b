// Stand-in for JPush's JPushInterface (not served here): init registers the app once per install with an id derived
// from the device and package, and announces it by broadcast; deliverMessage is the push server's side.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** The action that JPushMessageReceiver subclasses are declared with. */
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

    private static final String KEY_RID = "rid";
    private static final String KEY_STOPPED = "stopped";
    private static final String KEY_CHANNEL = "channel";
    private static boolean sDebug;
    private static boolean sRegistering;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    /** Registration finishes later on the main thread, as with the real service. */
    public static void init(Context context) {
        final Context app = context.getApplicationContext();
        if (sRegistering || prefs(app).contains(KEY_RID)) {
            return;
        }
        sRegistering = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sRegistering = false;
                String seed = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID)
                        + app.getPackageName() + "jpush";
                String rid = UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "").substring(0, 18);
                prefs(app).edit().putString(KEY_RID, rid).apply();
                Intent intent = new Intent();
                intent.putExtra(EXTRA_REGISTRATION_ID, rid);
                send(app, intent);
            }
        });
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_RID, "");
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    public static void setChannel(Context context, String channel) {
        prefs(context).edit().putString(KEY_CHANNEL, channel).apply();
    }

    /**
     * The push server's side: delivers a custom (pass-through) message to the app's receivers, as
     * MESSAGE_RECEIVED and as RECEIVE_MESSAGE. Returns false, delivering nothing, while the app is not
     * registered or push is stopped.
     */
    public static boolean deliverMessage(Context context, String message, String extras) {
        Context app = context.getApplicationContext();
        if (getRegistrationID(app).length() == 0 || isPushStopped(app)) {
            return false;
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_EXTRA, extras);
        intent.putExtra(EXTRA_MSG_ID, UUID.randomUUID().toString());
        send(app, intent);
        return true;
    }

    /** Sends the extras both as the old-style broadcast (REGISTRATION or MESSAGE_RECEIVED) and as RECEIVE_MESSAGE. */
    private static void send(Context app, Intent extras) {
        String action = extras.hasExtra(EXTRA_REGISTRATION_ID) ? ACTION_REGISTRATION_ID : ACTION_MESSAGE_RECEIVED;
        String[] actions = {action, ACTION_RECEIVE_MESSAGE};
        for (String a : actions) {
            Intent intent = new Intent(extras).setAction(a).setPackage(app.getPackageName());
            intent.addCategory(app.getPackageName());
            app.sendBroadcast(intent);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush_sdk", Context.MODE_PRIVATE);
    }
}
