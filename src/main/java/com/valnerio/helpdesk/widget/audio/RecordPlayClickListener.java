/*
 * Plays one voice attachment and animates its icon during playback. start toggles: if any instance
 * is playing, it stops the one recorded in the static sPlayingListener and returns. Otherwise it
 * plays the local file, or maps the remote URL to a cached file and downloads that file first when
 * it is absent. startPlayRecord sets up a MediaPlayer on the speaker or earpiece; its callbacks
 * start the animation and a proximity sensor manager, then tear both down on completion.
 * setRecordPlayData must be called before start, which reads the attachment and needs the image
 * view.
 */
package com.valnerio.helpdesk.widget.audio;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.widget.ImageView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.entity.Attachment;
import com.valnerio.helpdesk.service.DownloadService;
import com.valnerio.helpdesk.utility.EweiFilePathUtils;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RecordPlayClickListener {
    private final static String TAG = "RecordPlayClickListener";
    /**
     * Static and public, so it is shared by all instances and one flag covers every voice message.
     */
    public static boolean isPlaying = false;
    /**
     * Each instance clears this only when it points at itself, so one instance does not erase
     * another's entry.
     */
    private static RecordPlayClickListener sPlayingListener = null;
    private AnimationDrawable mAnimDrawable = null;
    private Activity mActivity;
    private ImageView mVoiceView;
    private MediaPlayer mMediaPlayer = null;
    private AudioSensorManager mAudioSensorManager;
    private Attachment mAttachment;
    /**
     * Picks between the left and right variants of the playback animation and of the default icon.
     */
    private boolean isLeft;
    // 默认图片资源id
    private Integer defaultResId;

    public RecordPlayClickListener(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Only stores the values; any playback already running continues.
     */
    public void setRecordPlayData(Attachment attachment, ImageView imageView, boolean isLeft, Integer defaultResId) {
        this.mVoiceView = imageView;
        this.mAttachment = attachment;
        this.isLeft = isLeft;
        this.defaultResId = defaultResId;
    }

    /**
     * Frees the sensor, player and animation; sPlayingListener is cleared only when it points at
     * this instance.
     */
    public void onDestroy() {
        closeSensorManager();
        if (sPlayingListener == this) {
            sPlayingListener = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mAnimDrawable != null) {
            mAnimDrawable.stop();
            mAnimDrawable = null;
        }
    }

    // 设置播放路径，是否为扬声器播放
    public void startPlayRecord(String localFilePath, boolean isSpeakerphoneOn) {
        // A missing file returns quietly, so nothing plays and no state changes.
        if (!new File(localFilePath).exists()) {
            return;
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setLooping(false);
        AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        // Speaker mode uses the music stream. Earpiece mode switches the shared audio manager to
        // in-call mode and uses the voice-call stream, so sound comes from the receiver.
        if (isSpeakerphoneOn) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }
        mMediaPlayer.reset();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(localFilePath));
            // Passing the descriptor lets the stream be closed in finally once the source is set.
            mMediaPlayer.setDataSource(fis.getFD());
            mMediaPlayer.prepare();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // Marks this instance as the current player, so a later start on any instance
                    // stops it.
                    isPlaying = true;
                    sPlayingListener = RecordPlayClickListener.this;
                    player.start();
                    startRecordAnimation();
                    // A new sensor manager per playback means the earpiece and screen-off
                    // behaviour follow the sensor only while sound plays.
                    mAudioSensorManager = new AudioSensorManager(mActivity);
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    stopPlayRecord();
                    closeSensorManager();
                }
            });
        } catch (Exception e) {
            // On any setup failure the player is released and its reference cleared, so
            // stopPlayRecord later skips it.
            closeSensorManager();
            mMediaPlayer.release();
            mMediaPlayer = null;
            LogUtils.e(TAG, e.toString());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The player is stopped and released only when present, while isPlaying is reset to false on
     * every call.
     */
    public void stopPlayRecord() {
        if (mAudioSensorManager != null)
            mAudioSensorManager.onDestroy();
        stopRecordAnimation();
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        isPlaying = false;
        if (sPlayingListener == this) {
            sPlayingListener = null;
        }
        mMediaPlayer = null;
    }

    // 开始语音动画
    private void startRecordAnimation() {
        int identifier_big;
        if (isLeft) {
            identifier_big = R.drawable.animat_voice_playback;
        } else {
            identifier_big = R.drawable.animat_voice_playback_right;
        }
        // The resource must be an AnimationDrawable for the cast below.
        mVoiceView.setImageResource(identifier_big);
        mAnimDrawable = (AnimationDrawable) mVoiceView.getDrawable();
        mAnimDrawable.start();
    }

    // 关闭语音动画
    private void stopRecordAnimation() {
        if (mVoiceView != null) {
            // 播放前的默认图片资源id
            int identifier_big;
            // A caller-given icon takes priority; otherwise the side picks the stock icon.
            if (defaultResId != null) {
                identifier_big = defaultResId;
            } else {
                if (isLeft) {
                    identifier_big = R.mipmap.yuyinfasongkf_3;
                }
                else {
                    identifier_big = R.mipmap.yuyinfasongwd_3;
                }
            }

            mVoiceView.setImageResource(identifier_big);
        }

        if (mAnimDrawable != null) {
            mAnimDrawable.stop();
        }
    }

    public void start() {
        // A tap while anything plays only stops playback, even on a different message; a second
        // tap is needed to start this one.
        if (isPlaying) {
            // Falls back to stopping this instance when no current player is recorded.
            if (sPlayingListener != null) {
                sPlayingListener.stopPlayRecord();
            } else {
                stopPlayRecord();
            }
            return;
        }
        // A local path is used first; contentUrl is used only when localUrl is empty.
        if (!TextUtils.isEmpty(mAttachment.localUrl)) {
            startPlayRecord(mAttachment.localUrl, true);
        } else {
            getDownLoadFilePath(mAttachment.contentUrl);
        }
    }

    // 获取音频文件并播放，本地没有时先下载
    public void getDownLoadFilePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String voiceUrl = EweiDeskInfo.getmHost() + Utils.replaceURL("/api/attachment/{contentUrl}", url);
        // The cache name depends only on the full URL, so replaying the same message finds the
        // file and skips the download.
        final File audioFile = getLocalAudioFile(voiceUrl);
        if (audioFile.exists()) {
            startPlayRecord(audioFile.toString(), true);
        } else {
            DownloadService.getInstance().startDownload(voiceUrl.trim(), audioFile, new DownloadService.DownloadCallBack() {


                @Override
                public void onLoading(long total, long current) {

                }

                @Override
                public void onLoadEnd(boolean isLoadSuccessful) {
                    if (isLoadSuccessful) {
                        // Playback starts only on success; a failed download does nothing further.
                        startPlayRecord(audioFile.getPath(), true);
                    }
                }
            });
        }
    }

    // 获取本地文件对象
    private File getLocalAudioFile(String uri) {
        // Every non-word character, such as slashes, colons and dots, is removed before hashing,
        // so URLs that differ only in those characters map to the same file.
        String name = uri.replaceAll("[^\\w]", "");
        File mCachePath = new File(EweiFilePathUtils.getAudioPath());
        if (!mCachePath.exists()) {
            mCachePath.mkdirs();
        }
        // The file is placed inside the audio directory.
        return new File(mCachePath, hashKeyForDisk(name) + ".amr");
    }

    // 将字符串进行 MD5 运算
    public String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            // MD5 gives a 32-character hex name. If the algorithm is unavailable, the decimal
            // hashCode is used instead, which can start with a minus sign.
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            messageDigest.update(key.getBytes());
            cacheKey = bytesToHexString(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    // 将字符封装成16进制格式
    private String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps a negative byte into 0 to 255, so byte -1 becomes ff rather
            // than ffffffff.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            // A single-digit value gets a leading zero, so 10 becomes 0a and each byte always
            // yields two characters.
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    // 缓存目录路径
    public String getCacheDir() {
        // Returns the app cache folder, not the audio folder that holds the cached voice files.
        return mActivity.getCacheDir().getAbsolutePath();
    }

    /**
     * 关闭感应器
     */
    private void closeSensorManager() {
        // Only stops the sensor manager; the reference is kept.
        if (mAudioSensorManager != null) {
            mAudioSensorManager.onDestroy();
        }
    }

}
