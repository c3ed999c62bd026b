/*
 * Keeps the device registered for push with the help-desk server. On construction it sets up
 * Android notification channels; runPush then starts JPush and reports the registration id through
 * AccountService.sendOnline. One shared instance holds static retry state. startPush escalates
 * from immediate JPush starts to delayed restarts, and finally to a longer scheduled reset. Failed
 * online reports retry at once until their own limit schedules the same reset. stopPush sets flags
 * that silence pending retries and reports until runPush clears them. Huawei helpers connect and
 * report a token through setOnline, while Xiaomi helpers register with the client or check its id.
 */
package com.valnerio.helpdesk.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiHelpDeskApplication;
import com.valnerio.helpdesk.application.EweiSettingConfig;
import com.valnerio.helpdesk.push.guard.FirstGuardService;
import com.valnerio.helpdesk.push.guard.GuardUtils;
import com.valnerio.helpdesk.push.guard.MainGuardService;
import com.valnerio.helpdesk.service.AccountService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetPushStateHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.TokenResult;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MyPushManager {
    private final static String TAG = MyPushManager.class.getSimpleName();
    /**
     * Shared limit for both counters. startPush attempts past 10 are delayed, and past 20 hand off
     * to reTyrRunnable; setOnline schedules that reset after more than 10 failed reports.
     */
    private final static int RETRY_MAX = 10;

    /**
     * Brand names accepted by setOnline. Each maps to its own code there, and that code picks
     * where the app key comes from.
     */
    public static final String PHONE_BRAND_JPUSH = "JPush";
    public static final String PHONE_BRAND_HUAWEI = "Huawei";
    public static final String PHONE_BRAND_HUAWEI_1 = "HUAWEI";
    public static final String PHONE_BRAND_XIAOMI = "Xiaomi";
    public static final String PHONE_BRAND_XIAOMI_1 = "xiaomi";

    //小米配置
    private final static String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
    private final static String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";

    //消息渠道 Channel
    private final static String EWEI_GROUP_ID = "ewei_android_notify";
    private final static String EWEI_GROUP_NAME = "通知消息组";
    private final static String CHANNEL_TICKET_RECEIVE = "channel_ticket_receive";
    private final static String CHANNEL_CHAT_MESSAGE = "channel_chat_message";
    private final static String CHANNEL_CHAT_NOTIFY = "channel_chat_notify";
    private final static String CHANNEL_CHAT_ASSIGNED = "channel_chat_assigned";
    private final static String CHANNEL_EWEI_NOTIFY = "channel_ewei_notify";

    private Context context;
    private static MyPushManager ourInstance = null;
    /**
     * True while an online report runs, and also after stopPush; either way setOnline returns at
     * once. Only startPush clears it outside setOnline itself.
     */
    private static boolean isOnlineing = false;
    /**
     * Set once a delayed restart has run; checkPush and stopPush test it.
     */
    private static boolean isReTryStartPush = false;
    /**
     * Ensures at most one reTyrRunnable is pending at a time. It is cleared when that runnable
     * runs.
     */
    private static volatile boolean isReRunnable = false;
    /**
     * Set by stopPush and cleared by runPush; pending retries do nothing while it is set.
     */
    private static volatile boolean isPushStopped = false;
    /**
     * startPush calls since the last reset; its value picks immediate, delayed or scheduled-reset
     * handling.
     */
    private int isReTryRun = 0;
    /**
     * Failed sendOnline reports since the last success or reset.
     */
    private int isReTryOnline = 0;
    /**
     * Backoff multiplier, starting at 1 and raised by each reset. A successful report sets it to
     * 0, so both delays computed from it are 0 ms until the next reset raises it.
     */
    private static int isReTryRunnable = 1;
    /**
     * Scheduled reset. Unless push was stopped meanwhile, it raises the backoff step, zeroes both
     * counters and starts over with immediate attempts.
     */
    private Runnable reTyrRunnable = new Runnable() {
        @Override
        public void run() {
            isReRunnable = false;
            if (isPushStopped) {
                return;
            }
            isReTryRunnable ++;
            isReTryOnline = 0;
            isReTryRun = 0;
            startPush();
        }
    };

    /**
     * Creates the shared instance on first call, so the context must be non-null then. Later
     * non-null contexts only replace the stored application context.
     */
    public static MyPushManager getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new MyPushManager(context);
        } else if (context != null) {
            ourInstance.setContext(context);
        }
        return ourInstance;
    }

    private MyPushManager(Context context) {
        // Holds the application context so the long-lived singleton keeps no activity alive.
        this.context = context.getApplicationContext();
        // Channel setup errors are logged and swallowed so construction still succeeds.
        try {
            initChannel();
        }catch (Exception e){
            LogUtils.i(TAG, e.toString());
        }

    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    private void initChannel() {
        // Channels exist only from Android 8.0 on. Each one is created only if not found, so
        // repeat calls leave existing channels as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().
                    getSystemService(Context.NOTIFICATION_SERVICE);

            if(notificationManager!=null){
                NotificationChannelGroup group = new NotificationChannelGroup(EWEI_GROUP_ID, EWEI_GROUP_NAME);
                notificationManager.createNotificationChannelGroup(group);

                NotificationChannel channel = notificationManager.getNotificationChannel(CHANNEL_TICKET_RECEIVE);
                if(channel==null){
                    channel = new NotificationChannel(CHANNEL_TICKET_RECEIVE, "工单到达通知", NotificationManager.IMPORTANCE_HIGH);
                    channel.setGroup(EWEI_GROUP_ID);
                    channel.enableVibration(true);
                    // Vibration starts at once, runs 300 ms, then pauses 500 ms.
                    channel.setVibrationPattern(new long[]{0, 300, 500});
                    // Sound is a raw resource addressed by package name and resource id; each
                    // sounding channel uses its own beep file.
                    Uri sound = Uri.parse("android.resource://"+context.getPackageName()+"/" + R.raw.beep_received);
                    channel.setSound(sound,Notification.AUDIO_ATTRIBUTES_DEFAULT);
                    notificationManager.createNotificationChannel(channel);
                }


                channel = notificationManager.getNotificationChannel(CHANNEL_CHAT_MESSAGE);
                if(channel==null){
                    channel = new NotificationChannel(CHANNEL_CHAT_MESSAGE, "会话消息通知", NotificationManager.IMPORTANCE_HIGH);
                    channel.setGroup(EWEI_GROUP_ID);
                    channel.enableVibration(true);
                    channel.setVibrationPattern(new long[]{0, 300, 500});
                    Uri sound = Uri.parse("android.resource://"+context.getPackageName()+"/" + R.raw.beep);
                    channel.setSound(sound,Notification.AUDIO_ATTRIBUTES_DEFAULT);
                    notificationManager.createNotificationChannel(channel);
                }

                channel = notificationManager.getNotificationChannel(CHANNEL_EWEI_NOTIFY);
                if(channel==null){
                    // This channel vibrates with the default pattern and sets no custom sound.
                    channel = new NotificationChannel(CHANNEL_EWEI_NOTIFY, "消息到达通知", NotificationManager.IMPORTANCE_HIGH);
                    channel.setGroup(EWEI_GROUP_ID);
                    channel.enableVibration(true);
                    notificationManager.createNotificationChannel(channel);
                }

                channel = notificationManager.getNotificationChannel(CHANNEL_CHAT_ASSIGNED);
                if(channel==null){
                    channel = new NotificationChannel(CHANNEL_CHAT_ASSIGNED, "会话分派通知", NotificationManager.IMPORTANCE_HIGH);
                    channel.setGroup(EWEI_GROUP_ID);
                    channel.enableVibration(true);
                    channel.setVibrationPattern(new long[]{0, 300, 500});
                    Uri sound = Uri.parse("android.resource://"+context.getPackageName()+"/" + R.raw.beep_chat);
                    channel.setSound(sound,Notification.AUDIO_ATTRIBUTES_DEFAULT);
                    notificationManager.createNotificationChannel(channel);
                }

                channel = notificationManager.getNotificationChannel(CHANNEL_CHAT_NOTIFY);
                if(channel==null){
                    channel = new NotificationChannel(CHANNEL_CHAT_NOTIFY, "会话通知提醒", NotificationManager.IMPORTANCE_HIGH);
                    channel.setGroup(EWEI_GROUP_ID);
                    channel.enableVibration(true);
                    channel.setVibrationPattern(new long[]{0, 300, 500});
                    Uri sound = Uri.parse("android.resource://"+context.getPackageName()+"/" + R.raw.beep_chat_left);
                    channel.setSound(sound,Notification.AUDIO_ATTRIBUTES_DEFAULT);
                    notificationManager.createNotificationChannel(channel);
                }
            }
        }
    }

    /**
     * Public entry point. It clears the stop flag and the attempt count so startPush begins with
     * immediate attempts again. isReTryOnline and isReTryRunnable keep their values.
     */
    public void runPush() {
        isPushStopped = false;
        isReTryRun = 0;
        startPush();
    }

    private void startPush() {
        // Lets the next client that starts send a fresh online report.
        isOnlineing = false;
        // Example: after runPush, calls 1 to 11 (count 0 to 10) run JPush at once. Calls with
        // count 11 to 20 each wait isReTryRunnable seconds and then call startPush again
        // themselves. At count 21 the reset is scheduled.
        if (isReTryRun > RETRY_MAX * 2) {
            if (!isReRunnable){
                isReRunnable = true;
                // new Handler() binds to the calling thread's looper, so startPush must run on a
                // thread that has one.
                Handler handler = new Handler();
                // Example: with isReTryRunnable at 2 this is 2*2*3*1000 = 12000 ms.
                int delayMillis = isReTryRunnable * 2 * 3 * 1000;
                handler.postDelayed(reTyrRunnable, delayMillis);
            }
        } else if (isReTryRun > RETRY_MAX) {
            isReTryRun ++;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isPushStopped) {
                        return;
                    }
                    startPush();
                    // Set only after the nested startPush returns, when the next attempt has
                    // already run or been scheduled.
                    isReTryStartPush = true;
                }
            }, isReTryRunnable * 1000);
        } else {
            isReTryRun++;
            runJPush();
        }
    }

    /**
     * Public check that falls back to startPush when JPush is stopped with no registration id.
     */
    public void checkPush(){
        if(isReTryStartPush){
            checkJPush();
        }else {
            checkJPush();
        }
    }

    /**
     * 查看小米推送信息
     */
    private void checkXiaoMiPush() {
        String s = MiPushClient.getRegId(context);
        // An empty Xiaomi registration id counts as not registered and triggers another attempt.
        if (TextUtils.isEmpty(s)) {
            startPush();
        }
    }

    /**
     * 查看华为推送信息
     */
    private void checkHaweiPush() {
        HMSAgent.Push.getPushState(new GetPushStateHandler() {
            @Override
            public void onResult(int retCode,TokenResult tokenres) {
                // Any nonzero result code counts as failure and goes back into startPush.
                if (retCode != 0) startPush();
            }
        });
    }

    private void runHaweiPush() {
        HMSAgent.Push.enableReceiveNotifyMsg(true,null);
        // Connects through the most recently tracked activity.
        HMSAgent.connect(EweiHelpDeskApplication.getLastActivity(), new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                LogUtils.i(TAG,"runHaweiPush--ResultCode:"+rst);
                if (rst != 0) {
                    // A failed connect checks push state, which restarts push if that check also
                    // fails.
                    checkHaweiPush();
                } else {
                    HMSAgent.Push.getToken(new GetTokenHandler() {
                        @Override
                        public void onResult(int retCode,TokenResult tokenres) {
                            LogUtils.i(TAG,"getToken:"+ GsonUtils.toJson(tokenres));
                            // Only a nonempty token is reported; a missing or empty result is just
                            // logged.
                            if(tokenres!=null&&tokenres.getTokenRes()!=null&&!TextUtils.isEmpty(tokenres.getTokenRes().getToken())){
                                setOnline(tokenres.getTokenRes().getToken(), MyPushManager.PHONE_BRAND_HUAWEI);
                            }
                        }
                    });

                    HMSAgent.checkUpdate(EweiHelpDeskApplication.getLastActivity(), new CheckUpdateHandler() {
                        @Override
                        public void onResult(int retCode, TokenResult tokenres) {
                            // The update check result is only logged.
                            LogUtils.i(TAG,"checkUpdate--rst:"+retCode+",getToken="+GsonUtils.toJson(tokenres));
                        }
                    });
                }
            }
        });
    }

    private void stopHaweiPush() {
        HMSAgent.destroy();
    }

    /**
     * Sets isOnlineing so setOnline returns at once, and isPushStopped so pending delayed attempts
     * exit. The flag test can call stopJPush twice; the second call then finds JPush stopped and
     * does nothing.
     */
    public void stopPush(){
        isOnlineing = true;
        isPushStopped = true;
        if(isReTryStartPush){
            stopJPush();
        }
        stopJPush();
    }

    private void stopJPush(){
        // Calls stopPush only while JPush is not already stopped.
        if(!JPushInterface.isPushStopped(context.getApplicationContext())){
            JPushInterface.stopPush(context.getApplicationContext());
        }
    }

    /**
     * Initializes and resumes JPush and reports the registration id if one is already known. Then
     * it hands JPush three channel ids. If the id is still empty, nothing is reported from here.
     */
    private void runJPush() {
        JPushInterface.setDebugMode(EweiSettingConfig.isDebug());
        JPushInterface.init(context);
        JPushInterface.resumePush(context);
        String rId = JPushInterface.getRegistrationID(context.getApplicationContext());
        if(!TextUtils.isEmpty(rId)){
            setOnline(rId, PHONE_BRAND_JPUSH);
        }
        JPushInterface.setChannel(context,CHANNEL_EWEI_NOTIFY);
        JPushInterface.setChannel(context,CHANNEL_TICKET_RECEIVE);
        JPushInterface.setChannel(context,CHANNEL_CHAT_MESSAGE);
    }

    private void checkJPush() {
        // Both conditions must hold; a stopped client that has an id, or a running one without, is
        // left alone.
        if(JPushInterface.isPushStopped(context)&&TextUtils.isEmpty(JPushInterface.getRegistrationID(context))){//停止状态时
            startPush();
        }
    }

    /**
     * 开启小米推送
     */
    private void runXiaoMiPush() {
        LogUtils.i(TAG,"runXiaoMiPush: "+context.getPackageName());
        // Registers with Xiaomi only from the main process; otherwise it falls back to startPush.
        if (shouldInit()) {
            MiPushClient.registerPush(context, XIAOMI_APP_ID, XIAOMI_APP_KEY);
        } else {
            startPush();
        }
    }

    private void stopXiaoMiPush() {
        MiPushClient.unregisterPush(context);
    }

    /**
     * Returns true only when this process's pid is listed under a process name equal to the
     * package name. A null process list gives false.
     */
    private boolean shouldInit(){
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List processInfos = null;
        if (am != null) {
            processInfos = am.getRunningAppProcesses();
        }
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        if (processInfos == null) {
            return false;
        }
        for (Object info : processInfos) {
            ActivityManager.RunningAppProcessInfo ai = (ActivityManager.RunningAppProcessInfo) info;
            if (ai.pid == myPid && mainProcessName.equals(ai.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports a push id to the server under a brand, guarded by isOnlineing so one report runs at
     * a time. Each failure retries at once by recursion. After more than RETRY_MAX failures it
     * schedules reTyrRunnable instead.
     */
    public void setOnline(final String pushId, final String brand) {
        if(isOnlineing){
            return;
        }
        int brand_int = -1;
        isOnlineing = true;
        // Example: after 11 failed reports the count is 11, so this call schedules the reset, if
        // none is pending, and clears the guard.
        if(isReTryOnline > RETRY_MAX){
            if(!isReRunnable) {
                isReRunnable = true;
                Handler handler = new Handler();
                int delayMillis = isReTryRunnable * 2 * 3 * 1000;
                handler.postDelayed(reTyrRunnable, delayMillis);
            }
            isOnlineing = false;
            return;
        }
        if (TextUtils.isEmpty(pushId)) {
            isOnlineing = false;
            return;
        }
        LogUtils.i(TAG,brand+"---pushId: " + pushId);

        // Example: "Xiaomi" gives 1 and "xiaomi" gives 2, and both use XIAOMI_APP_KEY. An unknown
        // brand gives -1 and leaves the app key empty.
        switch (brand){
            case PHONE_BRAND_JPUSH:
                brand_int = 0;
                break;
            case PHONE_BRAND_XIAOMI:
                brand_int = 1;
                break;
            case PHONE_BRAND_XIAOMI_1:
                brand_int = 2;
                break;
            case PHONE_BRAND_HUAWEI:
                brand_int = 3;
                break;
            case PHONE_BRAND_HUAWEI_1:
                brand_int = 4;
                break;
            default:
                brand_int = -1;
        }
        String appKey = "";
        switch (brand_int) {
            case 0:
                appKey = Utils.getMetaValue(context, "JPUSH_APPKEY");
                break;
            case 1:
            case 2:
                appKey = XIAOMI_APP_KEY;
                break;
            case 3:
            case 4:
                appKey = Utils.getMetaValue(context, "com.huawei.hms.client.appid");
                break;
        }
        // Without a desk login token no report is sent and isOnlineing stays true, so later
        // reports return early until startPush clears it.
        if (TextUtils.isEmpty(EweiDeskInfo.getmToken())) {
            return;
        }
        AccountService.getInstance().sendOnline(context, pushId, brand, appKey, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object object, boolean isSuccess, boolean isEnd) {
                // Cleared before any retry so the recursive call below is not rejected by its own
                // guard.
                isOnlineing = false;
                if (isSuccess) {
                    // Success resets every counter, so the next failure round starts from zero.
                    isReTryOnline = 0;
                    isReTryRun = 0;
                    isReTryRunnable = 0;
                } else {
                    isReTryOnline ++;
                    // Retries with the same id and brand at once. The failure count reaches the
                    // limit and routes to the scheduled reset.
                    setOnline(pushId,brand);
                }
            }
        });
    }


    private void startService(){
        // Marks push as enabled for the guard code, then starts MainGuardService only if it is not
        // already alive.
        GuardUtils.setIsOpenPush(context,true);
        if (!GuardUtils.isServiceAlive(context,MainGuardService.class.getSimpleName())){
            //启动本地保活服务
            context.startService(new Intent(context, MainGuardService.class));
        }
    }

    private void stopGuardService(){
        // Marks push as disabled, then stops both guard services.
        GuardUtils.setIsOpenPush(context,false);
        context.stopService(new Intent(context, MainGuardService.class));
        context.stopService(new Intent(context, FirstGuardService.class));
    }



}
