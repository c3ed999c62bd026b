package com.valnerio.helpdesk.otherui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.utility.EweiFilePathUtils;
import com.valnerio.helpdesk.utility.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 录像. The camera is a device, so this stand-in records by copying the video file named by the
 * system property "helpdesk.camera.video" into the app's video folder; the new file's path goes
 * back under "code_video", as CameraUtils' callers read it.
 */
public class CameraVideoActivity extends BaseActivity implements View.OnClickListener {

    public static final String VIDEO_SOURCE_PROPERTY = "helpdesk.camera.video";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_video);
        initTitle("录像");
        findViewById(R.id.btn_camera_video_record).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String source = System.getProperty(VIDEO_SOURCE_PROPERTY);
        if (TextUtils.isEmpty(source) || !new File(source).isFile()) {
            showToast("无法录制视频");
            return;
        }
        String name = System.currentTimeMillis() + ".mp4";
        boolean saved;
        try (InputStream in = new FileInputStream(source)) {
            saved = FileUtil.writeFile(EweiFilePathUtils.getVideoPath(), name, in);
        } catch (Exception e) {
            saved = false;
        }
        if (!saved) {
            showToast("无法录制视频");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("code_video", new File(EweiFilePathUtils.getVideoPath(), name).getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }
}
