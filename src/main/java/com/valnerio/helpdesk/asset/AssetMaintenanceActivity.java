/*
 * Lets the user type a maintenance note for one asset and save it. The asset comes from the
 * intent, and the screen closes if it is absent. The title bar's done button hides the keyboard
 * and calls saveMaintenance, which checks the text, builds an AssetMaintenanceLog with the asset
 * and the current user, and sends it through the asset service. Success returns RESULT_OK and
 * closes the screen, while failure keeps it open.
 */
package com.valnerio.helpdesk.asset;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.asset.AssetDetail;
import com.valnerio.helpdesk.entity.asset.AssetMaintenanceLog;
import com.valnerio.helpdesk.service.AssetService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class AssetMaintenanceActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;
    private EditText mEtDescript;

    private AssetDetail assetDetail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_maintenance);
        assetDetail = (AssetDetail) getIntent().getSerializableExtra("asset_detail_info");
        if (assetDetail == null){
            showToast("资产信息错误，请重试！");
            finish();
            NBSTraceEngine.exitMethod();
            return;
        }
        initControl();
        NBSTraceEngine.exitMethod();
    }

    private void initControl(){
        mEtDescript = (EditText) findViewById(R.id.et_asset_maintenance);
        initTitle("添加维护记录", "finish");
        setFinishClick("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The keyboard is hidden before the text is checked, so it closes even when the
                // note is rejected.
                hideSoftKeyboard(mEtDescript);
                saveMaintenance();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void saveMaintenance(){
        String content = mEtDescript.getText().toString();
        // Only a zero-length note is rejected; text made only of spaces passes and is sent.
        if (TextUtils.isEmpty(content)){
            showToast("维护记录不能为空！");
            return;
        }
        AssetMaintenanceLog maintenanceLog = new AssetMaintenanceLog();
        maintenanceLog.content = content;
        maintenanceLog.asset = assetDetail;
        // The author is the user held in EweiDeskInfo's user info at the moment of saving.
        maintenanceLog.user = EweiDeskInfo.getUserInfo().user;
        // The dialog stays up until the callback runs, whatever the outcome.
        showLoadingDialog("");
        AssetService.getInstance().saveMaintenance(maintenanceLog, new EweiCallBack.RequestListener() {

            @Override
            public void requestInfo(Object info, boolean isSuccess, boolean isLocal) {
                hideLoadingDialog();
                if (isSuccess){
                    showToast("添加成功！");
                    // RESULT_OK lets the launching screen know that a record was added.
                    setResult(Activity.RESULT_OK);
                    finish();
                }else {
                    // The typed text stays in the field, so the same done button can retry it.
                    showToast("添加失败，请重试！");
                }
            }
        });
    }

    /**
     * Instrumentation hooks around the standard lifecycle calls; they add no screen behaviour.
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
