/*
 * Shows the outcome of a successful provider registration and hands the new account over to login.
 * onCreate binds the views, then initData reads the ProviderRegisterResult passed under
 * "register_success" and the user name held by EweiDeskInfo. It fills in the company, user name
 * and address fields. Pressing the begin button stores the registration URL as the host, flags the
 * next login as a first login, and calls finishAllToLoginActivity on the application.
 */
package com.valnerio.helpdesk.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.ProviderRegisterResult;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 注册成功界面
 */
@NBSInstrumented
public class RegisterSuccessActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    private TextView mTvCompany;
    private TextView mTvUsername;
    private TextView mTvUrl;
    private Button mBtnConfirm;

    private String mUserName;
    /**
     * Set in initData and read again in onClick; neither place checks it for null, so the
     * launching intent must carry the "register_success" extra.
     */
    private ProviderRegisterResult registerResult;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);

        // initControl must come first because initData writes into the TextViews it looks up.
        initControl();
        initData();
        NBSTraceEngine.exitMethod();
    }

    /**
     * 初始化控件
     */
    private void initControl() {
        mTvCompany = (TextView) findViewById(R.id.tv_reg_company);
        mTvUsername = (TextView) findViewById(R.id.tv_reg_username);
        mTvUrl = (TextView) findViewById(R.id.tv_reg_url);
        mBtnConfirm = (Button) findViewById(R.id.btn_reg_begin);

        mBtnConfirm.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The user name comes from shared application state, not from the intent.
        mUserName = EweiDeskInfo.getmUserName();
        registerResult = (ProviderRegisterResult) getIntent().getSerializableExtra("register_success");

        // Both registerResult and its providerRegisterInfo are dereferenced without checks.
        mTvCompany.setText(registerResult.providerRegisterInfo.providerName);
        if (!TextUtils.isEmpty(registerResult.url)) {
            mTvUrl.setText(registerResult.url.replace("http://", "").replace("https://", ""));
        }

        mTvUsername.setText(mUserName);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btn_reg_begin:

                // Stores the full url, scheme included, unlike the shortened text shown on screen.
                EweiDeskInfo.setmHost(registerResult.url);
                EweiDeskInfo.setIsFirstLogin(true);

                // Host and first-login flag are written before this call, so both are stored
                // before control leaves this screen.
                EweiDeskInfo.getDeskApplication().finishAllToLoginActivity();

                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Each lifecycle override reports its event to the networkbench agent and delegates to the
     * superclass.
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
