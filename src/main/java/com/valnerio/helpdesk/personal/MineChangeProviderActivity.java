/*
 * Lets the user switch to another help-desk host. The domain field starts with the current host
 * minus its scheme, and a password must be entered. onClick validates both inputs, stores them in
 * fields and shows a cached action sheet. Confirming on the sheet saves the password, stops the
 * WebSocket service if one is registered, sets the new host, clears tokens and the location flag,
 * and returns the app to the login screen. Both dialogs are created lazily and reused.
 */
package com.valnerio.helpdesk.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiAssetInfo;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.service.WebSocketService;
import com.valnerio.helpdesk.widget.ActionSheetDialog;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class MineChangeProviderActivity extends BaseActivity implements View.OnClickListener{

    public NBSTraceUnit _nbs_trace;

    private TextView mTvUserName ;
    private EditText mEtDomain ;
    private EditText mEtPwd ;
    private TextView mTvSubmit ;

    private LinearLayout mLLDomainContent ;
    private LinearLayout mLLPwdContent ;

    /**
     * Set by onClick just before the sheet is shown and read by the sheet's listener when the user
     * confirms. The listener is created once, so it reads these fields rather than capturing
     * values.
     */
    private String domainStr ;
    private String mPwdStr ;

    private ComAlertDialog comAlertDialog;
    private ActionSheetDialog actionSheetDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mine_change_provider);
        initControl();
        NBSTraceEngine.exitMethod();
    }

    private void initControl(){
        initTitle("切换企业");
        mTvUserName = (TextView) findViewById(R.id.tv_mine_cp_name);
        // The current user name is displayed; this screen does not change it.
        mTvUserName.setText(EweiDeskInfo.getmUserName());
        mEtDomain =  (EditText) findViewById(R.id.et_mine_cp_domain);
        String host = EweiDeskInfo.getmHost() ;
        String hint = host ;
        if (host.contains("http://") || host.contains("https://")) {
            hint = host.replace("http://", "").replace("https://", "");
        }
        mEtDomain.setText(hint);

        mEtPwd = (EditText) findViewById(R.id.et_mine_cp_pwd);
        mTvSubmit = (TextView) findViewById(R.id.tv_mine_cp_submit) ;
        mTvSubmit.setOnClickListener(this);
        mLLDomainContent = (LinearLayout) findViewById(R.id.ll_mine_cp_domain_content) ;
        mLLPwdContent = (LinearLayout) findViewById(R.id.ll_mine_cp_pwd_content) ;

    }

    /**
     * 获取提示对话框
     *
     * @return 提示对话框
     */
    public ComAlertDialog getComAlertDialog() {
        // Created on first use and then reused for every validation alert.
        if (this.comAlertDialog == null) {
            this.comAlertDialog = new ComAlertDialog(this);
        }
        return this.comAlertDialog;
    }

    public ActionSheetDialog getActionSheetDialog() {
        // The sheet and its confirm listener are built only once; later calls return the same
        // instance.
        if (actionSheetDialog == null) {
            actionSheetDialog = new ActionSheetDialog(this)
                    .builder()
                    .setCanceledOnTouchOutside(true)
                    .setCancelable(true);
            actionSheetDialog
                    .setTitle("切换账号将清除本企业相关缓存信息")
                    .addSheetItem("切换企业", ActionSheetDialog.SheetItemColor.Red,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // Saves the typed password under the same "user_pwd" key that
                                    // the change-password screen reads.
                                    EweiDeskInfo.getmSharedPrefs().setParam("user_pwd", mPwdStr);
                                    // The service is stopped only when one is registered, which
                                    // closes the old host's socket before the host is switched.
                                    if (EweiDeskInfo.getWsService() != null) {
                                        Intent intent = new Intent(MineChangeProviderActivity.this, WebSocketService.class);
                                        stopService(intent);
                                    }
                                    // The host becomes the trimmed domain exactly as typed; no
                                    // scheme is added here.
                                    EweiDeskInfo.setmHost(domainStr);
                                    EweiDeskInfo.removeToken();
                                    EweiDeskInfo.clearIsOpenLoction();
                                    EweiAssetInfo.removeToken(MineChangeProviderActivity.this);
                                    // Runs last, after the host and tokens are reset, so the login
                                    // screen starts with the new host and no old session.
                                    EweiDeskInfo.getDeskApplication().finishAllToLoginActivity();
                                }
                            });
        }
        return actionSheetDialog;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        switch (v.getId()){
            case R.id.tv_mine_cp_submit:
                // The keyboard is hidden so the alert or sheet that follows is not covered.
                hideSoftKeyboard();

                boolean isCanLogin = true;
                domainStr = mEtDomain.getText().toString().trim();
                // An empty domain shows an alert and highlights its row; a filled domain resets
                // the row to its normal background.
                if (TextUtils.isEmpty(domainStr)) {
                    getComAlertDialog().onlyShowMessage("请填写\"帮助台域名\"");
                    mLLDomainContent.setBackgroundResource(R.color.property_warning_bg);
                    isCanLogin = false;
                } else {
                    mLLDomainContent.setBackgroundResource(R.color.text_btn);
                }

                mPwdStr = mEtPwd.getText().toString().trim();
                // The password is flagged only when the domain passed, so at most one alert shows
                // per click. When the domain failed, this else branch resets the password row even
                // if it is empty.
                if (isCanLogin && TextUtils.isEmpty(mPwdStr)) {
                    getComAlertDialog().onlyShowMessage("请填写\"密码\"");
                    mLLPwdContent.setBackgroundResource(R.color.property_warning_bg);
                    isCanLogin = false;
                } else {
                    mLLPwdContent.setBackgroundResource(R.color.text_btn);
                }

                if (!isCanLogin) {
                    // The exit event is reported before the early return so that every enter event
                    // has a matching exit.
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }

                getActionSheetDialog().show();
                break;
        }

        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Each lifecycle override reports its event to the tracing agent before or around the
     * superclass call.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.onPostCreateEvent(this.getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        NBSAppInstrumentation.onPostResumeEvent(this.getClass().getName());
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
