/*
 * Resets the password for the user name stored in EweiDeskInfo, against the provider domain passed
 * in the "provider" extra. The code is requested through VerificationCodeDialog, which calls back
 * through requestInfo(boolean). A successful send disables the get-code text and starts a
 * 60-second TimeCount, which shows the remaining seconds and re-enables the text when it ends. The
 * reset button validates the code, the password length and the repeat match on the device, then
 * calls AccountService.resetPassword. On success it stores the new password in shared preferences
 * and returns to LoginActivity with CLEAR_TOP.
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
import com.valnerio.helpdesk.entity.ResetPassword;
import com.valnerio.helpdesk.service.AccountService;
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
 * @Description :通过验证码重置登录密码
 */
@NBSInstrumented
public class LoginResetPwdActivity extends BaseActivity implements View.OnClickListener, EweiCallBack.RequestListener, VerificationCodeDialog.RequestListener {

    public NBSTraceUnit _nbs_trace;
    private EditText mEtCode, mEtPwd, mEtPwdAgain;
    private TextView mTvGetCode, mTvUsername, mTvBackLogin;
    private Button mBtnBegin;
    private String mUserName, mProvider;
    /**
     * 60000 ms total with 1000 ms ticks gives a 60-second cooldown before another code can be
     * requested.
     */
    private TimeCount mTimeCount = new TimeCount(60000, 1000);
    /**
     * Created on the first reset attempt and refilled on each later one.
     */
    private ResetPassword resetPassword;
    private VerificationCodeDialog verificationCodeDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_reset_pwd);
        // Read once when the screen is created; the same name is used for both the code request
        // and the reset.
        mUserName = EweiDeskInfo.getmUserName();
        mProvider = getIntent().getStringExtra("provider");
        // Sets the global host to the passed domain before any request starts from this screen.
        EweiDeskInfo.setmHost(mProvider);
        // The dialog reports back through this activity's requestInfo(boolean).
        verificationCodeDialog = new VerificationCodeDialog(this, 1, this);
        initControl();
        NBSTraceEngine.exitMethod();
    }


    private void initControl() {
        mEtCode = (EditText) findViewById(R.id.et_reset_code);
        mTvGetCode = (TextView) findViewById(R.id.tv_reset_code);
        mTvGetCode.setOnClickListener(this);
        mEtPwd = (EditText) findViewById(R.id.et_reset_pwd);
        mEtPwdAgain = (EditText) findViewById(R.id.et_reset_pwd_again);
        mTvUsername = (TextView) findViewById(R.id.et_reset_username);
        mTvUsername.setText(mUserName);
        mBtnBegin = (Button) findViewById(R.id.btn_reset_begin);
        mBtnBegin.setOnClickListener(this);
        mTvBackLogin = (TextView) findViewById(R.id.tv_back_login);
        mTvBackLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_reset_code:
                requestVerfCode();
                break;
            case R.id.btn_reset_begin:
                String code = mEtCode.getText().toString();
                // Checks run in order: code, empty password, length, then match. The first failure
                // shows a toast and returns, calling the exit hook first so each enter stays
                // paired with an exit.
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码！");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                String pwd = mEtPwd.getText().toString();
                String pwdAgain = mEtPwdAgain.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    showToast("请输入密码！");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                //限制密码的长度为6-32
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
            case R.id.tv_back_login:
                startActivity(new Intent(LoginResetPwdActivity.this, LoginActivity.class));
                finish();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void requestInfo(Object result, boolean success, boolean isNetRequest) {
        hideLoadingDialog();
        if (success) {
            mTvGetCode.setEnabled(false);
            mTimeCount.start();
            showToast("验证码发送成功");
        } else {
            showToast(" 验证码发送失败");
        }
    }

    @Override
    public void requestInfo(boolean success) {
        hideLoadingDialog();
        if (success) {
            mTvGetCode.setEnabled(false);
            mTimeCount.start();
            showToast("验证码发送成功");
        }
    }

    private void requestVerfCode() {
        // Email user names get the email message type; every other name is treated as the
        // non-email type.
        if (Utils.isEmail(mUserName)) {
            verificationCodeDialog.setCodeMsgType(true);
        } else {
            verificationCodeDialog.setCodeMsgType(false);
        }
        verificationCodeDialog.show(mUserName);
    }

    private void resetPassword(final String pwd, String verifyCode) {
        if (resetPassword == null) {
            resetPassword = new ResetPassword();
        }
        resetPassword.username = mUserName;
        resetPassword.password = pwd;
        resetPassword.verifyCode = verifyCode;
        showLoadingDialog(null);
        AccountService.getInstance().resetPassword(resetPassword, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object result, boolean success, boolean isNetRequest) {
                // On success the loading dialog is not hidden, because the activity finishes right
                // after starting login.
                if (success) {
                    showToast("重置密码成功，正在重新登录！");
                    EweiDeskInfo.setmHost(mProvider);
                    EweiDeskInfo.setmUserName(mUserName);
                    // Saves the new password under "user_pwd" next to the host and user name set
                    // just above.
                    EweiDeskInfo.getmSharedPrefs().setParam("user_pwd", pwd);
                    Intent intent = new Intent(LoginResetPwdActivity.this, LoginActivity.class);
                    // CLEAR_TOP brings back an existing LoginActivity and removes the screens
                    // above it in the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    // A failed reset only clears the loading dialog and shows no error text here,
                    // so the user can retry.
                    hideLoadingDialog();
                }
            }
        });
    }

    //屏蔽返回键退出应用
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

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

    @Override
    protected void onDestroy() {
        // Cancelling stops any running countdown so its ticks stop touching this screen's views
        // after it is destroyed.
        mTimeCount.cancel();
        super.onDestroy();
    }

    /* 定义一个倒计时的内部类 */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the label and makes the get-code text clickable again once the 60 seconds
            // end.
            mTvGetCode.setEnabled(true);
            mTvGetCode.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Shows whole seconds rounded down; for example, 45300 ms left becomes "45s".
            mTvGetCode.setText(String.format("%1$ds", millisUntilFinished / 1000));
        }
    }
}
