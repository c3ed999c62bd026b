/*
 * Records voice messages to MP3 files and reports microphone loudness while recording.
 * startRecording checks external storage, creates a temp file in the audio folder and starts an
 * MP3Recorder. From then on, updateMicStatus reposts itself every 500 ms through the Handler and
 * turns the recorder's volume into a decibel value for the listener. stopRecording halts the
 * recorder, which ends the polling loop, and returns the elapsed time. After a minute has passed
 * since the start, the listener also receives -1 as the signal to stop.
 */
package com.valnerio.helpdesk.widget.audio;

import android.os.Environment;
import android.os.Handler;

import com.czt.mp3recorder.MP3Recorder;
import com.valnerio.helpdesk.utility.EweiFilePathUtils;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.ToastUtils;

import java.io.File;
import java.io.IOException;

public class AudioRecordManager {
    private static final String TAG = "AudioRecordManager";
    // 500毫秒更新一次对话框
    private static final int SPACE = 500;
    //这里使用一个Handler来实时更新音量图标
    private final Handler mHandler = new Handler();
    private UpdateMicStatusListener mUpdateMicStatusListener;
    // 录制1分钟后通知停止录制
    private static final int MAX_RECORD_TIME = 1000 * 60 * 1;

    private MP3Recorder mRecorder;
    // 录音文件
    private File mRecAudioFile;
    // 录音保存路径
    private File mRecAudioPath;
    // 录音开始时间
    private long mStartTime;
    // 分贝计算的音量基准值
    private static final int BASE = 600;

    // 临时文件前缀
    private String strTempFile = "ewei_voice_";

    public AudioRecordManager(UpdateMicStatusListener micStatusListener) {
        mUpdateMicStatusListener = micStatusListener;
    }

    // 开始录制
    public void startRecording() {
        startRecord();
    }

    public long stopRecording() {
        return stopRecord();
    }

    /**
     * 开始录制
     */
    private void startRecord() {
        try {
            // Returns before touching mRecAudioFile, so it keeps the value from any earlier
            // recording.
            if (!initRecAudioPath()) {
                return;
            }
            try {
                // createTempFile inserts a unique middle part between the ewei_voice_ prefix and
                // .mp3, so a new recording does not overwrite an older one.
                mRecAudioFile = File.createTempFile(strTempFile, ".mp3", mRecAudioPath);
            } catch (Exception e) {
                LogUtils.i(TAG, e.toString());
                // Cleared so stopRecording returns 0 for this failed attempt.
                mRecAudioFile = null;
                return;
            }
            // Only reached once the temp file for this recording has been created.
            mRecorder = new MP3Recorder(mRecAudioFile);
            mStartTime = System.currentTimeMillis();
            // start can throw IOException, which the outer try catches.
            mRecorder.start();
            updateMicStatus();
        } catch (IOException e) {
            LogUtils.i(TAG, e.toString());
        }
    }

    /**
     * 停止录制
     *
     * @return 录音时长（毫秒），没有录音文件返回0，没有录音器返回-1
     */
    private long stopRecord() {
        // A result of 0 means no file was made. A result of -1 means a file exists but no
        // recorder, which also happens on a second stop, because mRecorder is cleared below.
        if (mRecAudioFile == null) {
            return 0;
        }
        if (mRecorder == null) {
            return -1;
        }
        // 停止录音
        try {
            mRecorder.stop();
        } catch (IllegalStateException e) {
            LogUtils.i(TAG, e.toString());
        }
        // Clearing the recorder is what ends polling: the next updateMicStatus finds it null and
        // does not repost.
        mRecorder = null;
        // For example, a start at 10,000 and a stop at 13,500 gives 3,500 ms.
        long intervalTime = System.currentTimeMillis() - mStartTime;
        return intervalTime;
    }

    // ////////////////////////////////getter && setter//////////////////////////////////////////////////
    public File getmRecAudioPath() {
        return mRecAudioPath;
    }

    /**
     * initRecAudioPath overwrites this on each start, so a value set here only lasts until the
     * next recording.
     */
    public void setmRecAudioPath(File mRecAudioPath) {
        this.mRecAudioPath = mRecAudioPath;
    }

    public File getmRecAudioFile() {
        return mRecAudioFile;
    }

    /**
     * 初始化录音保存路径
     */
    private boolean initRecAudioPath() {
        // Returns true exactly when external storage is mounted.
        if (sdcardIsValid()) {
            this.mRecAudioPath = new File(EweiFilePathUtils.getAudioPath());
            if (!mRecAudioPath.exists()) {
                mRecAudioPath.mkdirs();
            }
        } else {
            mRecAudioPath = null;
        }
        if (mRecAudioPath != null) {
            return true;
        }
        return false;
    }

    private boolean sdcardIsValid() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            ToastUtils.showToast("没有SD卡");
            return false;
        }
    }

    //更新话筒状态
    private void updateMicStatus() {
        // 根据录音音量计算分贝
        if (mRecorder != null) {
            // Integer division: a volume of 6000 gives ratio 10 and 20*log10(10) = 20 dB. A volume
            // of 1200 gives ratio 2 and 6 dB, and anything below 1200 reports 0.
            int ratio = (mRecorder.getVolume() / BASE);
            int db = 0;// 分贝
            if (ratio > 1) {
                db = (int) (20 * Math.log10(ratio));
            }
            LogUtils.i(TAG, "db:" + db);
            if (mUpdateMicStatusListener != null)
                mUpdateMicStatusListener.updateMicStatus(db);
            // 定时刷新话筒状态
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
        // 录音时间超过最大录音时间，通知停止录音
        if ((System.currentTimeMillis() - mStartTime) >= MAX_RECORD_TIME) {
            mUpdateMicStatusListener.updateMicStatus(-1);
        }
    }

    private Runnable mUpdateMicStatusTimer = new Runnable() {
        @Override
        public void run() {
            updateMicStatus();
        }
    };

    /**
     * Receives a dB value every half second, or -1 when the time limit is reached.
     */
    public interface UpdateMicStatusListener {
        void updateMicStatus(int db);
    }
}
