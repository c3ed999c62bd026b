/*
 * Resets the account password for the provider passed in the "provider" extra. On creation it
 * stores that provider as the host, sets the widgets up, and asks the provider for its SMS
 * settings to choose the account hint. Asking for a code checks the account and opens a graphic
 * verification dialog in email or phone mode. A reported send disables the code button and starts
 * a 60-second countdown that re-enables it. Submitting checks the code, account format, password
 * length and confirmation, then posts a ResetPassword. On success the new credentials are saved
 * and the login screen opens; the countdown is cancelled in onDestroy.
 */
package com.valnerio.helpdesk.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.ProvideSmsInfo;
import com.valnerio.helpdesk.entity.ResetPassword;
import com.valnerio.helpdesk.service.AccountService;
import com.valnerio.helpdesk.service.ProviderService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.VerificationCodeDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 重置密码
 */
@NBSInstrumented
public class LoginResetPwdForEweiActivity extends BaseActivity implements View.OnClickListener, EweiCallBack.RequestListener, VerificationCodeDialog.RequestListener {

    public NBSTraceUnit _nbs_trace;
    private TextView mTvGetCode;
    private EditText mEtCode;
    private EditText mEtPwd;
    private EditText mEtPwdAgain;
    private EditText mEtUsername;
    private Button mBtnBegin;
    private TextView mTvBackLogin;
    /**
     * One countdown of 60000 ms ticking every 1000 ms, created with the activity and reused by
     * each code request; start() restarts it from 60 s.
     */
    private TimeCount mTimeCount = new TimeCount(60000, 1000);

    /**
     * Holds the account typed by the user; each code request or submit reloads it from the field,
     * trimmed, before use.
     */
    private String mUserName;
    /**
     * Provider host from the launching intent, applied again as the host after a reset succeeds.
     */
    private String mProvider;

    private VerificationCodeDialog verificationCodeDialog;// 图形验证码对话框

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_reset_pwd_for_ewei);
        // The stored user name prefills the account field in initControl, so it must be read
        // before initControl runs.
        mUserName = EweiDeskInfo.getmUserName();
        mProvider = getIntent().getStringExtra("provider");
        // The host is set before checkSmsInfo issues its provider request.
        EweiDeskInfo.setmHost(mProvider);
        // The dialog reports back through requestInfo(boolean) because this activity is passed as
        // its listener.
        verificationCodeDialog = new VerificationCodeDialog(this, 1, this);
        initControl();
        // initControl must have run first, because the callback writes the hint into mEtUsername.
        checkSmsInfo();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        mEtCode = (EditText) findViewById(R.id.et_reset_code);
        mTvGetCode = (TextView) findViewById(R.id.tv_reset_code);
        mTvGetCode.setOnClickListener(this);
        mEtPwd = (EditText) findViewById(R.id.et_reset_pwd);
        mEtPwdAgain = (EditText) findViewById(R.id.et_reset_pwd_again);
        mEtUsername = (EditText) findViewById(R.id.et_reset_username);
        mEtUsername.setText(mUserName);
        mBtnBegin = (Button) findViewById(R.id.btn_reset_begin);
        mBtnBegin.setOnClickListener(this);
        mTvBackLogin = (TextView) findViewById(R.id.tv_back_login);
        mTvBackLogin.setOnClickListener(this);
    }

    /**
     * 获取短信信息
     */
    private void checkSmsInfo() {
        showLoadingDialog(null);
        ProviderService.getInstance().getProviderSmsInfo(new EweiCallBack.RequestListener<ProvideSmsInfo>() {
            @Override
            public void requestInfo(ProvideSmsInfo data, boolean success, boolean isCache) {
                hideLoadingDialog();
                // A failed call and a successful call with null data both end in the failure
                // toast.
                if (success && data != null) {
                    // The phone option is offered only when SMS notification is on and credits
                    // remain; for example, availableSmsCount 0 leaves the hint as email only.
                    if (data.isOpenSmsNotify && data.availableSmsCount > 0) {
                        // 手机号 / 邮箱
                        mEtUsername.setHint("手机号 / 邮箱");
                    } else {
                        //只有  邮箱
                        mEtUsername.setHint("邮箱");
                    }
                } else {
                    showToast("获取服务商信息失败，请重试！");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every path out of onClick, early returns included, calls onClickEventExit so enter and
        // exit stay paired.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_back_login:
                // Goes back to the host selection screen and finishes this one rather than
                // returning through the back stack, since the Back key is blocked.
                startActivity(new Intent(this, LoginSelectEweiActivity.class));
                finish();
                break;
            case R.id.tv_reset_code:
                mUserName = mEtUsername.getText().toString().trim();
                // An empty or whitespace-only account stops the request before any dialog opens.
                if (TextUtils.isEmpty(mUserName)) {
                    showToast("请输入账号！");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                requestVerfCode();
                break;
            case R.id.btn_reset_begin:
                // The checks run in a fixed order: code, account present, account format, password
                // present, length, confirmation. Only the first failure is shown.
                String code = mEtCode.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码！");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                String pwd = mEtPwd.getText().toString();
                String pwdAgain = mEtPwdAgain.getText().toString();
                // 重置密码，检验账号
                mUserName = mEtUsername.getText().toString().trim();
                if (TextUtils.isEmpty(mUserName)) {
                    showToast("请输入账号！");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // The account must be a valid email or mobile number according to Utils; anything
                // else is rejected before the password is checked.
                if (!Utils.isEmail(mUserName) && !Utils.isMobileNO(mUserName)) {
                    showToast("请输入正确账号！");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    showToast("请输入密码！");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                // Lengths from 6 to 32 inclusive pass; for example, a 5-character or 33-character
                // password is rejected.
                if (pwd.length() < 6 || pwd.length() > 32) {
                    showToast("密码长度不能小于6位,大于32位！");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                if (!Utils.equals(pwd, pwdAgain)) {
                    showToast("两次输入密码不一致！");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                resetPassword(pwd, code);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 获取验证码回调
     */
    @Override
    public void requestInfo(Object data, boolean success, boolean isCache) {
        // Called as an EweiCallBack.RequestListener. On success it locks the code button and
        // starts the countdown, on failure it only shows a toast.
        hideLoadingDialog();
        if (success) {
            mTvGetCode.setEnabled(false);
            mTimeCount.start();
            showToast("验证码发送成功");
        } else {
            showToast(" 验证码发送失败");
        }
    }

    /**
     * 获取图形验证码回调
     */
    @Override
    public void requestInfo(boolean success) {
        // Graphic dialog result. A failure shows nothing here and leaves the code button enabled
        // so the user can try again.
        hideLoadingDialog();
        if (success) {
            mTvGetCode.setEnabled(false);
            mTimeCount.start();
            showToast("验证码发送成功");
        }
    }

    private void requestVerfCode() {
        // Any account that is not an email, including one that fails the mobile check, is sent in
        // phone mode.
        if (Utils.isEmail(mUserName)) {
            // 邮箱
            verificationCodeDialog.setCodeMsgType(true);
        } else {
            // 手机
            verificationCodeDialog.setCodeMsgType(false);
        }
        verificationCodeDialog.show(mUserName);
    }

    /**
     * 60秒倒计时
     */
    private class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left using integer division; for example, 45300 ms remaining
            // displays "45s".
            mTvGetCode.setText(String.format("%1$ds", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Re-enables the button and restores its label once the 60 s have run out.
            mTvGetCode.setEnabled(true);
            mTvGetCode.setText("获取验证码");
        }
    }

    /**
     * One request object is reused across submits; each call overwrites all three fields before
     * sending.
     */
    private ResetPassword resetPassword;

    private void resetPassword(final String pwd, String verificationCode) {
        if (resetPassword == null) {
            resetPassword = new ResetPassword();
        }
        resetPassword.username = mUserName;
        resetPassword.password = pwd;
        resetPassword.verifyCode = verificationCode;
        showLoadingDialog(null);
        AccountService.getInstance().resetPassword(resetPassword, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object data, boolean success, boolean isCache) {
                if (success) {
                    showToast("重置密码成功，正在重新登录！");
                    EweiDeskInfo.setmHost(mProvider);
                    EweiDeskInfo.setmUserName(mUserName);
                    // The new password is saved under "user_pwd" along with host and user name, so
                    // the login screen can use them.
                    EweiDeskInfo.getmSharedPrefs().setParam("user_pwd", pwd);
                    Intent intent = new Intent(LoginResetPwdForEweiActivity.this, LoginForEweiActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing login instance,
                    // and finish() closes this screen as well.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    // On failure only the loading dialog is hidden; no message is shown here and
                    // the entered values stay for a retry.
                    hideLoadingDialog();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // 屏蔽返回键
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The lifecycle overrides below report each stage to the NBS agent, then call the normal
        // superclass method.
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

    @Override
    protected void onDestroy() {
        // Cancelling stops a running countdown from updating mTvGetCode after the activity is
        // gone.
        mTimeCount.cancel();
        super.onDestroy();
    }

}
