/*
 * Plays one video in a VideoView with a MediaController, picking the source in onCreate from the
 * launching Intent. A "code_video" extra is taken as a local file path and played through the
 * app's FileProvider. Otherwise an Attachment is played from the video folder: a cached copy is
 * used when one exists, or the file is first downloaded through DownloadService while a loading
 * dialog shows progress. When "code_video_is_back" is true the title bar gains a confirm button
 * that returns RESULT_OK; the playback position survives pause/resume in a field and recreation in
 * the saved state under "pos".
 */
package com.valnerio.helpdesk.otherui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.Attachment;
import com.valnerio.helpdesk.service.DownloadService;
import com.valnerio.helpdesk.utility.EweiFilePathUtils;
import com.valnerio.helpdesk.utility.FileUtil;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;

@NBSInstrumented
public class PlayVideoActivity extends BaseActivity {
    private static final String TAG = PlayVideoActivity.class.getSimpleName();
    public NBSTraceUnit _nbs_trace;
    private VideoView mVideoView;
    private String videoUrl;   //1需要播放的视频Url
    /**
     * -1 means no stored position; onPause sets it and onResume uses it and resets it, so a resume
     * without an earlier pause never seeks.
     */
    private int mPositionWhenPaused = -1;//2视频播放的进度
    private MediaController mMediaController;
    private Attachment attachment;
    /**
     * Read from "code_video_is_back"; only when true does the screen offer a confirm action that
     * ends with RESULT_OK.
     */
    private boolean isSent;//是否是发送视频


    /**
     * The body is empty and super is not called, so requests to change orientation on this screen
     * have no effect.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        isSent = getIntent().getBooleanExtra("code_video_is_back", false);
        if (isSent) {
            initTitle("视频回放", "finish");
            setFinishClick("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    setResult(RESULT_OK);
                    finish();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            initTitle("视频回放");
        }
        // The controller is created once and attached to the view before any setVideoURI call, so
        // the playback controls serve every source chosen below.
        if (mMediaController == null)
            mMediaController = new MediaController(this);
        mVideoView = findViewById(R.id.vv_play_video);
        mVideoView.setMediaController(mMediaController);
        String code_video = getIntent().getStringExtra("code_video");
        attachment = (Attachment) getIntent().getSerializableExtra("attachmentInfo");
        // A non-empty "code_video" takes priority over any attachment extra, and it is played as a
        // file path, not as a URL.
        if (!TextUtils.isEmpty(code_video)) {
            setVideoUrl(code_video);
        } else {
            if (attachment != null && !TextUtils.isEmpty(attachment.contentUrl)) {
                // Built only as the download source; local playback below always goes by file name
                // in the video folder, never by this URL.
                videoUrl = EweiDeskInfo.getmHost() + Utils.replaceURL("/api/attachment/{contentUrl}", attachment.contentUrl);
                //判断本地是否存在改视频文件
                String path = FileUtil.getFileName(attachment.fileName);
                // Two local names are tried: the plain file name and the download name that
                // prefixes part of contentUrl, so a file saved by an earlier download on this
                // screen is found again.
                final String downLoadFileName = getDownloadName(attachment.contentUrl, path);
                if (EweiFilePathUtils.haveVideoFile(path)) {
                    //如果本地已经存在这个文件,则直接使用这个文件
                    setVideo(path);
                } else if (EweiFilePathUtils.haveVideoFile(downLoadFileName)) {
                    setVideo(downLoadFileName);
                } else {
                    //如果不存在,则先下载当前视频,下载成功后再播放
                    showLoadingDialog("");
                    // Saved under the prefixed name in the same folder setVideo reads from, so
                    // onLoadEnd can play it by name alone.
                    File file = new File(EweiFilePathUtils.getVideoPath(), downLoadFileName);
                    DownloadService.getInstance().startDownload(videoUrl.trim(), file, new DownloadService.DownloadCallBack() {
                        @Override
                        public void onLoading(final long total, final long current) {
                            double progress = ((double) total) / current;
                            int pro = (int) (progress * 100);
                            // The callback may arrive off the main thread; posting through a
                            // main-looper Handler moves the dialog text update onto the UI thread,
                            // with the percentage carried in msg.what.
                            Handler handler = new Handler(Looper.getMainLooper()) {
                                @Override
                                public void handleMessage(Message msg) {
                                    setLoadingText(String.format("当前进度：%1$d%%", msg.what));
                                }
                            };
                            handler.sendEmptyMessage(pro);
                        }

                        @Override
                        public void onLoadEnd(boolean isSuccess) {
                            // Runs on both outcomes, so the dialog never stays up after a failed
                            // download; only success plays the file, through runOnUiThread because
                            // the VideoView must be touched on the UI thread.
                            hideLoadingDialog();
                            if (isSuccess) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setVideo(downLoadFileName);
                                    }
                                });
                            } else {
                                ToastUtils.showToast(R.string.network_errer);
                            }
                        }
                    });
                }
            } else {
                // Neither a path nor an attachment with a contentUrl was given, so the screen
                // shows a message and closes.
                showToast("视频参数错误，请重试！");
                finish();
            }
        }
        NBSTraceEngine.exitMethod();
    }

    /**
     * Resolves the name against the video folder and plays it as a file Uri; both cached and
     * freshly downloaded attachments come through here.
     */
    private void setVideo(String fileName) {
        Uri uri = Uri.fromFile(new File(EweiFilePathUtils.getVideoPath(), fileName));
        mVideoView.setVideoURI(uri);
        mVideoView.start();
    }

    private void setVideoUrl(String videoUrl) {
        LogUtils.i(TAG, "videoUrl:" + videoUrl);
        // Wraps the path in a content Uri from the provider registered as the package name plus
        // ".fileprovider"; getUriForFile throws IllegalArgumentException when the path lies
        // outside the roots that provider declares.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(videoUrl));
        mVideoView.setVideoURI(uri);
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is read before stopPlayback, since stopping the view ends the current
        // playback.
        mPositionWhenPaused = mVideoView.getCurrentPosition();
        mVideoView.stopPlayback();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // Seeks at most once per pause: resetting the field keeps later resumes from jumping back
        // to an old position.
        if (mPositionWhenPaused >= 0) {
            mVideoView.seekTo(mPositionWhenPaused);
            mPositionWhenPaused = -1;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "pos" for onRestoreInstanceState, which seeks to it after recreation; a
        // missing key reads as 0.
        outState.putInt("pos", mVideoView.getCurrentPosition());
        mVideoView.pause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int position = savedInstanceState.getInt("pos");
        mVideoView.seekTo(position);
    }


    /**
     * Joins the start of url and fileName with "_": URLs of 6 or more characters keep their first
     * 5, shorter ones are kept whole. E.g. url "abcdefg" with "v.mp4" gives "abcde_v.mp4", url
     * "abc" gives "abc_v.mp4", and an empty or null url returns fileName unchanged.
     */
    private static String getDownloadName(String url, String fileName) {
        if (TextUtils.isEmpty(url))
            return fileName;
        int pos = url.length() >= 6 ? 5 : url.length();
        return url.substring(0, pos) + "_" + fileName;
    }

    /**
     * This and the lifecycle overrides after it only report to the tracing agent around the
     * superclass call.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.onPostCreateEvent(getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        NBSAppInstrumentation.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
