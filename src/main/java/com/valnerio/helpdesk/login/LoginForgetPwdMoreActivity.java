/*
 * Lets a user who has forgotten their password pick one of the service-provider domains passed in
 * the launching intent, then sends that domain on to the reset screen. onCreate reads the
 * serialized provider list, and initControl takes each provider's domain to build a dropdown popup
 * that starts with the first domain filled in. When the reset button is pressed, a user name that
 * passes the mobile-number check first needs a server answer showing the provider has SMS
 * notification enabled and a positive remaining SMS count. Any other user name goes straight to
 * LoginResetPwdActivity.
 */
package com.valnerio.helpdesk.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.ProvideSmsInfo;
import com.valnerio.helpdesk.entity.ProviderListResult;
import com.valnerio.helpdesk.entity.ProviderUrlInfo;
import com.valnerio.helpdesk.login.adapter.LoginHistoryListAdapter;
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

import java.util.ArrayList;
import java.util.List;

/**
 * @Description :忘记密码时选择服务商,然后进入重置密码
 */
@NBSInstrumented
public class LoginForgetPwdMoreActivity extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    /**
     * Built once in initHistoryProviderDomain during onCreate; onClick toggles it without a null
     * check, so that setup must run first.
     */
    private PopupWindow dropDownPop;
    private LoginHistoryListAdapter mLoginHistoryListAdapter;
    private EditText mEtProviderDomain;
    private Button mBtnReset;
    private ImageView mIvDomainHistoryDropDown;
    /**
     * Comes from the "providerList" extra and is dereferenced without a null check, so the
     * launching code must supply it with at least one provider.
     */
    private ProviderListResult providerListresult;
    private TextView mTvBackLogin;
    /**
     * Created on the first SMS shortage and reused for every later one.
     */
    private ComAlertDialog alertDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forget_more_provider);
        providerListresult = (ProviderListResult) getIntent().getSerializableExtra("providerList");
        initControl();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        mEtProviderDomain = (EditText) findViewById(R.id.et_login_provider);
        mIvDomainHistoryDropDown = (ImageView) findViewById(R.id.iv_provider_dropdown);
        mIvDomainHistoryDropDown.setOnClickListener(this);
        mBtnReset = (Button) findViewById(R.id.btn_reset_newpwd);
        mBtnReset.setOnClickListener(this);
        mTvBackLogin = (TextView) findViewById(R.id.tv_back_login);
        mTvBackLogin.setOnClickListener(this);
        List<String> historyList = new ArrayList<>();
        // Keeps provider order and any duplicate domains; the first entry becomes the preselected
        // value.
        for (ProviderUrlInfo bean : providerListresult.providers) {
            historyList.add(bean.domain);
        }
        initHistoryProviderDomain(historyList);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_provider_dropdown:
                // The dropdown icon works as a toggle: the first tap opens the popup and the next
                // tap closes it.
                if (!dropDownPop.isShowing()) {
                    // The width is read at click time because the edit text only has a real width
                    // after layout. Before layout it would be 0.
                    dropDownPop.setWidth(mEtProviderDomain.getWidth());
                    dropDownPop.showAsDropDown(mEtProviderDomain);
                } else {
                    dropDownPop.dismiss();
                }
                break;
            case R.id.btn_reset_newpwd:
                // The domain may be typed or picked from the list; only emptiness is checked, not
                // the format.
                String domain = mEtProviderDomain.getText().toString();
                if (TextUtils.isEmpty(domain)) {
                    showToast("请选择服务商地址");
                } else {
                    // The path depends on the stored user name. A mobile number must pass the
                    // provider SMS check, while any other name skips it.
                    if(Utils.isMobileNO(EweiDeskInfo.getmUserName())){
                        checkSmsInfo(domain);
                    }else{
                        startToLoginResetPwd(domain);
                    }
                }
                break;
            case R.id.tv_back_login:
                // Finishing here keeps this screen off the back stack, which matters because the
                // back key is swallowed below.
                startActivity(new Intent(LoginForgetPwdMoreActivity.this, LoginActivity.class));
                finish();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    private void checkSmsInfo(final String domain){
        // The global host is set before the query and stays set even when the query fails or the
        // SMS check rejects it.
        EweiDeskInfo.setmHost(domain);
        showLoadingDialog(null);
        ProviderService.getInstance().getProviderSmsInfo(new EweiCallBack.RequestListener<ProvideSmsInfo>() {
            @Override
            public void requestInfo(ProvideSmsInfo result, boolean success, boolean isNetRequest) {
                hideLoadingDialog();
                // A null result counts as a failure even when success is true, and it gets the
                // retry toast.
                if (success && result!=null) {
                        // Both conditions are required. For example, notifications enabled with
                        // availableSmsCount 0 shows the shortage dialog instead of moving on.
                        if(result.isOpenSmsNotify && result.availableSmsCount>0){
                            startToLoginResetPwd(domain);
                        }else{
                            showSmsFailure();
                        }
                } else {
                    showToast("获取服务商信息失败，请重试！");
                }
            }
        });
    }


    private void showSmsFailure() {
        if (alertDialog == null) {
            alertDialog = new ComAlertDialog(this)
                    .setTitleName("您的企业剩余短信不足，请联系管理员")
                    .setConfirmClickDismiss()
                    .hideCancelText();
        }
        alertDialog.show();
    }

    private void startToLoginResetPwd(String domain){
        Intent intent = new Intent();
        intent.setClass(this, LoginResetPwdActivity.class);
        // The key "provider" matches what LoginResetPwdActivity.onCreate reads.
        intent.putExtra("provider", domain);
        startActivity(intent);
        finish();
    }

    /**
     * 初始化历史登陆服务商域名
     */
    private void initHistoryProviderDomain(List<String> historyList) {
        dropDownPop = new PopupWindow(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.include_provider_domain_history, null);
        dropDownPop.setContentView(view);
        // Gives the popup a non-null background drawable that holds no bitmap.
        dropDownPop.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        ListView lv = (ListView) view.findViewById(R.id.lv_history_list);
        mLoginHistoryListAdapter = new LoginHistoryListAdapter(this, historyList);
        lv.setAdapter(mLoginHistoryListAdapter);
        mLoginHistoryListAdapter.notifyDataSetChanged();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                String domain = (String) mLoginHistoryListAdapter.getItem(position);
                mEtProviderDomain.setText(domain);
                dropDownPop.dismiss();
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        // 算出view的高度，再乘以条目的个数即为dropDown的高度
        View itemView = mLoginHistoryListAdapter.getView(0, null, lv);
        // Passing 0 for both specs means UNSPECIFIED, so the row reports its natural height.
        itemView.measure(0, 0);
        int iHeight = itemView.getMeasuredHeight();
        // Shows at most five rows. With 40 px rows, 3 domains give 120 px and 8 domains give 200
        // px. If measuring yields 0, the fixed fallbacks are 170 for short lists and 360 for
        // longer ones.
        if (historyList.size() < 5) {
            if (iHeight != 0) {
                dropDownPop.setHeight(iHeight * historyList.size());
            } else {
                dropDownPop.setHeight(170);
            }
        } else {
            if (iHeight != 0) {
                dropDownPop.setHeight(iHeight * 5);
            } else {
                dropDownPop.setHeight(360);
            }
        }
        // Preselects the first domain, so the reset button works without opening the list; an
        // empty list would fail here and in getView above.
        mEtProviderDomain.setText(historyList.get(0));
    }


    //屏蔽返回键退出应用
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the user leaves only through the back-to-login link or by
        // continuing.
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
}
