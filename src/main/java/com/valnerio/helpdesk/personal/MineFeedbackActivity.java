/*
 * Collects a feedback message and sends it. The "提交" action in the title bar rejects empty text.
 * It then builds a Feedback with a fixed title, the logged-in user's email and mobile phone, and
 * the text followed by a device-information block. ConfigService sends it; the screen closes on
 * success and shows a failure toast otherwise. The user info is read once in onCreate, and the
 * submit handler depends on it.
 */
package com.valnerio.helpdesk.personal;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiSettingConfig;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.Feedback;
import com.valnerio.helpdesk.service.ConfigService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.Utils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class MineFeedbackActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;

    private EditText mEtContent;
    /**
     * Read once in onCreate. onClick dereferences nowUserInfo.user, so a logged-in user must exist
     * before feedback is submitted.
     */
    private Engineer nowUserInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_feedback);
        nowUserInfo = EweiDeskInfo.getUserInfo();
        initControl();
        NBSTraceEngine.exitMethod();
    }

    private void initControl()
    {
        initTitle("意见反馈", "finish");
        // Registers this activity as the listener, and onClick acts only on the tv_common_finish
        // view.
        setFinishClick("提交", this);
        mEtContent = (EditText) findViewById(R.id.et_feedback_content);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.tv_common_finish)
        {
            hideSoftKeyboard();
            String content = mEtContent.getText().toString();
            // Only a zero-length text is rejected; text made only of spaces still passes.
            if (TextUtils.isEmpty(content))
            {
                showToast("请输入反馈内容");
                // The tracing exit call must happen before this early return, so each enter stays
                // paired with an exit.
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            Feedback feedback = new Feedback();
            feedback.title = "Android App意见反馈";
            feedback.email = nowUserInfo.user.email;
            feedback.mobilePhone = nowUserInfo.user.mobilePhone;
            // Appends a blank line and then the device details, with the model taken from
            // Build.MODEL. The app version is Utils.getVersion joined directly to
            // EweiSettingConfig.getVersionName, with no separator between them.
            feedback.content = String.format("%1$s\r\n\r\n设备信息: \n手机品牌：%2$s \n手机型号：%3$s \nApp版本：%4$s \nAndroid版本：%5$s",
                    content, android.os.Build.MANUFACTURER, android.os.Build.MODEL,
                    Utils.getVersion(this) + EweiSettingConfig.getVersionName(), android.os.Build.VERSION.RELEASE);
            sendFeedback(feedback);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void sendFeedback(Feedback feedback)
    {
        // The loading dialog stays open until the callback arrives.
        showLoadingDialog(null);
        ConfigService.getInstance().sendFeedback(feedback, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object obj, boolean True, boolean isCache) {
                hideLoadingDialog();
                // On failure the screen stays open with the text intact, so the user can submit
                // again.
                if (True)
                {
                    // 发送成功，返回
                    showToast("意见反馈成功！");
                    finish();
                }else{
                    showToast("意见反馈失败！");
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        NBSAppInstrumentation.onPostCreateEvent(getClass().getName());
        super.onPostCreate(bundle);
    }

    @Override
    protected void onPostResume() {
        NBSAppInstrumentation.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    /**
     * onRestart wraps super between the tracing begin and end calls; the other overrides report
     * once, before super.
     */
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
