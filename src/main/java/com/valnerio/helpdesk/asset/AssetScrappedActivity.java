/*
 * Registers the scrapping of one asset passed in as a serialized intent extra. Tapping finish
 * requires a disposal reason and then asks for confirmation in a ComAlertDialog. On confirm,
 * operateAsset sends an AssetLog with operateType "reject" and asset status "scrapped" through
 * AssetService. The operator name comes from the signed-in user's info instead of a form field.
 * The time is prefilled with the current time and can be changed through a reusable
 * DateTimeDialog, and success returns RESULT_OK and closes the screen.
 */
package com.valnerio.helpdesk.asset;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.entity.asset.AssetDetail;
import com.valnerio.helpdesk.entity.asset.AssetLog;
import com.valnerio.helpdesk.service.AssetService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.widget.customfielddialog.AbstractCustomFieldDialog;
import com.valnerio.helpdesk.widget.customfielddialog.DateTimeDialog;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * @Description: 报废清理登记
 */
@NBSInstrumented
public class AssetScrappedActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AssetScrappedActivity";
    public NBSTraceUnit _nbs_trace;
    private EditText mTvAssetFieldRemark;
    private EditText mTvAssetFieldInfo;
    private TextView mTvAssetFieldTime;
    private DateTimeDialog dateTimeDialog;
    private ComAlertDialog comAlertDialog;
    /**
     * The asset to scrap, set in onCreate; operateAsset uses only its id.
     */
    private AssetDetail assetDetail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_asset_scrapped);
        // Binding views first keeps them valid even if the missing extra closes the screen
        // immediately.
        initControl();
        assetDetail = (AssetDetail) getIntent().getSerializableExtra("asset_detail_info");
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
            case R.id.tv_asset_field_scrapped_time:
                // The dialog is built once, and its listener writes the chosen time back into the
                // time view.
                if (dateTimeDialog == null) {
                    dateTimeDialog = new DateTimeDialog(this);
                    dateTimeDialog.setOnlyShow(false);
                    dateTimeDialog.setReturnListener(new AbstractCustomFieldDialog.ReturnListener() {
                        @Override
                        public void returnResult(String result) {
                            mTvAssetFieldTime.setText(result);
                        }
                    });
                }
                // Seeding with the shown text makes the picker open on the current selection.
                CustomField customField = new CustomField();
                customField.title = "清理时间";
                customField.value = mTvAssetFieldTime.getText().toString();
                dateTimeDialog.updateData(customField);
                dateTimeDialog.showDialog();
                break;
            case R.id.tv_common_finish:

                // The reason is required before the confirmation appears. This early return skips
                // the exit hook at the end of the method, so it calls that hook itself.
                if (TextUtils.isEmpty(mTvAssetFieldInfo.getText().toString().trim())) {
                    showToast("请输入清理原因");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // The confirmation dialog is created once and reused, and only its confirm button
                // triggers the request.
                if (comAlertDialog == null) {
                    comAlertDialog = new ComAlertDialog(this);
                    comAlertDialog.setTitleName("报废后的资产将无法再使用，是否继续？");
                    comAlertDialog.setConfirmText("报废");
                    comAlertDialog.setCancelText("取消");
                    comAlertDialog.setConfirmClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Inside this anonymous listener, `this` is the listener rather than
                            // the activity.
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            operateAsset();
                            comAlertDialog.dismiss();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
                comAlertDialog.show();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Does no validation of its own and relies on the reason check made in onClick before the
     * dialog opens.
     */
    private void operateAsset() {
        AssetLog assetLog = new AssetLog();
        assetLog.asset = new AssetDetail();
        assetLog.asset.id = assetDetail.id;
        // Status "scrapped" on the nested asset and operateType "reject" travel in the same
        // request.
        assetLog.asset.status = "scrapped";
        assetLog.reason = mTvAssetFieldInfo.getText().toString().trim();
        // Unlike the reason, the remark and time are sent without trimming.
        assetLog.remark = mTvAssetFieldRemark.getText().toString();
        assetLog.operatedAt = mTvAssetFieldTime.getText().toString();
        assetLog.operateType = "reject";
        assetLog.operaterName = EweiDeskInfo.getUserInfo().getUserName();
        // The callback hides the loading dialog on every response.
        showLoadingDialog("");
        AssetService.getInstance().assetOperate(assetLog, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object object, boolean success, boolean isIgnore) {
                hideLoadingDialog();
                // On failure the screen stays open so the user can confirm again.
                if (success) {
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            }
        });
    }


    private void initControl() {
        initTitle("报废清理", "finish");
        setFinishClick("完成", this);
        mTvAssetFieldTime = findViewById(R.id.tv_asset_field_scrapped_time);
        mTvAssetFieldRemark = findViewById(R.id.et_asset_field_scrapped_remark);
        mTvAssetFieldInfo = findViewById(R.id.et_asset_field_scrapped_reason);
        mTvAssetFieldTime.setOnClickListener(this);
        // The prefill means a confirm without opening the picker sends the current time.
        mTvAssetFieldTime.setText(DateUtils.getNow());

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
        // Start and stop notify the state monitor before the superclass runs.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
