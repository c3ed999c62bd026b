/*
 * Plays short notification sounds and drives the vibrator. Each sound call creates its own
 * MediaPlayer and registers a completion listener that releases it once playback ends, so callers
 * never hold a player.
 */
package com.valnerio.helpdesk.utility;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.valnerio.helpdesk.R;

public class NotificationConfigUtils {

    public static Uri getSystemDefultRingtoneUri(Context context) {
        return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
    }

    /**
     * Without this release the player's native resources would stay allocated after the sound
     * finishes.
     */
    private static void releaseOnCompletion(MediaPlayer media) {
        media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
    }


    /**
     * 通知系统声音
     */
    public static void startAlarm(Context mContext) {
        // MediaPlayer.create returns null when the default notification sound cannot be opened,
        // for instance when none is set; the bundled R.raw.beep is played instead.
        MediaPlayer media = MediaPlayer.create(mContext, getSystemDefultRingtoneUri(mContext));
        if (media == null) {// 系统铃声不可用时使用内置音效
            media = MediaPlayer.create(mContext, R.raw.beep);
            media.setLooping(false);
            releaseOnCompletion(media);
            media.start();
        } else {
            media.setLooping(false);
            try {
                media.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
            releaseOnCompletion(media);
            media.start();
        }

    }

    /**
     * 播放资源音效
     *
     * @param context
     * @param resId   音效资源id
     */
    public static void startMedia(Context context, int resId) {
        if (context == null) return;
        // -1 stands for the system notification sound. Any other id is played only if
        // MediaPlayer.create succeeds, and otherwise nothing happens.
        if (resId == -1) {
            startAlarm(context);
            return;
        }
        MediaPlayer media = MediaPlayer.create(context, resId);
        if (media != null) {
            media.setLooping(false);
            releaseOnCompletion(media);
            media.start();
        }
    }

    /**
     * 震动
     *
     * @param context
     */
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Fixed 100 ms vibration; the app needs the VIBRATE permission for this to work.
        vibrator.vibrate(100);
    }

    /**
     * 震动
     * @param context
     * @param milliseconds define the duration of the vibration in milliseconds
     */
    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    /**
     * 震动
     * @param context
     * @param pattern
     * @param isRepeat 是否循环
     */
    public static void vibrate(Context context, long pattern[], boolean isRepeat) {

        if (context == null) return;

        // The pattern alternates wait and vibrate durations in milliseconds, starting with a wait,
        // e.g. {0, 200, 100, 200}. Repeating from index 1 plays the initial wait once and then
        // loops the rest.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        //-1不重复，非-1为从pattern的指定下标开始重复
        vibrator.vibrate(pattern, isRepeat ? 1 : -1);
    }

}
