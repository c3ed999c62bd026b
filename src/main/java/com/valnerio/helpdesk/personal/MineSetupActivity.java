/*
 * Settings hub for the signed-in user: each row is bound to onClick, which dispatches on the view
 * id either to a sub-screen or to a confirmation sheet. Clearing the cache empties the
 * CacheManager store and deletes the directory returned by CacheUtils.getPath. Logging out takes
 * two steps. The sheet's item calls requestLogout, which shuts down the location client, the web
 * socket service and push before asking AccountService to log out. Its callback then wipes stored
 * credentials and returns to the login screen. The version label and the update dot are filled
 * once in initControl.
 */
package com.valnerio.helpdesk.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiAssetInfo;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.push.MyPushManager;
import com.valnerio.helpdesk.service.AccountService;
import com.valnerio.helpdesk.service.WebSocketService;
import com.valnerio.helpdesk.service.base.CacheManager;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.CacheUtils;
import com.valnerio.helpdesk.utility.FileUtil;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.ActionSheetDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;

/**
 * Function:  个人设置界面
 */
@NBSInstrumented
public class MineSetupActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;

    private LinearLayout mLLSetupMsg;//消息提醒设置
    private LinearLayout mLLSetupLoction;
    private LinearLayout mLLChangeProvider;
    private LinearLayout mLLClearcache;
    private LinearLayout mLLOutline;
    private LinearLayout mLLUpdate;
    private TextView mTvCurVer;
    private LinearLayout mLLGeneral;
    private ImageView mIvUpdatePoint;//是否有新版本标识

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_setup);
        initControl();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        initTitle("设置");
        mLLSetupMsg = (LinearLayout) findViewById(R.id.ll_mine_setup_msg);
        mLLSetupLoction = (LinearLayout) findViewById(R.id.ll_mine_setup_loction);
        mLLChangeProvider = (LinearLayout) findViewById(R.id.ll_mine_setup_change_provider);
        // The change-provider row is hidden, so although its listener and switch case are wired it
        // cannot be tapped unless its visibility is changed elsewhere.
        mLLChangeProvider.setVisibility(View.GONE);
        mLLClearcache = (LinearLayout) findViewById(R.id.ll_mine_setup_clearcache);
        mLLOutline = (LinearLayout) findViewById(R.id.ll_mine_setup_outline);
        mLLUpdate = (LinearLayout) findViewById(R.id.ll_mine_setup_update);
        mTvCurVer = (TextView) findViewById(R.id.tv_mine_cu_curversion);
        // The version string fills the %1$s slot; for a version of 2.5.0 the label reads
        // 当前版本：V2.5.0.
        mTvCurVer.setText(String.format("当前版本：V%1$s", Utils.getVersion(this)));
        mLLGeneral = (LinearLayout) findViewById(R.id.ll_mine_setup_general);
        mLLGeneral.setOnClickListener(this);
        mLLSetupLoction.setOnClickListener(this);
        mLLSetupMsg.setOnClickListener(this);
        mLLChangeProvider.setOnClickListener(this);
        mLLClearcache.setOnClickListener(this);
        mLLOutline.setOnClickListener(this);
        mLLUpdate.setOnClickListener(this);

        mIvUpdatePoint = (ImageView)findViewById(R.id.iv_main_set_update_point) ;
        // The extra is used directly as a View visibility constant, so the caller must pass
        // View.VISIBLE, View.INVISIBLE or View.GONE; when the extra is absent the GONE default
        // keeps the dot hidden.
        mIvUpdatePoint.setVisibility(getIntent().getIntExtra("is_need_update", View.GONE));
    }

    @Override
    public void onClick(View v) {
        // Every case ends in break, so the exit call at the bottom always pairs with this enter
        // call; ids not listed do nothing.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.ll_mine_setup_change_provider:
                startActivity(new Intent(this, MineChangeProviderActivity.class));
                break;
            case R.id.ll_mine_setup_clearcache:
                clearCache();
                break;
            case R.id.ll_mine_setup_general:
                startActivity(new Intent(this, MineGeneralSetupActivity.class));
                break;
            case R.id.ll_mine_setup_loction:
                startActivity(new Intent(this, MinePrivacySetupActivity.class));
                break;
            case R.id.ll_mine_setup_msg:
                startActivity(new Intent(this, MinePreferenceActivity.class));
                break;
            case R.id.ll_mine_setup_outline:
                logout();
                break;
            case R.id.ll_mine_setup_update:
                startActivity(new Intent(this,MineCheckUpdateActivity.class));
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     *  清除所有缓存
     */
    private void clearCache(){
        // The sheet offers one action; dismissing it by touching outside or pressing back leaves
        // the cache untouched.
        new ActionSheetDialog(MineSetupActivity.this).builder().setCanceledOnTouchOutside(true).setCancelable(true)
                .setTitle("清除所有缓存信息")
                .addSheetItem("清除缓存", ActionSheetDialog.SheetItemColor.Orange
                        , new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The cache manager's entries are removed first, then the whole directory
                        // at CacheUtils.getPath is deleted; the toast follows both steps.
                        CacheManager.getInstance().removeAllCache();
                        FileUtil.deleteDir(new File(CacheUtils.getPath()));
                        showToast("清除成功！");
                    }
                }).show();
    }

    /**
     *  退出登录
     */
    private void logout(){
        // Only choosing the sheet item reaches requestLogout, so the network call and the teardown
        // never run without this confirmation.
        new ActionSheetDialog(MineSetupActivity.this).builder().setCanceledOnTouchOutside(true).setCancelable(true)
                .setTitle("退出当前账号将清除本账号所有缓存信息")
                .addSheetItem("退出登录", ActionSheetDialog.SheetItemColor.Orange
                        , new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        requestLogout();
                    }
                }).show();
    }

    private void requestLogout(){
        // The loading dialog shown here is hidden at the start of the logout callback.
        showLoadingDialog(null);
        // Location, web socket and push are stopped before the server request, so they are shut
        // down even if that request never succeeds.
        stopLocClient();
        // The service is stopped only when EweiDeskInfo holds a web socket service reference.
        if(EweiDeskInfo.getWsService() != null){
            stopService(new Intent(this,WebSocketService.class));
        }
        MyPushManager.getInstance(getApplicationContext()).stopPush();
        AccountService.getInstance().requestLogout(new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object result, boolean isOk, boolean fromCachedData) {
                hideLoadingDialog();
                // The stored password is removed before navigation; the location flag and both
                // tokens are cleared after finishAllToLoginActivity is called.
                EweiDeskInfo.getmSharedPrefs().remove("user_pwd");
                EweiDeskInfo.getDeskApplication().finishAllToLoginActivity();
                EweiDeskInfo.clearIsOpenLoction();
                EweiDeskInfo.removeToken();
                EweiAssetInfo.removeToken(MineSetupActivity.this);
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        // Each of these lifecycle overrides reports the event to the NBS agent by class name
        // before delegating. The exception is onRestart, which places begin and end markers around
        // the superclass call.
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
