/*
 * Signs an agent into the helpdesk with an email or mobile number and a password, then opens the
 * main screen. onCreate builds the views, and setData fills them from the stored user name and
 * saved password; when a host, name and password are all present, it logs in at once. The login is
 * a chain of callbacks: a login code is fetched and traded for a token, the engineer's IDs and
 * token are stored, and a non-empty permission list must come back before MainActivity starts and
 * this screen finishes. Two links lead to provider selection and to password reset.
 */
package com.valnerio.helpdesk.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.application.EweiSettingConfig;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.LoginCode;
import com.valnerio.helpdesk.entity.LoginInfo;
import com.valnerio.helpdesk.entity.Permission;
import com.valnerio.helpdesk.entity.ProviderInfo;
import com.valnerio.helpdesk.service.AccountService;
import com.valnerio.helpdesk.service.ConfigService;
import com.valnerio.helpdesk.service.ProviderService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.PermissionUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class LoginForEweiActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Trace handle declared for the instrumentation agent; nothing in this class reads it.
     */
    public NBSTraceUnit _nbs_trace;
    private TextView mTvLoginForEwei;
    private EditText mEtUserName;
    private EditText mEtPwd;
    private TextView mTvForgetPwd;
    private Button mBtnLoginNext;
    /**
     * Credentials for the login chain. They are set from storage in setData or from the fields on
     * each login click, and read by doLogin, requestLoginCode and requestToken.
     */
    private String mUserName;
    private String mUserPwd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_for_ewei);
        // initView must run before setData, because setData's setText calls fire the watcher added
        // in initView, and that watcher enables the login button when a stored name is filled in.
        initView();
        setData();
        NBSTraceEngine.exitMethod();
    }

    private void initView() {

        mTvLoginForEwei = (TextView) findViewById(R.id.tv_login_for_ewei);
        mTvLoginForEwei.setOnClickListener(this);
        mEtUserName = (EditText) findViewById(R.id.et_login_username);
        mEtPwd = (EditText) findViewById(R.id.et_login_pwd);

        mBtnLoginNext = (Button) findViewById(R.id.btn_login_next);
        mBtnLoginNext.setOnClickListener(this);
        // Enables the button only if the name field already holds text when the views are bound;
        // later changes are tracked by the watcher below.
        if (!TextUtils.isEmpty(mEtUserName.getText().toString())) {
            mBtnLoginNext.setEnabled(true);
        }

        mTvForgetPwd = (TextView) findViewById(R.id.tv_login_forget_pwd);
        mTvForgetPwd.setOnClickListener(this);

        mEtUserName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the button enabled exactly while the name field is non-empty. The password
                // field has no watcher, so an empty password is caught only on click.
                if (TextUtils.isEmpty(s.toString())) { // 如果输入框为空，登录按钮不可用。
                    mBtnLoginNext.setEnabled(false);
                } else {
                    mBtnLoginNext.setEnabled(true);
                }
            }
        });

    }

    private void setData() {
        mUserName = EweiDeskInfo.getmUserName();
        if (!TextUtils.isEmpty(mUserName)) {
            mEtUserName.setText(mUserName);
            EweiDeskInfo.setmUserName(mUserName);
        }

        // Reads the password that requestToken saves after a successful login. The empty-string
        // default leaves the field blank on a first launch.
        mUserPwd = (String) EweiDeskInfo.getmSharedPrefs().getParam("user_pwd", "");
        if (!TextUtils.isEmpty(mUserPwd)) {
            mEtPwd.setText(mUserPwd);
        }

        // Auto-login needs all three values. For example, a stored host and name but no saved
        // password fall through to the permission check, and the screen waits for the user.
        if (!TextUtils.isEmpty(EweiDeskInfo.getmHost()) && !TextUtils.isEmpty(mUserName) && !TextUtils.isEmpty(mUserPwd)) {
            doLogin();
        } else {
            //申请写入权限
            PermissionUtils.checkBaseWritePermission(this);
        }

    }

    /**
     * 登录
     */
    private void doLogin() {
        // With an empty name or password, nothing happens: no dialog is shown and no request is
        // made.
        if (TextUtils.isEmpty(mUserName) || TextUtils.isEmpty(mUserPwd)) {
            return;
        }
        // This dialog stays up until a missing login code or the token reply hides it.
        showLoadingDialog("正在加载...");
        requestLoginCode();
    }

    /**
     * 获取登录码
     */
    private void requestLoginCode() {
        AccountService.getInstance().requestLoginCode(mUserName, mUserPwd, new EweiCallBack.RequestListener<LoginCode>() {
            @Override
            public void requestInfo(LoginCode loginCodeJson, boolean success, boolean isShowDialog) {
                // A null reply or a blank code ends the chain quietly: the dialog is hidden and no
                // message is shown.
                if (loginCodeJson == null || TextUtils.isEmpty(loginCodeJson.code)) {
                    hideLoadingDialog();
                    return;
                }
                // Passes the code on without hiding the dialog, so one loading dialog spans both
                // requests.
                requestToken(loginCodeJson.code);
            }
        });
    }


    private void getUserPermissions(String engineerId) {

        // Shows a fresh dialog because requestToken hid the previous one before calling here.
        showLoadingDialog("获取账户权限");
        ConfigService.getInstance().getUserPermissions(false, engineerId, new EweiCallBack.RequestListener<Permission>() {
            @Override
            public void requestInfo(Permission permission, boolean success, boolean isShowDialog) {

                hideLoadingDialog();
                // Only a non-null, non-empty permission list is stored and leads to MainActivity.
                // Anything else hides the dialog and leaves the user on this screen with no
                // message.
                if (permission != null && permission.permission != null && !permission.permission.isEmpty()) {
                    EweiPermission.setPermission(permission);
                    startActivity(new Intent(LoginForEweiActivity.this, MainActivity.class));
                    finish();
                }
            }
        });

    }

    /**
     * 获取Token
     *
     * @param code
     */
    private void requestToken(String code) {
        AccountService.getInstance().requestToken(code, new EweiCallBack.RequestListener<LoginInfo>() {
            @Override
            public void requestInfo(LoginInfo loginInfo, boolean success, boolean isShowDialog) {
                hideLoadingDialog();
                if (loginInfo != null) {
                    // An account with no engineer id, or one whose id prints as empty, is refused
                    // with a toast, and nothing is stored in that case.
                    if (loginInfo.engineer_id == null || TextUtils.isEmpty(loginInfo.engineer_id.toString())) {
                        showToast("您使用的是客户帐号，本APP仅提供给客服使用！");
                        return;
                    }
                    EweiDeskInfo.setEngineerID(loginInfo.engineer_id.toString());
                    EweiDeskInfo.setUserId(loginInfo.user_id.toString());
                    EweiDeskInfo.setmToken(loginInfo.token);
                    // Saving the password only after the token is accepted is what lets setData
                    // log in automatically on a later launch.
                    EweiDeskInfo.getmSharedPrefs().setParam("user_pwd", mUserPwd);
                    //获取配置
                    ConfigService.getInstance().requestOEMConfig();
                    // Config, provider info and permissions are requested one after another
                    // without waiting on each other. Only the permission reply decides navigation.
                    requestProviderInfo();// 获取提供商信息
                    getUserPermissions(loginInfo.engineer_id.toString());
                } else {
                    showToast("登录失败，请重新登录！");
                }
            }

        });
    }

    /**
     * 请求服务商信息并保存
     */

    private void requestProviderInfo() {
        ProviderService.getInstance().getProviderInfo(new EweiCallBack.RequestListener<ProviderInfo>() {
            @Override
            public void requestInfo(ProviderInfo providerInfo, boolean success, boolean isShowDialog) {
                // A null reply is ignored; a non-null one is handed to EweiDeskInfo.setProvider.
                if (providerInfo != null) {
                    EweiDeskInfo.setProvider(providerInfo);//服务商配置文件保存
                    EweiSettingConfig.isDebug();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            // Switches to the provider-selection screen and closes this one.
            case R.id.tv_login_for_ewei:
                Intent mIntent = new Intent(this, LoginSelectEweiActivity.class);
                startActivity(mIntent);
                finish();
                break;
            case R.id.btn_login_next:
                // Reads both fields fresh on every click, overwriting any values that setData
                // loaded.
                mUserName = mEtUserName.getText().toString();
                mUserPwd = mEtPwd.getText().toString();
                if (TextUtils.isEmpty(mUserName)) {
                    showToast("请输入账号");
                } else if (TextUtils.isEmpty(mUserPwd)) {
                    showToast("请输入密码");
                } else if (!Utils.isEmail(mUserName) && !Utils.isMobileNO(mUserName)) {
                    showToast("请输入正确账号");
                } else {
                    // Stores the name before the permission check, so it is kept even when that
                    // check returns false and login does not start.
                    EweiDeskInfo.setmUserName(mUserName);
                    //权限检测
                    if (PermissionUtils.checkBaseWritePermission(this)) {
                        // Login starts only when the write-permission check returns true; doLogin
                        // then calls showLoadingDialog again with its own text.
                        showLoadingDialog(null);
                        doLogin();
                    }
                }
                break;
            case R.id.tv_login_forget_pwd:
                // The name is trimmed here but not on the login path. The stored name is cleared
                // and then set to this value, and the current host goes to the reset screen as the
                // "provider" extra.
                mUserName = mEtUserName.getText().toString().trim();
                EweiDeskInfo.clearUserName();
                EweiDeskInfo.setmUserName(mUserName);
                Intent intent = new Intent();
                intent.setClass(this, LoginResetPwdForEweiActivity.class);
                intent.putExtra("provider", EweiDeskInfo.getmHost());
                startActivity(intent);
                finish();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Consumes the back key so it cannot leave this screen; every other key returns false
            // without reaching the superclass.
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return false;
        }
    }

    /**
     * The remaining lifecycle overrides only report events to the instrumentation agent around the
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
