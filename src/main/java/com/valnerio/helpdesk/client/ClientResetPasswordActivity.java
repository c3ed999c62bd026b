/*
 * Lets an engineer set a new password for one customer, whose User comes in the "userInfo" intent
 * extra. onCreate must receive that user before initControl wires the views, or the screen closes
 * at once. The two toggles only record whether the new password should also go out by email or
 * phone. Tapping the title-bar button runs resetClientPwd, which checks the text and then sends
 * it, the customer id and both flags to ClientService. The activity closes only after the service
 * reports success.
 */
package com.valnerio.helpdesk.client;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.service.ClientService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.PasteEditText;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 重置客户密码
 */
@NBSInstrumented
public class ClientResetPasswordActivity extends BaseActivity {

    /**
     * 日志标签
     */
    private static final String TAG = "ClientResetPasswordActivity";

    /**
     * Trace unit belonging to the tracing instrumentation; nothing in this class reads it.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * Read and trimmed only at submit time, so the field's text at the moment of the tap is what
     * gets validated.
     */
    private PasteEditText mPetPsdInfo;
    private ToggleButton mTbEmail;
    private ToggleButton mTbPhone;

    /**
     * Hold the last state reported by the toggle listeners; both start false and change only when
     * a toggle fires its change listener.
     */
    private boolean isSendEmail;
    private boolean isSendPhone;

    // 客户信息实体
    private User mUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_reset_password);
        //接收用户基本信息
        mUser = (User) getIntent().getSerializableExtra("userInfo");
        // Without a user there is no id to reset, so the activity finishes before initControl;
        // from here on mUser is non-null.
        if (mUser == null) {
            finish();
            // Closes the trace on this early return too, so every startTracing has a matching
            // exitMethod.
            NBSTraceEngine.exitMethod();
            return;
        }
        initControl();
        NBSTraceEngine.exitMethod();
    }

    /**
     * 初始化控件
     */
    private void initControl() {
        initTitle("重置密码", "finish");
        // The title button is the only trigger for submission, and every tap re-runs the full
        // validation.
        setFinishClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                resetClientPwd();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        mPetPsdInfo = (PasteEditText) findViewById(R.id.et_client_password_info);
        mTbEmail = (ToggleButton) findViewById(R.id.tb_client_password_email);
        mTbPhone = (ToggleButton) findViewById(R.id.tb_client_password_phone);

        // The listeners copy each toggle's state into a boolean, so resetClientPwd reads fields
        // rather than the buttons.
        mTbEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSendEmail = isChecked;
            }
        });
        mTbPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSendPhone = isChecked;
            }
        });
    }

    /**
     * 重置客户密码
     */
    private void resetClientPwd() {
        // Trimming makes a whitespace-only entry count as empty, and the length limits apply to
        // the trimmed text.
        String pwd = mPetPsdInfo.getText().toString().trim();

        if (TextUtils.isEmpty(pwd)) {
            showToast("密码不能为空!");
            return;
        } else if ((pwd.length() > 16 || pwd.length() < 6)) {
            showToast("密码长度在6至16位之间!");
            return;
        }
        // The character check runs only after the length check passes, so the user sees one
        // message at a time.
        if (!Utils.isPassWord(pwd)) {
            showToast("密码不能含非法字符!");
            return;
        }
        // The dialog shown here is hidden in the callback on both success and failure.
        showLoadingDialog(null);
        ClientService.getInstance().resetClientPwd(pwd, mUser.id, isSendEmail, isSendPhone, new EweiCallBack.RequestListener<Object>() {
            @Override
            public void requestInfo(Object o, boolean success, boolean isCache) {
                hideLoadingDialog();
                if (success) {
                    showToast("重置密码成功!");
                    // Finishes only on success; after a failure the screen stays open with the
                    // input kept, so the user can tap again.
                    finish();
                } else {
                    showToast("重置密码失败!");
                }
            }
        });
    }

    /**
     * Each lifecycle override reports the event to the instrumentation and then delegates to
     * super.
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
