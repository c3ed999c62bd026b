/*
 * Records a maintenance entry for one asset that arrives as a serialized intent extra. The form's
 * operator name, content, time, remark, reason and optional expense are copied into a new AssetLog
 * tagged "maintenance", and AssetService submits it. The repair time starts as the current time
 * and can be replaced through a DateTimeDialog that is built once and writes its pick back into
 * the time view. The title bar's finish action goes through onClick to repairAsset, and a
 * successful response returns RESULT_OK and closes the screen. The lifecycle overrides wrap the
 * superclass calls with monitoring hooks.
 */
package com.valnerio.helpdesk.asset;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.entity.asset.AssetDetail;
import com.valnerio.helpdesk.entity.asset.AssetLog;
import com.valnerio.helpdesk.service.AssetService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.customfielddialog.AbstractCustomFieldDialog;
import com.valnerio.helpdesk.widget.customfielddialog.DateTimeDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * @Description: 维修登记
 */
@NBSInstrumented
public class AssetRepairActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AssetRepairActivity";
    public NBSTraceUnit _nbs_trace;

    private EditText mTvAssetRepairAmount;
    private EditText mTvAssetRepairInfo;
    private TextView mTvAssetRepairTime;
    private EditText mTvAssetRepairRemark;

    private EditText mTvAssetRepairOperateName;
    private EditText mTvAssetRepairReason;
    private DateTimeDialog dateTimeDialog;
    /**
     * The asset being repaired, set in onCreate; repairAsset reads only its id.
     */
    private AssetDetail assetDetail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_asset_repair);
        // Views are bound and the time is prefilled before the extra is checked, so they exist
        // even when the screen closes at once.
        initControl();
        assetDetail = (AssetDetail) getIntent().getSerializableExtra("asset_detail_info");
        // finish() only schedules closing, so execution still reaches the trace exit below.
        if (assetDetail == null) {
            showToast("参数错误！");
            finish();
        }
        NBSTraceEngine.exitMethod();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.tv_asset_field_repair_time:
                // The dialog is created on first use and reused; its listener copies the chosen
                // value into the time view.
                if (dateTimeDialog == null) {
                    dateTimeDialog = new DateTimeDialog(this);
                    dateTimeDialog.setOnlyShow(false);
                    dateTimeDialog.setReturnListener(new AbstractCustomFieldDialog.ReturnListener() {
                        @Override
                        public void returnResult(String result) {
                            mTvAssetRepairTime.setText(result);
                        }
                    });
                }
                // A fresh CustomField on each open seeds the dialog with the time currently shown,
                // so reopening starts from the last pick or the prefilled time.
                CustomField customField = new CustomField();
                customField.title = "维修时间";
                customField.value = mTvAssetRepairTime.getText().toString();
                dateTimeDialog.updateData(customField);
                dateTimeDialog.showDialog();
                break;
            // This is the title-bar action registered by setFinishClick in initControl.
            case R.id.tv_common_finish:
                repairAsset();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Builds the log and validates in order; the first failed check shows a toast and returns
     * before any request is sent.
     */
    private void repairAsset() {
        AssetLog assetLog = new AssetLog();
        // Only the id is copied into a new AssetDetail, so the request refers to the asset without
        // carrying the rest of the passed detail.
        assetLog.asset = new AssetDetail();
        assetLog.asset.id = assetDetail.id;
        assetLog.operaterName = mTvAssetRepairOperateName.getText().toString().trim();
        // The operator name is checked before the content, so when both are empty only the name
        // prompt appears.
        if (TextUtils.isEmpty(assetLog.operaterName)) {
            showToast("请输入报修人");
            return;
        }
        assetLog.content = mTvAssetRepairInfo.getText().toString().trim();
        if (TextUtils.isEmpty(assetLog.content)) {
            showToast("请输入维修内容");
            return;
        }
        // The time is not validated and holds whatever text the view shows.
        assetLog.operatedAt = mTvAssetRepairTime.getText().toString().trim();
        assetLog.remark = mTvAssetRepairRemark.getText().toString().trim();
        assetLog.operateType = "maintenance";
        assetLog.reason = mTvAssetRepairReason.getText().toString().trim();

        // Expense is optional: empty text leaves assetLog.expense unset. Otherwise the regex
        // requires an integer part of 0 or up to nine digits without a leading zero, plus at most
        // two decimals. For example, "12.5" passes and becomes 12.5, while "012" and "3.456" fail.
        // "999999999.99" is the largest value accepted. After a match Double.valueOf cannot throw.
        String expense = mTvAssetRepairAmount.getText().toString().trim();
        if (!TextUtils.isEmpty(expense)) {
            if (!TextUtils.isEmpty(expense))
                if (!Utils.isValidity(expense, "^(0|[1-9][0-9]{0,8})(\\.[0-9]{1,2})?$")) {
                    showToast("资产金额格式不正确");
                    return;
                }
            assetLog.expense = Double.valueOf(expense);
        }

        // The loading dialog appears only after validation passes, and the callback hides it
        // whether or not the request succeeded.
        showLoadingDialog("");
        AssetService.getInstance().assetOperate(assetLog, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object object, boolean success, boolean isIgnore) {
                hideLoadingDialog();
                // On failure the screen stays open with the input kept, and this callback itself
                // shows no message.
                if (success) {
                    // The launching intent is handed back as the result data.
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            }
        });
    }

    private void initControl() {
        initTitle("维修登记", "finish");
        setFinishClick("完成", this);
        mTvAssetRepairTime = findViewById(R.id.tv_asset_field_repair_time);
        mTvAssetRepairRemark = findViewById(R.id.et_asset_field_repair_remark);

        mTvAssetRepairOperateName = findViewById(R.id.et_asset_field_repair_name);
        mTvAssetRepairAmount = findViewById(R.id.et_asset_field_repair_amount);
        mTvAssetRepairReason = findViewById(R.id.et_asset_field_repair_reason);
        mTvAssetRepairInfo = findViewById(R.id.et_asset_field_repair_info);

        mTvAssetRepairTime.setOnClickListener(this);
        // Prefilling with the current time means a save without opening the picker still sends a
        // time.
        mTvAssetRepairTime.setText(DateUtils.getNow());
    }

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
        // Restart is bracketed by begin and end hooks around the superclass call.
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
        // Start and stop notify the state monitor before calling the superclass.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
