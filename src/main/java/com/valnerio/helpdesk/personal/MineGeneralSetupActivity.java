/*
 * Lets the user pick a quality level for images and for videos, shows the choice in each row, and
 * saves it in shared preferences. Each value is stored under a per-user key built by hashing a
 * fixed prefix plus the user id. Both rows share one action sheet. The isOnClickImage flag is set
 * before the sheet opens and before each initial load, and it decides which row's text view and
 * which key switchSetting touches. Saved values are read once at creation, with defaults when
 * nothing is stored.
 */
package com.valnerio.helpdesk.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.constants.MineValue;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.ActionSheetDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class MineGeneralSetupActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;
    private LinearLayout mLLGeneralImage;
    private LinearLayout mLLGeneralVideo;
    private TextView mTvGeneralImage;
    private TextView mTvGeneralVideo;
    /**
     * Built on first use and kept for the activity's life, so its three item listeners are created
     * once; they read isOnClickImage when tapped, not when built.
     */
    private ActionSheetDialog actionSheetDialog;
    /**
     * Selects the target of switchSetting: true means the image row and image key, false the video
     * row and video key. It must be set before every switchSetting call and before the sheet is
     * shown.
     */
    private boolean isOnClickImage= false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The trace brackets super.onCreate and initControl, so both run inside it.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_general_setup);
        initControl();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        initTitle("通用设置");

        mLLGeneralImage = findViewById(R.id.ll_mine_general_image);
        mLLGeneralVideo = findViewById(R.id.ll_mine_general_video);
        mTvGeneralImage = findViewById(R.id.tv_mine_general_image);
        mTvGeneralVideo = findViewById(R.id.tv_mine_general_video);

        mLLGeneralImage.setOnClickListener(this);
        mLLGeneralVideo.setOnClickListener(this);

        // The key depends on the user id, so each account keeps its own image setting;
        // switchSetting rebuilds the same hash from the same prefix, so both places must use
        // identical prefixes.
        String imageParameterName = Utils.getMD5Name("quality_parameter_image" + EweiDeskInfo.getUserId());
        MineValue.QualityParameter imageParameter = EweiDeskInfo.getmSharedPrefs().getObject(imageParameterName, MineValue.QualityParameter.class);
        // When nothing is stored yet, for example on a first visit, images fall back to MEDIUM.
        if (imageParameter == null) {
            imageParameter = MineValue.QualityParameter.MEDIUM;
        }
        // The flag is forced to true so switchSetting writes the image row; switchSetting also
        // saves the value back, so the default becomes stored after the first open.
        isOnClickImage = true;
        switchSetting(imageParameter);

        String videoParameterName = Utils.getMD5Name("quality_parameter_video" + EweiDeskInfo.getUserId());
        MineValue.QualityParameter videoParameter = EweiDeskInfo.getmSharedPrefs().getObject(videoParameterName, MineValue.QualityParameter.class);
        if (videoParameter == null) {
            // Videos default to LOW, unlike images.
            videoParameter = MineValue.QualityParameter.LOW;
        }
        // Resetting to false routes the second call to the video row and key, and leaves the flag
        // false until a row is tapped.
        isOnClickImage = false;
        switchSetting(videoParameter);
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Each row sets the flag before showing the shared sheet, so the chosen item applies to
        // the row that was tapped.
        switch (view.getId()) {
            case R.id.ll_mine_general_image:
                isOnClickImage = true;
                showActionList();
                break;
            case R.id.ll_mine_general_video:
                isOnClickImage = false;
                showActionList();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void showActionList() {

        // The null check builds the sheet once; later taps only show it again.
        if (actionSheetDialog == null) {
            actionSheetDialog = new ActionSheetDialog(this)
                    .builder()
                    .setCanceledOnTouchOutside(true)
                    .setCancelable(true);

            // Items are added in the order LOW, MEDIUM, HIGH; the which index is ignored and each
            // listener passes its own constant.
            actionSheetDialog.addSheetItem(new ActionSheetDialog.SheetItem("普通", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    switchSetting(MineValue.QualityParameter.LOW);
                }
            }));
            actionSheetDialog.addSheetItem(new ActionSheetDialog.SheetItem("高清", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    switchSetting(MineValue.QualityParameter.MEDIUM);
                }
            }));
            actionSheetDialog.addSheetItem(new ActionSheetDialog.SheetItem("超清", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    switchSetting(MineValue.QualityParameter.HIGH);
                }
            }));
        }
        actionSheetDialog.show();
    }

    /**
     * Updates the label of the flagged row and persists the value in one step, so the screen and
     * the stored setting match after every call. A value outside the three cases leaves the text
     * unchanged but is still saved.
     */
    private void switchSetting(MineValue.QualityParameter parameter) {
        TextView textView;
        if (isOnClickImage) {
            textView = mTvGeneralImage;
        } else {
            textView = mTvGeneralVideo;
        }

        switch (parameter) {
            case LOW:
                textView.setText("普通");
                break;
            case MEDIUM:
                textView.setText("高清");
                break;
            case HIGH:
                textView.setText("超清");
                break;
        }
        // The prefix picked here must match the one used for the same row in initControl, or the
        // saved value would not be found on the next open.
        String name = "";
        if (isOnClickImage) {
            name = "quality_parameter_image";
        } else {
            name = "quality_parameter_video";
        }
        String parameterName = Utils.getMD5Name(name + EweiDeskInfo.getUserId());
        EweiDeskInfo.getmSharedPrefs().setObject(parameterName, parameter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Each lifecycle override reports the event to the tracing instrumentation around the
        // superclass call and does nothing else.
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
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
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
