/*
 * Starts password recovery for an email or mobile-number account by finding which service
 * providers the account belongs to. A click on the reset button validates the entered name and
 * requests the provider list. A single provider leads to the reset-password screen, after an SMS
 * quota check for mobile numbers, while several providers hand the whole list to a chooser screen.
 * The user name is shared through EweiDeskInfo: it is read on create and written before the
 * lookup.
 */
package com.valnerio.helpdesk.login;

import android.content.Intent;
import android.os.Bundle;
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
import com.valnerio.helpdesk.entity.ProviderListResult;
import com.valnerio.helpdesk.service.AdminService;
import com.valnerio.helpdesk.service.ProviderService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class LoginForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    private Button mBtnReset;
    private TextView mTvBackLogin;
    private EditText mEtUserName;
    /**
     * Created on the first SMS shortage and reused for later ones.
     */
    private ComAlertDialog alertDialog;
    private String mUserName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forget_pwd);
        // Prefills the field with the name last stored in EweiDeskInfo, if there is one.
        mUserName = EweiDeskInfo.getmUserName();
        initControl();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        mBtnReset = (Button) findViewById(R.id.btn_reset_newpwd);
        mBtnReset.setOnClickListener(this);
        mTvBackLogin = (TextView) findViewById(R.id.tv_back_login);
        mTvBackLogin.setOnClickListener(this);
        mEtUserName = (EditText) findViewById(R.id.et_login_email);
        if (!TextUtils.isEmpty(mUserName)) {
            mEtUserName.setText(mUserName);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btn_reset_newpwd:
                String string = mEtUserName.getText().toString();
                if (TextUtils.isEmpty(string)) {
                    showToast("请输入账号");
                } else if (!Utils.isEmail(string) && !Utils.isMobileNO(string)) {
                    showToast("请输入正确账号");
                } else {
                    // requestProviderUrls reads and checks the field again itself, so it reaches
                    // the same verdict when called from here.
                    requestProviderUrls();//查询服务商集合
                }
                break;
            case R.id.tv_back_login:
                // Goes to LoginActivity and closes this screen.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 加载服务商集合
     */
    private void requestProviderUrls() {

        mUserName = mEtUserName.getText().toString();
        if (TextUtils.isEmpty(mUserName)) {
            showToast("请输入账号");
            return;
        }
        if (!Utils.isEmail(mUserName) && !Utils.isMobileNO(mUserName)) {
            showToast("请输入正确账号");
            return;
        }
        // The validated name is stored before the lookup, whether or not the lookup succeeds.
        EweiDeskInfo.setmUserName(mUserName);
        showLoadingDialog("获取服务商地址...");
        AdminService.getInstance().getProviderUrls(mUserName, new EweiCallBack.RequestListener<ProviderListResult>() {
            @Override
            public void requestInfo(ProviderListResult urlsResult, boolean success, boolean isShowDialog) {
                hideLoadingDialog();
                // Success is checked first, so a failed request reports the failure message even
                // when its result is also null. The empty-result message is used only for a
                // successful call with no providers.
                if (!success) {
                    showToast("获取失败，请重新获取");
                    return;
                }
                if (urlsResult == null || urlsResult.providers == null || urlsResult.providers.size() <= 0) {
                    showToast("未找当前账号服务商");
                    return;
                }

                Intent intent = new Intent();
                // With exactly one provider, a name that passes isMobileNO must first pass the SMS
                // check, while an email goes straight to the reset page with that provider's
                // domain.
                if (urlsResult.providers.size() == 1) {
                    if (Utils.isMobileNO(mUserName)) {
                        checkSmsInfo(urlsResult.providers.get(0).domain);
                    } else {
                        startToLoginResetPwd(urlsResult.providers.get(0).domain);
                    }

                } else {
                    // With two or more providers, the whole result is passed under "providerList",
                    // which requires ProviderListResult to be storable as an Intent extra, and
                    // this screen closes.
                    intent.setClass(LoginForgetPwdActivity.this, LoginForgetPwdMoreActivity.class);
                    intent.putExtra("providerList", urlsResult);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private void checkSmsInfo(final String domain) {
        // The domain becomes the current host before the SMS query, and the same domain is later
        // passed to the reset page.
        EweiDeskInfo.setmHost(domain);
        showLoadingDialog(null);
        ProviderService.getInstance().getProviderSmsInfo(new EweiCallBack.RequestListener<ProvideSmsInfo>() {
            @Override
            public void requestInfo(ProvideSmsInfo provideSmsInfo, boolean success, boolean isShowDialog) {
                hideLoadingDialog();
                if (!success || provideSmsInfo == null) {
                    showToast("获取服务商信息失败，请重试！");
                    return;
                }
                // Both conditions must hold. For example, notifications on with 5 messages left
                // proceeds, while notifications off, or a count of 0, shows the shortage dialog.
                if (!provideSmsInfo.isOpenSmsNotify || provideSmsInfo.availableSmsCount <= 0) {
                    showSmsFailure();
                    return;
                }

                startToLoginResetPwd(domain);
            }
        });
    }

    private void showSmsFailure() {
        if (alertDialog == null) {
            alertDialog = new ComAlertDialog(this).setTitleName("您的企业剩余短信不足，请联系管理员").setConfirmClickDismiss().hideCancelText();
        }
        alertDialog.show();
    }

    private void startToLoginResetPwd(String providerHost) {
        Intent intent = new Intent();
        intent.setClass(this, LoginResetPwdActivity.class);
        intent.putExtra("provider", providerHost);
        // Unlike the other exits, this one does not call finish, so this screen stays underneath
        // the reset page.
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed so it cannot close this screen; other keys return false.
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return false;
        }
    }

    /**
     * These lifecycle overrides only report events to the instrumentation agent around the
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
