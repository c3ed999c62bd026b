/*
 * Lets the signed-in engineer change their login password. Each of the three fields (current, new,
 * confirm) has an eye icon that switches it between masked and plain text. The submit button opens
 * a confirmation sheet, and its confirm item runs the checks in submitPwd. The current password is
 * checked on the device against the value cached under "user_pwd" when the screen was created, not
 * against the server. If the checks pass, updatePwd sends the old and new passwords with the
 * engineer ID, and only a successful reply rewrites the cached value and closes the screen.
 */
package com.valnerio.helpdesk.personal;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.Password;
import com.valnerio.helpdesk.service.EngineerService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.ActionSheetDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class MineChangePasswordActivity extends BaseActivity implements View.OnClickListener{

    public NBSTraceUnit _nbs_trace;

    private EditText mEtCurPwd ;
    private EditText mEtNewPwd ;
    private EditText mEtCfmPwd ;
    private ImageView mIvCurPwdShow ;
    private ImageView mIvNewPwdShow ;
    private ImageView mIvCfmPwdShow ;
    private TextView mTvSubmit;

    /**
     * Visibility state for each field; false means masked, which matches the initial eye icon.
     * Each click branches on the current value and then flips it, so the icon, the input type and
     * the flag stay in step.
     */
    private boolean mCurPwdShow = false;
    private boolean mNewPwdShow = false;
    private boolean mCfmPwdShow = false;

    /**
     * Cached login password, read once in onCreate. submitPwd compares the typed current password
     * against it, and it is not reread while the screen stays open.
     */
    private String mUserPwd ;

    /**
     * Built on the first submit click and reused afterwards, so the confirm listener is attached
     * only once.
     */
    private ActionSheetDialog aSheetDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mine_change_password);
        // Read before initControl so it is already set before any click can reach submitPwd.
        mUserPwd = (String) EweiDeskInfo.getmSharedPrefs().getParam("user_pwd","");
        initControl();
        NBSTraceEngine.exitMethod();
    }

    /**
     * 初始化控件
     * */
    private void initControl(){
        initTitle("修改密码");
        mEtCurPwd = (EditText) findViewById(R.id.et_mine_curpwd);
        mEtNewPwd = (EditText) findViewById(R.id.et_mine_newpwd);
        mEtCfmPwd = (EditText) findViewById(R.id.et_mine_cfm_newpwd) ;
        mIvCurPwdShow = (ImageView)findViewById(R.id.iv_mine_curpwd_show) ;
        mIvCurPwdShow.setOnClickListener(this);
        mIvNewPwdShow = (ImageView) findViewById(R.id.iv_mine_newpwd_show);
        mIvNewPwdShow.setOnClickListener(this);
        mIvCfmPwdShow = (ImageView) findViewById(R.id.iv_mine_cfm_newpwd_show);
        mIvCfmPwdShow.setOnClickListener(this);
        mTvSubmit= (TextView) findViewById(R.id.tv_mine_cfm_btn);
        mTvSubmit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v,this);
        switch (v.getId()){
            case R.id.iv_mine_curpwd_show:
                if(mCurPwdShow){
                    mIvCurPwdShow.setImageResource(R.mipmap.denglu_yanjing);
                    // Masked mode combines the text class with the password variation.
                    mEtCurPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable eble = mEtCurPwd.getText();
                    // Places the cursor after the last character so typing continues at the end
                    // after the input type change.
                    Selection.setSelection(eble,eble.length());
                }else {
                    mIvCurPwdShow.setImageResource(R.mipmap.denglu_yanjing_dianji);
                    // Plain mode sets only the visible-password variation.
                    mEtCurPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable eble = mEtCurPwd.getText();
                    Selection.setSelection(eble,eble.length());
                }
                mCurPwdShow = !mCurPwdShow ;
                break;
            // Same toggle as the current-password case, applied to the new-password field and its
            // own flag.
            case R.id.iv_mine_newpwd_show:
                if(mNewPwdShow){
                    mIvNewPwdShow.setImageResource(R.mipmap.denglu_yanjing);
                    mEtNewPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable eble = mEtNewPwd.getText();
                    Selection.setSelection(eble,eble.length());
                }else {
                    mIvNewPwdShow.setImageResource(R.mipmap.denglu_yanjing_dianji);
                    mEtNewPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable eble = mEtNewPwd.getText();
                    Selection.setSelection(eble,eble.length());
                }
                mNewPwdShow = !mNewPwdShow ;
                break ;
            case R.id.iv_mine_cfm_newpwd_show:
                if(mCfmPwdShow){
                    mIvCfmPwdShow.setImageResource(R.mipmap.denglu_yanjing);
                    mEtCfmPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Editable eble = mEtCfmPwd.getText();
                    Selection.setSelection(eble,eble.length());
                }else {
                    mIvCfmPwdShow.setImageResource(R.mipmap.denglu_yanjing_dianji);
                    mEtCfmPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable eble = mEtCfmPwd.getText();
                    Selection.setSelection(eble,eble.length());
                }
                mCfmPwdShow = !mCfmPwdShow ;
                break ;
            case R.id.tv_mine_cfm_btn:
                // The sheet only asks for confirmation; all validation happens after the user
                // picks the confirm item.
                if (aSheetDialog == null) {
                    aSheetDialog = new ActionSheetDialog(this)
                            .builder()
                            .setCanceledOnTouchOutside(true)
                            .setCancelable(true)
                            .setTitle("确定要修改登录密码吗")
                            .addSheetItem("确认修改", ActionSheetDialog.SheetItemColor.Red,
                                    new ActionSheetDialog.OnSheetItemClickListener() {
                                        @Override
                                        public void onClick(int which) {
                                            // Any failed check in submitPwd shows a toast and
                                            // returns, so no request is sent.
                                            submitPwd();
                                        }
                                    });
                }
                aSheetDialog.show();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();

    }

    /**
     * 提交密码
     * */
    private void submitPwd() {
        // Inputs are trimmed, so leading and trailing spaces are ignored in every comparison and
        // in what is sent: " abc123 " is checked and sent as "abc123".
        String curPwd = mEtCurPwd.getText().toString().trim();
        if(TextUtils.isEmpty(curPwd)){
            showToast("请输入当前密码！") ;
            return ;
        }
        // The current password is verified against the cached value only; a wrong entry never
        // reaches the server.
        if(!Utils.equals(curPwd,mUserPwd)){
            showToast("当前密码不正确！") ;
            return ;
        }

        String newPwd = mEtNewPwd.getText().toString().trim();
        if(TextUtils.isEmpty(newPwd)){
            showToast("请输入新密码！") ;
            return ;
        }

        String cfmPwd = mEtCfmPwd.getText().toString().trim();
        // An empty confirm field is not checked on its own; it fails here as a mismatch whenever
        // the new password is non-empty.
        if(!Utils.equals(cfmPwd,newPwd)){
            showToast("两次输入的新密码不一致！") ;
            return ;
        }

        // Length is checked last, after matching: new and confirm both "abc12" pass the match
        // check but fail here because 5 < 6, while "abc123" passes.
        if(newPwd.length()<6){
            showToast("密码长度不能小于6位！") ;
            return ;
        }

        // The request body is built only after every check has passed.
        final Password pwd = new Password() ;
        pwd.oldPassword = curPwd ;
        pwd.newPassword = newPwd ;

        updatePwd(pwd);

    }

    /**
     * 修改密码
     * */
    private void updatePwd(final Password pwd){
        // The loading dialog is shown before the request and hidden first in the callback,
        // whatever the outcome.
        showLoadingDialog(null);
        EngineerService.getInstance().updatePwd(pwd, EweiDeskInfo.getEngineerID(), new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object modelBase, boolean requestSuccess, boolean isHoldCache) {
                hideLoadingDialog();
                // On failure nothing else happens: the fields keep their text and the cached
                // password is unchanged, so the user can retry.
                if(requestSuccess){
                    showToast("修改密码成功") ;
                    // Updating the cache means a later change on this screen is checked against
                    // the new password.
                    EweiDeskInfo.getmSharedPrefs().setParam("user_pwd",pwd.newPassword) ;
                    finish();
                }
            }
        });

    }

    /**
     * Each lifecycle override reports its event to the tracing agent around the superclass call;
     * onRestart reports both begin and end.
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
