/*
 * Shows the signed-in engineer's email and mobile number with their verified or unbound state, and
 * opens the password-change and binding screens. onCreate finds the views, then initData fills
 * them from the user info cached in EweiDeskInfo. A click on the email or phone row starts
 * MineAccountBindingActivity for a result, with request code 10 for email or 11 for phone. It
 * passes whether the value is already verified and the text currently shown. When that screen
 * returns OK, onActivityResult updates the matching row at once and starts a background refresh of
 * the cached engineer.
 */
package com.valnerio.helpdesk.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.service.EngineerService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 功能：账号与安全
 */
@NBSInstrumented
public class MineAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Trace unit used by the performance instrumentation; no code in this class reads it.
     */
    public NBSTraceUnit _nbs_trace;

    // 修改密码
    private LinearLayout mLLChangePwd;
    /**
     * Current email and phone labels; their displayed text is what gets sent to the binding screen
     * as the current value.
     */
    private TextView mTvEmail, mTvPhone;
    // 邮箱绑定
    private LinearLayout mLLBingEmail;
    // 手机绑定
    private LinearLayout mLLBingPhone;
    /**
     * Status text beside each row: "change" wording when the value is verified, "未绑定" when it is
     * not.
     */
    private TextView mTvBingEmailMsg, mTvBingPhoneMsg;

    /**
     * Warning icons, shown only for a row whose value is not verified.
     */
    private ImageView mIvPhone, mIvEmail;

    /**
     * Engineer snapshot read from EweiDeskInfo in initData and replaced when getUserInfo's
     * callback returns a non-null engineer.
     */
    private Engineer mUserInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_account);
        // Set before anything else, so the caller receives RESULT_OK with the original intent even
        // if the user simply presses back.
        setResult(RESULT_OK, getIntent());
        // initControl must run before initData, because initData writes into the views it looks
        // up.
        initControl();
        initData();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        initTitle("账号与安全");
        // 修改密码
        mLLChangePwd = (LinearLayout) findViewById(R.id.mine_setup_change_pwd);
        mTvEmail = (TextView) findViewById(R.id.et_mine_email);
        mTvPhone = (TextView) findViewById(R.id.et_mine_phone);
        // 邮箱绑定
        mLLBingEmail = (LinearLayout) findViewById(R.id.ll_mine_bing_info_email);
        // 手机绑定
        mLLBingPhone = (LinearLayout) findViewById(R.id.ll_mine_bing_info_phone);
        // 绑定提示
        mTvBingEmailMsg = (TextView) findViewById(R.id.tv_mine_bing_info_email_msg);
        mTvBingPhoneMsg = (TextView) findViewById(R.id.tv_mine_bing_info_phone_msg);
        // 绑定提示图标
        mIvPhone = (ImageView) findViewById(R.id.iv_mine_bing_info_phone);
        mIvEmail = (ImageView) findViewById(R.id.iv_mine_bing_info_email);

        mLLBingEmail.setOnClickListener(this);
        mLLBingPhone.setOnClickListener(this);
        mLLChangePwd.setOnClickListener(this);
    }

    /**
     * 功能：账号信息
     */
    private void initData() {
        mUserInfo = EweiDeskInfo.getUserInfo();
        // An empty or missing email or phone leaves the layout's default text in the label.
        if (mUserInfo != null && mUserInfo.user != null && !TextUtils.isEmpty(mUserInfo.user.email)) {
            mTvEmail.setText(mUserInfo.user.email);
        }
        if (mUserInfo != null && mUserInfo.user != null && !TextUtils.isEmpty(mUserInfo.user.mobilePhone)) {
            mTvPhone.setText(mUserInfo.user.mobilePhone);
        }

        // Both rows start in the "change" state with icons hidden; the checks below switch a row
        // to "未绑定" with its icon. For example, a verified email and an unverified phone give
        // "更换邮箱" with no icon, and "未绑定" with the icon shown.
        mTvBingEmailMsg.setText("更换邮箱");
        mTvBingPhoneMsg.setText("更换手机");

        mIvPhone.setVisibility(View.GONE);
        mIvEmail.setVisibility(View.GONE);

        if (mUserInfo != null && mUserInfo.user != null && !mUserInfo.user.getEmailExamined()) {
            mTvBingEmailMsg.setText("未绑定");
            mIvEmail.setVisibility(View.VISIBLE);
        }
        if (mUserInfo != null && mUserInfo.user != null && !mUserInfo.user.getMobilePhoneExamined()) {
            mTvBingPhoneMsg.setText("未绑定");
            mIvPhone.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        Intent intent;
        switch (v.getId()) {
            case R.id.mine_setup_change_pwd:
                startActivity(new Intent(this, MineChangePasswordActivity.class));
                break;
            // 邮箱绑定页面
            case R.id.ll_mine_bing_info_email:
                intent = new Intent(this, MineAccountBindingActivity.class);
                intent.putExtra("mine_account_is_email", true);
                // true makes the binding screen use its "change" layout and leave the input empty;
                // false makes it pre-fill the input with the passed value.
                intent.putExtra("mine_account_is_change", mUserInfo.user.getEmailExamined());
                // The label text is sent rather than the model field, so it includes any value
                // already set by onActivityResult.
                intent.putExtra("mine_account_info", mTvEmail.getText().toString());
                startActivityForResult(intent, 10);
                break;
            case R.id.ll_mine_bing_info_phone:
                intent = new Intent(this, MineAccountBindingActivity.class);
                intent.putExtra("mine_account_is_email", false);
                intent.putExtra("mine_account_is_change", mUserInfo.user.getMobilePhoneExamined());
                intent.putExtra("mine_account_info", mTvPhone.getText().toString());
                startActivityForResult(intent, 11);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 功能：绑定页面返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or data-less results leave the screen as it is; super is still called at the
        // end in every case.
        if (resultCode == RESULT_OK && data != null) {
            String text = data.getStringExtra("mine_account_info");
            // The returned account value is passed to EweiDeskInfo.setmUserName before the refresh
            // starts.
            EweiDeskInfo.setmUserName(text);
            // The refresh is asynchronous, so the labels below are set straight from the returned
            // text without waiting for it.
            getUserInfo();
            switch (requestCode) {
                case 10:
                    // Until the refresh callback replaces mUserInfo, it still holds the old
                    // verified flags, so a click before then sends the previous state.
                    mTvBingEmailMsg.setText("更换绑定");
                    mTvEmail.setText(text);
                    mIvEmail.setVisibility(View.GONE);
                    break;
                case 11:
                    mTvPhone.setText(text);
                    mTvBingPhoneMsg.setText("更换绑定");
                    mIvPhone.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the engineer for EweiDeskInfo.getEngineerID(). A non-null reply replaces both the
     * local and the cached copy, while a null reply keeps the old data. The views are not redrawn
     * from the result.
     */
    private void getUserInfo(){
        EngineerService.getInstance().getEngineerInfo(EweiDeskInfo.getEngineerID(), new EweiCallBack.RequestListener<Engineer>() {
            @Override
            public void requestInfo(Engineer object, boolean isSuccess, boolean online) {
                if(object != null){
                    mUserInfo = object;
                    EweiDeskInfo.setUserInfo(mUserInfo);
                }
            }
        });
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
