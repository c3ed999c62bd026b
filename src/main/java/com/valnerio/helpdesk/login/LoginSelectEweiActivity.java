/*
 * Collects the help-desk address as a scheme picked from https and http plus a host field. The
 * fields are filled from the saved provider domain, then replaced by a fixed address. A text
 * watcher enables Next only while the host field has text. Next stores scheme plus host as the
 * entry host and fetches provider logo info, opening the login screen only when the reply names a
 * provider or logo; otherwise an alert is shown. A link opens the terms of service, and the Back
 * key is blocked.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.ProviderLogoInfo;
import com.valnerio.helpdesk.service.ProviderService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.ActionSheetDialog;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class LoginSelectEweiActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    private TextView mTvEweiHttp;
    private EditText mEtEweiHost;
    private Button mBtnEweiNext;
    private ActionSheetDialog actionHttpDialog;
    private TextView mTvService;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_select_ewei);
        // initView must run before setData, because the watcher it registers reacts to the host
        // text that setData fills in and enables Next.
        initView();
        setData();
        NBSTraceEngine.exitMethod();
    }

    private void initView() {
        mTvEweiHttp = (TextView) findViewById(R.id.tv_login_ewei_http);
        mEtEweiHost = (EditText) findViewById(R.id.et_login_ewei_host);
        mBtnEweiNext = (Button) findViewById(R.id.btn_login_ewei_next);
        mTvEweiHttp.setOnClickListener(this);
        mBtnEweiNext.setOnClickListener(this);
        // Next starts disabled only if the layout says so; after that the watcher keeps its state
        // in step with whether the field is empty.
        mEtEweiHost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    mBtnEweiNext.setEnabled(false);
                } else {
                    mBtnEweiNext.setEnabled(true);
                }
            }
        });
        mTvService = (TextView) findViewById(R.id.tv_login_service);
        mTvService.setOnClickListener(this);
        // The terms row is hidden with INVISIBLE, so it still takes up its space in the layout.
        LinearLayout llTerms = (LinearLayout) findViewById(R.id.ll_login_terms_of_service);
        //判断是否属于本地版本还是开放版本
        if (!Utils.equals("best", "publicVersion")) {
            // 本地
            llTerms.setVisibility(View.INVISIBLE);
        }
    }

    private void setData() {
        String userHost = (String) EweiDeskInfo.getmSharedPrefs().getParam("provider_domain", "");
        mTvEweiHttp.setText("https://");
        if (!TextUtils.isEmpty(userHost)) {
            if (userHost.contains("http://")) {
                mTvEweiHttp.setText("http://");
                userHost = userHost.replace("http://", "");
                mEtEweiHost.setText(userHost);
            } else if (userHost.contains("https://")) {
                mTvEweiHttp.setText("https://");
                userHost = userHost.replace("https://", "");
                mEtEweiHost.setText(userHost);
            }
        }
        // 定制版本使用固定的帮助台地址
        if (TextUtils.equals("best", "best")) {
            mEtEweiHost.setText("helpdesk.example");
        }
    }

    private void requestProviderInfo() {
        String http = mTvEweiHttp.getText().toString().trim();
        String host = mEtEweiHost.getText().toString().trim();
        // A whitespace-only host is caught here as well, since the trimmed text is checked.
        if (TextUtils.isEmpty(host)) {
            showToast("帮助台地址不能为空");
            return;
        }
        EweiDeskInfo.setEnterHost(http + host);
        ProviderService.getInstance().getProviderLogo(new EweiCallBack.RequestListener<ProviderLogoInfo>() {
            @Override
            public void requestInfo(ProviderLogoInfo data, boolean success, boolean isCache) {
                // The address is accepted if any one of provider_name, provider_logo or name is
                // non-empty; a successful reply with all three empty still counts as invalid.
                if (success && data != null && (!TextUtils.isEmpty(data.provider_name) || !TextUtils.isEmpty(data.provider_logo) || !TextUtils.isEmpty(data.name))) {
                    startActivity(new Intent(LoginSelectEweiActivity.this, LoginForEweiActivity.class));
                    finish();
                } else {
                    ComAlertDialog comAlertDialog = new ComAlertDialog(LoginSelectEweiActivity.this);
                    // The user stays on this screen to edit the address and try again.
                    comAlertDialog.onlyShowMessage("帮助台地址无效，请联系您的企业管理员或项目负责人");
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
            case R.id.tv_login_ewei_http:
                showChangeHttp();
                break;
            case R.id.btn_login_ewei_next:
                requestProviderInfo();

                break;
            case R.id.tv_login_service:
                // Opens the terms screen on top of this one without finishing it.
                startActivity(new Intent(LoginSelectEweiActivity.this, TermsOfServiceActivity.class));
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void showChangeHttp() {
        // The sheet is built once on first use and reused; each item only rewrites the scheme
        // label.
        if (actionHttpDialog == null) {
            actionHttpDialog = new ActionSheetDialog(this)
                    .builder()
                    .setCanceledOnTouchOutside(true)
                    .setCancelable(true);
            actionHttpDialog.addSheetItem(new ActionSheetDialog.SheetItem("https (推荐)", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    mTvEweiHttp.setText("https://");
                }
            }));
            actionHttpDialog.addSheetItem(new ActionSheetDialog.SheetItem("http (不安全)", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    mTvEweiHttp.setText("http://");
                }
            }));
        }
        actionHttpDialog.show();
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
}
