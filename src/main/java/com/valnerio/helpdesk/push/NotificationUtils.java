/*
 * Builds and posts the app's push notifications and keeps counts of pending ones. showNotification
 * and showChatNotification take the same path. First they wrap the MultiPush in a broadcast
 * PendingIntent for a receiver. On Android O and later they create a high-importance channel per
 * push type, tune its vibration and sound to the ringer mode, and build a channel notification. On
 * older versions they build a NotificationCompat notification and tune the builder instead. Both
 * post through a lazily fetched NotificationManager, while a static table shared by all instances
 * counts notifications per push id until clearNftIdList cancels and empties it.
 */
package com.valnerio.helpdesk.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.valnerio.helpdesk.entity.MultiPush;
import com.valnerio.helpdesk.utility.OemUtils;
import com.valnerio.helpdesk.utility.Utils;

import java.util.Hashtable;
import java.util.Map;

public class NotificationUtils extends ContextWrapper {
    /**
     * Maps a push id, stored as its decimal string, to how many times addNftId has been called for
     * it. Being static, one table is shared by every instance and the static helpers, and
     * clearNftIdList parses the keys back to ints to cancel notifications with those ids.
     */
    private static Hashtable<String, Integer> nftIdList = new Hashtable<>();//存在有未处理的notification

    /**
     * Cached system service, filled on first use by getManager.
     */
    private NotificationManager manager;

    public NotificationUtils(Context context) {
        super(context);
    }

    /**
     * The channel id is Utils.getMD5Name(typeName) and the visible name is the raw type, so every
     * push of one type shares one channel. Only the object is built here; the caller tunes and
     * registers it, and must pass the same getMD5Name value to getChannelNotification so the
     * notification lands in this channel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public NotificationChannel createNotificationChannel(String typeName) {
        NotificationChannel mNotificationChannel = new NotificationChannel(Utils.getMD5Name(typeName), typeName, NotificationManager.IMPORTANCE_HIGH);
        return mNotificationChannel;
    }

    /**
     * Fetches the NotificationManager once and reuses it for later notify and cancel calls on this
     * instance.
     */
    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    /**
     * Requires Android O because the two-argument Notification.Builder takes a channel id, and
     * channelId must name a channel already registered with the manager; auto-cancel makes a tap
     * dismiss the notification.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder getChannelNotification(String title, String content, String channelId) {
        return new Notification.Builder(getApplicationContext(), channelId)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker("消息通知")
                .setSmallIcon(OemUtils.getLauncher(getApplicationContext()))
                .setAutoCancel(true);
    }

    /**
     * API25版本以前的兼容
     */
    public NotificationCompat.Builder getNotificationFor25(String title, String content) {
        // Used only below Android O, where no channel exists; sound and vibration are then set on
        // this builder by the NotificationCompat overload of setNtfVibrateAndSound.
        return new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(content)
                .setTicker("消息通知")
                .setSmallIcon(OemUtils.getLauncher(getApplicationContext()))
                .setAutoCancel(true);
    }


    /**
     * 显示普通通知
     */
    public void showNotification(String title, String content, MultiPush notificationInfo) {
        Notification notification;
        // The broadcast goes to TicketPushReceiver, which reads the MultiPush back from the
        // chat_info_notification extra to choose which screen to open.
        Intent intent = new Intent(getApplicationContext(), TicketPushReceiver.class);
        intent.putExtra("chat_info_notification", notificationInfo);
        // The request code is showNumber, so each ticket notification keeps its own PendingIntent
        // and MultiPush extra.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), notificationInfo.showNumber, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created and tuned before createNotificationChannel registers it, and
            // registered before the builder below refers to its id.
            NotificationChannel channel = createNotificationChannel(notificationInfo.type);
            NotificationChannel channel1 = setNtfVibrateAndSound(getApplicationContext()
                    , channel
                    , notificationInfo.vibrateOn
                    , notificationInfo.soundOn
                    , notificationInfo.type);
            getManager().createNotificationChannel(channel1);
            Notification.Builder mBuilder = getChannelNotification(title,
                    content,
                    Utils.getMD5Name(notificationInfo.type));
            mBuilder.setContentIntent(pendingIntent);
            notification = mBuilder.build();
        } else {
            NotificationCompat.Builder mBuilder = getNotificationFor25(title, content);
            setNtfVibrateAndSound(getApplicationContext(), mBuilder, notificationInfo.vibrateOn, notificationInfo.soundOn, notificationInfo.type);
            mBuilder.setContentIntent(pendingIntent);
            notification = mBuilder.build();
        }

        // Plain assignment replaces any flag bits the builder produced with auto-cancel alone, and
        // when is overwritten with the posting time.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.when = System.currentTimeMillis();

        // showNumber is both the notification id and the PendingIntent request code, so a later
        // push with the same showNumber replaces the earlier notification and FLAG_UPDATE_CURRENT
        // swaps in its MultiPush extra.
        getManager().notify(notificationInfo.showNumber, notification);        //显示之

    }

    /**
     * 显示聊天通知，有单独的特殊处理
     */

    public void showChatNotification(String title, String content, int ntfId, MultiPush info) {
        Notification notification;
        Intent intent = new Intent(getApplicationContext(), ChatPushReceiver.class);
        // ChatPushReceiver gets the tap, with the MultiPush under the same extra key the ticket
        // path uses.
        intent.putExtra("chat_info_notification", info);
        // Uses ntfId as the request code; it targets a different receiver class than
        // showNotification, so the PendingIntents of the two stay separate.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), ntfId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = createNotificationChannel(info.type);
            NotificationChannel channel1 = setNtfVibrateAndSound(getApplicationContext()
                    , channel
                    , info.vibrateOn
                    , info.soundOn
                    , info.type);
            getManager().createNotificationChannel(channel1);
            Notification.Builder mBuilder = getChannelNotification(title,
                    content,
                    Utils.getMD5Name(info.type));
            mBuilder.setContentIntent(pendingIntent);
            notification = mBuilder.build();
        } else {
            NotificationCompat.Builder mBuilder = getNotificationFor25(title, content);
            setNtfVibrateAndSound(getApplicationContext(), mBuilder, info.vibrateOn, info.soundOn, info.type);
            mBuilder.setContentIntent(pendingIntent);
            notification = mBuilder.build();
        }

        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.when = System.currentTimeMillis();

        // Posting under the caller's ntfId means repeated calls with one id update a single
        // notification in place instead of stacking new ones.
        getManager().notify(ntfId, notification);        //显示之

    }


    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel setNtfVibrateAndSound(Context mContext, NotificationChannel channel, boolean vibrateOn, boolean soundOn, String type) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return channel;
        }
        int ringerMode = audioManager.getRingerMode();
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:

                // 注意.如果处于静音模式,则通通提示不响不震动
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (vibrateOn) {//设置了震动
                    channel.enableVibration(true);
                    channel.setVibrationPattern(new long[]{0, 300, 500});
                }
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if (vibrateOn) {//设置了震动
                    channel.enableVibration(true);
                    channel.setVibrationPattern(new long[]{0, 300, 500});
                } else {
                    channel.enableVibration(false);

                }

                if (soundOn) {
                    AudioAttributes.Builder attrs = new AudioAttributes.Builder();
                    // Marks the sound as a notification-stream sound so it follows the
                    // notification volume.
                    attrs.setLegacyStreamType(AudioManager.STREAM_NOTIFICATION);
                    //设置正常情况通知铃声
                    if (!TextUtils.isEmpty(type)) {
                        // The four ticket assignment and receive types get one bundled raw sound,
                        // chat_new_notice and chat_message get another, and every other type falls
                        // back to the system default notification sound, as does an empty type.
                        switch (type) {//不同业务消息的特殊响铃
                            case "ticket_assign_to_engineer":
                            case "ticket_assign_to_service_desk":
                            case "ticket_receive_to_engineer":
                            case "ticket_receive_to_service_desk":
                                {
                                    Uri uri = Uri.parse("android.resource://com.best.android.gongdan/2131492874");
                                    channel.setSound(uri, attrs.build());
                                    break;
                                }
                            case "chat_new_notice":
                            case "chat_message":
                                {
                                    Uri uri = Uri.parse("android.resource://com.best.android.gongdan/2131492866");
                                    channel.setSound(uri, attrs.build());
                                    break;
                                }
                            default: {
                                channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, attrs.build());
                                break;
                            }
                        }

                    } else {
                        channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, attrs.build());
                    }

                } else {
                    // Clearing both the URI and the attributes makes the channel silent when the
                    // user turned sound off.
                    channel.setSound(null, null);
                }
                break;
        }
        return channel;
    }


    /**
     * Pre-O counterpart that applies the same ringer-mode rules to a NotificationCompat builder,
     * changing it in place instead of returning it.
     */
    private void setNtfVibrateAndSound(Context mContext, NotificationCompat.Builder
            builder, boolean vibrateOn, boolean soundOn, String type) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        int ringerMode = audioManager.getRingerMode();
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
                // 注意.如果处于静音模式,则通通提示不响不震动
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                if (vibrateOn) {//设置了震动
                    builder.setVibrate(new long[]{0, 300, 500});
                }
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                if (vibrateOn) {//设置了震动
                    builder.setVibrate(new long[]{0, 300, 500});
                } else {
                    // setVibrate(null) drops any pattern so the notification does not vibrate.
                    builder.setVibrate(null);
                }

                // When soundOn is false no sound is set on the builder at all, unlike the channel
                // overload, which calls setSound(null, null).
                if (soundOn) {
                    //设置正常情况通知铃声
                    if (!TextUtils.isEmpty(type)) {
                        switch (type) {//不同业务消息的特殊响铃，铃声在raw资源下。
                            case "ticket_assign_to_engineer":
                            case "ticket_assign_to_service_desk":
                            case "ticket_receive_to_engineer":
                            case "ticket_receive_to_service_desk":
                                builder.setSound(Uri.parse("android.resource://com.best.android.gongdan/2131492874"));
                                break;
                            case "chat_new_notice":
                            case "chat_message":
                                builder.setSound(Uri.parse("android.resource://com.best.android.gongdan/2131492866"));
                                break;
                            default:
                                // DEFAULT_SOUND makes the system play its default notification
                                // sound; setDefaults replaces any other defaults on the builder.
                                builder.setDefaults(Notification.DEFAULT_SOUND);
                                break;
                        }
                    } else {
                        builder.setDefaults(Notification.DEFAULT_SOUND);
                    }
                }
                break;
        }
    }


    /**
     * Counts one more pending notification for pushId, so two calls with 7 leave the entry "7"
     * mapped to 2. The null check recreates the table if the field is ever null.
     */
    public static void addNftId(int pushId) {
        String pNftId = String.valueOf(pushId);

        if (nftIdList == null) {
            nftIdList = new Hashtable<>();
        }

        if (nftIdList.containsKey(pNftId)) {
            Integer num = nftIdList.get(pNftId);
            nftIdList.remove(pNftId);
            nftIdList.put(pNftId, num + 1);
        } else {
            nftIdList.put(pNftId, 1);

        }
    }

    /**
     * Returns the count kept by addNftId, or 0 for an id never added or already removed; after the
     * two calls above, getNftNum(7) is 2 and getNftNum(8) is 0.
     */
    public static int getNftNum(int pushId) {

        if (nftIdList == null) {
            nftIdList = new Hashtable<>();
        }

        if (nftIdList.containsKey(String.valueOf(pushId))) {
            return nftIdList.get(String.valueOf(pushId));
        } else {
            return 0;
        }

    }

    /**
     * Forgets the count for pid without cancelling its notification; only clearNftIdList also
     * cancels.
     */
    public static void removeNftId(int pid) {
        if (nftIdList.containsKey(String.valueOf(pid))) {
            nftIdList.remove(String.valueOf(pid));
        }
    }


    //清理通知栏的通知
    public static void clearNftIdList(Context mContext) {
        // The helper instance is made only when at least one id is tracked, so an empty table is
        // just cleared. Each key is parsed back to an int and cancelled as a notification id, then
        // the table is emptied so counts restart from zero.
        NotificationUtils mNotificationUtil = null;
        for (Map.Entry<String, Integer> entry : nftIdList.entrySet()) {
            if (mNotificationUtil == null) {
                mNotificationUtil = new NotificationUtils(mContext);
            }
            mNotificationUtil.getManager().cancel(Integer.parseInt(entry.getKey()));
        }
        nftIdList.clear();
    }


}
