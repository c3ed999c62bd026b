/*
 * Lets the user bind or change an email address or mobile number by requesting a verification code
 * and then submitting it. initData reads the is_email, is_change and info extras and picks one of
 * four sets of title, hint and notice text. The get-code button checks the account and opens
 * VerificationCodeDialog, whose callback requestInfo(boolean) starts a 60-second countdown that
 * disables the button. The submit button sends the account and code to AccountService. On success,
 * the account is put back into the launching intent under mine_account_info, returned with
 * RESULT_OK, and the screen closes. isEmail is set once in initData and chooses both the check
 * call and the dialog's message type.
 */
package com.valnerio.helpdesk.personal;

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
import com.valnerio.helpdesk.base.BaseActivity;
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
 * 功能：邮箱， 手机绑定界面
 */
@NBSInstrumented
public class MineAccountBindingActivity extends BaseActivity implements View.OnClickListener, VerificationCodeDialog.RequestListener {
    /**
     * Trace unit used by the performance instrumentation; no code in this class reads it.
     */
    public NBSTraceUnit _nbs_trace;
    private TextView mTvBingdingTitle, mTvNowUsername;
    private EditText mEtBingdingAccount, mEtBingCode;
    private Button mBtMineBing;
    private Button mBtnBingdingCode;
    private TextView mTvBingdingInfo;
    /**
     * Built in onCreate with this activity as its listener, so the result of a code request
     * arrives in requestInfo(boolean).
     */
    private VerificationCodeDialog verificationCodeDialog;
    /**
     * Runs for 60000 ms in 1000 ms steps. It is built at field initialization, so it exists before
     * the text watcher or the dialog callback can touch it.
     */
    private TimeCount mTimeCount = new TimeCount(60000, 1000);
    //判断是否email
    private boolean isEmail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_account_bingding);
        // The dialog must exist before initControl attaches click handlers that call show on it.
        verificationCodeDialog = new VerificationCodeDialog(this, 2, this);
        initControl();
        initData();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        initTitle("账号绑定");

        mTvBingdingTitle = (TextView) findViewById(R.id.et_mine_bingding_title);
        mEtBingdingAccount = (EditText) findViewById(R.id.et_mine_bingding_account);
        mEtBingCode = (EditText) findViewById(R.id.et_mine_bing_code);
        mTvBingdingInfo = (TextView) findViewById(R.id.tv_mine_bing_info);
        mTvNowUsername = (TextView) findViewById(R.id.tv_mine_bing_now_username);
        mBtMineBing = (Button) findViewById(R.id.btn_mine_bing);
        mBtnBingdingCode = (Button) findViewById(R.id.btn_mine_bing_code);

        mBtMineBing.setOnClickListener(this);
        mTvBingdingInfo.setOnClickListener(this);
        mBtnBingdingCode.setOnClickListener(this);

        mEtBingdingAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the account cancels the countdown and calls onFinish directly, which
                // re-enables the code button and restores its label so a code can be requested for
                // the new value. The null check covers the field being cleared in onDestroy.
                if (mTimeCount != null) {
                    mTimeCount.cancel();
                    mTimeCount.onFinish();
                }
            }
        });
    }

    private void initData() {
        // Missing extras default to phone mode with binding rather than changing.
        isEmail = getIntent().getBooleanExtra("mine_account_is_email", false);
        String number = getIntent().getStringExtra("mine_account_info");
        boolean isChange = getIntent().getBooleanExtra("mine_account_is_change", false);

        if (isEmail) {
            mTvBingdingTitle.setText("邮箱");
            mEtBingdingAccount.setHint("请输入邮箱地址");
        } else {
            mTvBingdingTitle.setText("手机号");
            mEtBingdingAccount.setHint("请输入手机号");
        }

        // In bind mode the input is pre-filled with the passed value; in change mode it starts
        // empty and the current value goes into mTvNowUsername.
        if(!isChange) {
            mEtBingdingAccount.setText(number);
        }

        // Each of the four cases sets the inherited title view, the current-value line and the
        // notice. For example, email with isChange false gives the title "绑定邮箱" and hides the
        // current-value line.
        if (isEmail && isChange) {
            mTvTitle.setText("更换邮箱");
            mTvNowUsername.setText("当前邮箱地址：" + number);
            mTvBingdingInfo.setText("更换邮箱后，下次登录即可使用新邮箱地址");
        } else if (isEmail && !isChange) {
            mTvTitle.setText("绑定邮箱");
            mTvNowUsername.setVisibility(View.GONE);
            mTvBingdingInfo.setText("绑定邮箱后，下次登录即可使用新邮箱地址");
        } else if (!isEmail && isChange) {
            mTvTitle.setText("更换手机");
            mTvNowUsername.setText("当前手机号：" + number);
            mTvBingdingInfo.setText("更换手机后，下次登录即可使用新手机号");
        } else {
            mTvTitle.setText("绑定手机");
            mTvNowUsername.setVisibility(View.GONE);
            mTvBingdingInfo.setText("绑定手机后，下次登录即可使用新手机号");
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        String username;
        String code;
        switch (v.getId()) {
            case R.id.btn_mine_bing:
                username = mEtBingdingAccount.getText().toString();
                code = mEtBingCode.getText().toString();
                // Only the code is checked for emptiness here; the account is submitted exactly as
                // typed.
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码！");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (isEmail) {
                    checkVerifyCodeEmail(username, code);
                } else {
                    checkVerifyCodePhone(username, code);
                }
                break;
            case R.id.btn_mine_bing_code:
                username = mEtBingdingAccount.getText().toString();
                // Checks run in order: empty, then email format in email mode only, then mobile
                // format in phone mode only. An entry that fails the test for its mode, such as
                // "abc", shows the error toast.
                if (TextUtils.isEmpty(username)) {
                    showToast("账号不能为空！");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                } else if (isEmail && Utils.isEmail(username)) {
                    // true sets the dialog's message type for email, and false sets it for mobile.
                    verificationCodeDialog.setCodeMsgType(true);
                    verificationCodeDialog.show(username);
                } else if (!isEmail && Utils.isMobileNO(username)) {
                    verificationCodeDialog.setCodeMsgType(false);
                    verificationCodeDialog.show(username);
                } else {
                    showToast("请输入正确的账号！");
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 功能：邮箱验证
     */
    private void checkVerifyCodeEmail(final String emailStr, String codeStr) {
        // The loading dialog is shown before the request, and the callback hides it first whatever
        // the outcome.
        showLoadingDialog(null);
        AccountService.getInstance().checkBindingEmail(emailStr, codeStr, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object object, boolean isSuccess, boolean online) {
                hideLoadingDialog();
                if (isSuccess) {
                    showToast("验证成功！");
                    // The verified address is returned under the same key that MineAccountActivity
                    // reads; emailStr is final so the anonymous callback can capture it.
                    getIntent().putExtra("mine_account_info", emailStr);
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else {
                    // On failure the screen stays open with both fields kept, so the user can
                    // retry.
                    showToast("验证失败！");
                }
            }
        });
    }

    /**
     * 功能：手机验证
     */
    private void checkVerifyCodePhone(final String mobileStr, final String codeStr) {
        // Same flow as the email check, but through checkBindingPhone.
        showLoadingDialog(null);
        AccountService.getInstance().checkBindingPhone(mobileStr, codeStr, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object object, boolean isSuccess, boolean online) {
                hideLoadingDialog();
                if (isSuccess) {
                    showToast("验证成功！");
                    getIntent().putExtra("mine_account_info", mobileStr);
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else {
                    showToast("验证失败！");
                }
            }
        });
    }

    /**
     * 功能：验证码申请
     */
    @Override
    public void requestInfo(boolean isSuccess) {
        // Success starts the countdown and disables the code button until onFinish re-enables it;
        // failure leaves the button usable.
        hideLoadingDialog();
        if (isSuccess) {
            mTimeCount.start();
            mBtnBingdingCode.setEnabled(false);
        }
    }

    /**
     * 功能：验证码倒计时
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds by integer division, so 45300 ms left is shown as "45s".
            mBtnBingdingCode.setText(String.format("%1$ds", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Also called directly by the text watcher and onDestroy, not only when the countdown
            // runs out.
            mBtnBingdingCode.setEnabled(true);
            mBtnBingdingCode.setText("获取验证码");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is set to null after this call, which is why the text watcher checks
        // mTimeCount for null before using it.
        if (mTimeCount != null) {
            mTimeCount.cancel();
            mTimeCount.onFinish();
            mTimeCount = null;
        }
    }

    /**
     * The lifecycle overrides below only report each stage to the instrumentation around the usual
     * super call.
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
}
