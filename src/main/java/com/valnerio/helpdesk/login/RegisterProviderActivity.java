/*
 * Registers a new provider account through AdminService using an enterprise name, contact person,
 * mobile number, password and SMS code. A stored user name is prefilled when it is a valid mobile
 * number. Codes are requested through VerificationCodeDialog, whose requestInfo(boolean) callback
 * starts a 60-second TimeCount that keeps the get-code label disabled, and editing the number
 * resets it. On success the number and password are saved to EweiDeskInfo and its shared
 * preferences, and RegisterSuccessActivity opens with the server's result.
 */
package com.valnerio.helpdesk.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.ProviderRegisterResult;
import com.valnerio.helpdesk.service.AdminService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.CopyRightUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.VerificationCodeDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class RegisterProviderActivity extends BaseActivity implements View.OnClickListener, VerificationCodeDialog.RequestListener {
    public NBSTraceUnit _nbs_trace;
    private EditText mEtProviderName;   //企业名称
    private EditText mEtUserName;       //注册名
    private EditText mEtRealname;   //企业联系人
    private EditText mEtCode;       //短信验证码
    private TextView mTvGetCode;    //获取验证码
    private EditText mEtPwd;        //注册密码
    private EditText mEtPwdAgain;   //确认密码
    private Button mBtnNext;        //下一步
    private TextView mTvLogin;          //登录
    private TextView mTvService;       //登录服务条款
    /**
     * The mobile number used as the login name; onCreate seeds it from EweiDeskInfo, each code
     * request and submission reassigns it from the field, and a successful registration saves it
     * back.
     */
    private String mUserName;
    /**
     * Kept in a field so the registration callback can store it after the request returns.
     */
    private String mPassWord;
    private TimeCount mTimeCount = new TimeCount(60000, 1000);

    private VerificationCodeDialog verificationCodeDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Read before initControl, which uses it to prefill the phone field.
        mUserName = EweiDeskInfo.getmUserName();
        // The activity is the listener, so the send outcome arrives in requestInfo(boolean).
        verificationCodeDialog = new VerificationCodeDialog(this, 0, this);
        initControl();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        mEtProviderName = (EditText) findViewById(R.id.et_reg_provider_name);
        mEtUserName = (EditText) findViewById(R.id.et_reg_username);
        mEtRealname = (EditText) findViewById(R.id.et_reg_provider_realname);
        mEtCode = (EditText) findViewById(R.id.et_reg_code);
        mTvGetCode = (TextView) findViewById(R.id.tv_reg_code);
        mEtPwd = (EditText) findViewById(R.id.et_reg_pwd);
        mEtPwdAgain = (EditText) findViewById(R.id.et_reg_pwd_again);
        mBtnNext = (Button) findViewById(R.id.btn_reg_next);
        mTvLogin = (TextView) findViewById(R.id.tv_reg_login);
        mTvService = (TextView) findViewById(R.id.tv_login_service);

        mTvGetCode.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        mTvLogin.setOnClickListener(this);
        mTvService.setOnClickListener(this);

        // Prefills only when the stored name passes the mobile-number check, leaving the field
        // empty otherwise.
        if (!TextUtils.isEmpty(mUserName) && Utils.isMobileNO(mUserName)) {
            mEtUserName.setText(mUserName);
        }
        mEtUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the number cancels the countdown and calls onFinish directly, so the
                // label is enabled and reset and a code can be requested for the new number at
                // once.
                if (mTimeCount != null) {
                    mTimeCount.cancel();
                    mTimeCount.onFinish();
                }
            }
        });

        CopyRightUtils.getInstance(this).showLogoInfo();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.tv_reg_code:
                // The trimmed number is stored before validation, so mUserName holds the rejected
                // text when a check fails.
                mUserName = mEtUserName.getText().toString().trim();
                if (TextUtils.isEmpty(mUserName)) {
                    showToast("请输入您的手机！");
                    // The early returns must close the click trace themselves, because the exit
                    // call after the switch is skipped.
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                if (!Utils.isMobileNO(mUserName)) {
                    showToast("请输入正确的手机号码！");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                verificationCodeDialog.setCodeMsgType(false);
                verificationCodeDialog.show(mUserName);

                break;
            case R.id.btn_reg_next:
                registerProvider();

                break;
            case R.id.tv_reg_login:
                // Finishing returns to whichever screen started registration.
                finish();

                break;
            case R.id.tv_login_service:
                Intent i = new Intent(this, TermsOfServiceActivity.class);
                startActivity(i);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Checks in order the enterprise name, contact, phone presence, phone format, password
     * presence, a minimum length of 6, the two passwords matching, and the code. The first failure
     * shows a toast and stops. For example, "12345" (5 characters) is rejected. Both passwords are
     * trimmed before comparison, so " abc123" and "abc123" match.
     */
    private void registerProvider() {
        String providerName = mEtProviderName.getText().toString().trim();
        if (TextUtils.isEmpty(providerName)) {
            showToast("请输入您的企业名称！");
            return;
        }

        String realName = mEtRealname.getText().toString().trim();
        if (TextUtils.isEmpty(realName)) {
            showToast("请输入您的企业联系人！");
            return;
        }

        mUserName = mEtUserName.getText().toString().trim();
        if (TextUtils.isEmpty(mUserName)) {
            showToast("请输入您的手机号！");
            return;
        }

        if (!Utils.isMobileNO(mUserName)) {
            showToast("请输入有效的手机号！");
            return;
        }

        mPassWord = mEtPwd.getText().toString().trim();
        String againPwd = mEtPwdAgain.getText().toString().trim();

        if (TextUtils.isEmpty(mPassWord)) {
            showToast("请输入密码！");
            return;
        } else if (mPassWord.length() < 6) {
            showToast("密码长度不能小于6位！");
            return;
        }

        if (!Utils.equals(mPassWord, againPwd)) {
            showToast("两次输入的密码不一致！");
            return;
        }

        String code = mEtCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码！");
            return;
        }
        showLoadingDialog("");
        // The loading dialog is hidden for any outcome; a null result or failure returns silently
        // and leaves the form as it is.
        AdminService.getInstance().registerProvider(providerName, mUserName, mPassWord, realName, code, new EweiCallBack.RequestListener<ProviderRegisterResult>() {
            @Override
            public void requestInfo(ProviderRegisterResult registerResult, boolean isSuccess, boolean isCache) {
                hideLoadingDialog();
                if (registerResult == null || !isSuccess) {
                    return;
                } else {
                    Intent i = new Intent(RegisterProviderActivity.this, RegisterSuccessActivity.class);
                    // Saves the number and the password under user_pwd before opening the success
                    // screen; this activity is not finished, so back returns to the filled form.
                    EweiDeskInfo.setmUserName(mUserName);
                    EweiDeskInfo.getmSharedPrefs().setParam("user_pwd", mPassWord);
                    i.putExtra("register_success", registerResult);
                    startActivity(i);
                }
            }
        });
    }

    @Override
    public void requestInfo(boolean success) {
        hideLoadingDialog();
        if (success) {
            mTvGetCode.setEnabled(false);
            mTimeCount.start();
        }

    }

    /**
     * This and the other lifecycle overrides only notify the tracing instrumentation and then
     * delegate to super.
     */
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

    @Override
    protected void onDestroy() {
        // Cancelling before super stops a running countdown from updating views after the activity
        // is destroyed.
        mTimeCount.cancel();
        super.onDestroy();
    }

    /**
     * 验证码倒计时类
     */
    private class TimeCount extends CountDownTimer {
        /**
         * Called once with 60,000 ms and a 1,000 ms step, so the label counts down for one minute.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Also called directly by the phone field's watcher to reset the label without waiting
            // for the timer.
            mTvGetCode.setEnabled(true);
            mTvGetCode.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Seconds are whole seconds left: 12,400 ms remaining shows "12s".
            mTvGetCode.setText(String.format("%1$ds", (millisUntilFinished / 1000)));
        }
    }
}
