/*
 * Registers a stock-in or stock-out operation for one asset. onCreate reads the asset and its
 * custom field list from the launching intent. updateFields picks out the deliverType and location
 * fields, then initData fills in default values and the rows that depend on the operation type.
 * The isAssetUnused flag is first set from the asset status and can be flipped by the type dialog;
 * it decides which of the two fields drives the description row, what data its dialog shows, and
 * which operate type and status are sent. Tapping the finish button makes operateAsset build an
 * AssetLog and post it through AssetService; on success the screen returns RESULT_OK to its
 * caller.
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
import com.valnerio.helpdesk.entity.NameValue;
import com.valnerio.helpdesk.entity.asset.AssetDetail;
import com.valnerio.helpdesk.entity.asset.AssetLog;
import com.valnerio.helpdesk.service.AssetService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.customfielddialog.AbstractCustomFieldDialog;
import com.valnerio.helpdesk.widget.customfielddialog.DateTimeDialog;
import com.valnerio.helpdesk.widget.customfielddialog.OptionDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 资产出/入库操作
 */
@NBSInstrumented
public class AssetOperateActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "AssetOperateActivity";

    public NBSTraceUnit _nbs_trace;

    /**
     * 资产标题
     */
    private TextView mTvAssetTitleDescription;
    /**
     * 资产领用具体指向
     */
    private TextView mTvAssetFieldDescription;
    /**
     * 操作时间
     */
    private TextView mTvAssetFieldOperatedAt;
    /**
     * 操作类型
     */
    private TextView mTvAssetFieldType;
    /**
     * 领用人
     */
    private EditText mTvAssetFieldOperateName;

    /**
     * 领用地点
     */
    private EditText mTvAssetFieldAddress;

    /**
     * 备注
     */
    private EditText mTvAssetFieldRemark;

    /**
     * 是否执行入库操作
     */
    private boolean isAssetUnused;

    /**
     * Asset passed in by the caller; only its id and status are read from it, and the request is
     * built on a new AssetDetail.
     */
    private AssetDetail assetDetail;

    /**
     * Custom field whose systemFieldKey is deliverType; it drives the description row when
     * isAssetUnused is false, and refreshTypeFields reads it without a null check.
     */
    private CustomField mDeliverTypeFields;
    /**
     * Custom field whose systemFieldKey is location; it drives the description row when
     * isAssetUnused is true.
     */
    private CustomField mLocationFields;

    /**
     * 自定义字段相关dialog
     */
    private OptionDialog descDialog;
    /**
     * Created on the first tap of the time row and reused; its data is reset from the displayed
     * time on every tap.
     */
    private DateTimeDialog dateTimeDialog;
    /**
     * Built and given its option data only on the first tap; later taps just show the same dialog
     * again.
     */
    private OptionDialog typeDialog;

    /**
     * Custom field list from the intent; updateFields iterates it directly, so it must be non-null
     * once the asset check has passed.
     */
    public List<CustomField> assetSystemCustomFields;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing is started here and closed with exitMethod on both the early-return path and the
        // normal path.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_asset_operate);
        initControl();

        // The extra keys must match the ones the launching screen puts into the intent.
        assetDetail = (AssetDetail) getIntent().getSerializableExtra("asset_detail_info");
        assetSystemCustomFields = (List<CustomField>) getIntent().getSerializableExtra("asset_custom_fields_info");
        // Leaves before updateFields and initData run, because both depend on the intent data.
        if (assetDetail == null) {
            showToast("参数错误！");
            finish();
            NBSTraceEngine.exitMethod();
            return;
        }
        // Must run before initData, since refreshTypeFields reads the two fields that this call
        // assigns.
        updateFields();

        // 在库资产默认做出库操作，其余默认做入库操作
        isAssetUnused = !Utils.equals(assetDetail.status, "unused");

        // Example: status "unused" gives isAssetUnused false, so the screen opens as 出库 using the
        // deliverType field; any other status gives true, so it opens as 入库 using the location
        // field.
        initData();
        NBSTraceEngine.exitMethod();
    }

    /**
     * Runs once from onCreate: the current time and the logged-in user's name become editable
     * defaults, then the type-specific rows are filled.
     */
    private void initData() {
        // 默认操作时间
        mTvAssetFieldOperatedAt.setText(DateUtils.getNow());
        // 默认领用人
        mTvAssetFieldOperateName.setText(EweiDeskInfo.getUserInfo().getUserName());

        // Kept as a separate call so the type dialog can refresh the same rows after the user
        // switches type.
        refreshTypeFields();
    }

    /**
     * Copies the active field's title, hint and default value into the description row and sets
     * the type label. A required field gets a trailing asterisk, so title X with required true
     * shows X*. Because it also runs after a type switch, any description chosen earlier is
     * replaced by the new field's default.
     */
    private void refreshTypeFields() {
        if (isAssetUnused) {
            mTvAssetFieldType.setText("入库");
            mTvAssetTitleDescription.setText(mLocationFields.required ? mLocationFields.title + "*" : mLocationFields.title);
            // hint值
            mTvAssetFieldDescription.setHint(mLocationFields.notes);
            // text值
            mTvAssetFieldDescription.setText(mLocationFields.defaultValue);
        } else {
            mTvAssetFieldType.setText("出库");
            mTvAssetTitleDescription.setText(mDeliverTypeFields.required ? mDeliverTypeFields.title + "*" : mDeliverTypeFields.title);
            // hint值
            mTvAssetFieldDescription.setHint(mDeliverTypeFields.notes);
            // text值
            mTvAssetFieldDescription.setText(mDeliverTypeFields.defaultValue);
        }
    }

    /**
     * Keeps the last field found for each of the two system keys; entries without a key and
     * entries with other keys are ignored.
     */
    private void updateFields() {
        for (CustomField customField : assetSystemCustomFields) {
            if (TextUtils.isEmpty(customField.systemFieldKey)) {
                continue;
            }
            if (TextUtils.isEmpty(customField.systemFieldKey)) {
                continue;
            }
            // The switch is reached only with a non-empty key, which matters because switching on
            // a null String throws NullPointerException.
            switch (customField.systemFieldKey) {
                case "deliverType":
                    mDeliverTypeFields = customField;
                    break;
                case "location":
                    mLocationFields = customField;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls bracket every branch of the switch.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_asset_field_description:
                if (descDialog == null) {
                    descDialog = new OptionDialog(this);
                    descDialog.setOnlyShow(false);
                    // The listener is attached only once, but it reads isAssetUnused when the
                    // callback fires, so it checks against whichever type is selected at that
                    // moment.
                    descDialog.setReturnListener(new AbstractCustomFieldDialog.ReturnListener() {
                        @Override
                        public void returnResult(String result) {
                            boolean isRequired;
                            String title;

                            if (isAssetUnused) {
                                isRequired = mLocationFields.required;
                                title = mLocationFields.title;
                            } else {
                                isRequired = mDeliverTypeFields.required;
                                title = mDeliverTypeFields.title;
                            }

                            // [0]检查required
                            if (isRequired && TextUtils.isEmpty(result)) {
                                // A required field with an empty result returns early, so the row
                                // keeps its previous text.
                                showToast(String.format("请选择%1$s", title));
                                return;
                            }

                            // [1]赋值
                            mTvAssetFieldDescription.setText(result);
                        }
                    });
                }
                // set init value.
                if (isAssetUnused) {
                    // Writes the row's text into the shared field object so that the dialog opens
                    // on the current choice.
                    mLocationFields.value = mTvAssetFieldDescription.getText().toString();
                    descDialog.updateData(mLocationFields);
                } else {
                    mDeliverTypeFields.value = mTvAssetFieldDescription.getText().toString();
                    descDialog.updateData(mDeliverTypeFields);
                }
                descDialog.showDialog();
                break;
            // Time row: the chosen value goes back into the row as the string the dialog returns.
            case R.id.tv_asset_field_operate_at:
                if (dateTimeDialog == null) {
                    dateTimeDialog = new DateTimeDialog(this);
                    dateTimeDialog.setOnlyShow(false);
                    dateTimeDialog.setReturnListener(new AbstractCustomFieldDialog.ReturnListener() {
                        @Override
                        public void returnResult(String result) {
                            mTvAssetFieldOperatedAt.setText(result);
                        }
                    });
                }

                // 只要给出这两个字段即可
                CustomField customField = new CustomField();
                // A new field is built on every tap, so the dialog always starts from the time
                // shown in the row.
                customField.title = "变更时间";
                customField.value = mTvAssetFieldOperatedAt.getText().toString();

                dateTimeDialog.updateData(customField);

                //  show dialog
                dateTimeDialog.showDialog();
                break;
            case R.id.tv_asset_field_operate_type:
                // Operation-type row, offering two fixed options.
                if (typeDialog == null) {
                    CustomField customField1 = new CustomField();
                    customField1.title = "状态";
                    List<NameValue> optionSources = new ArrayList<>();
                    // Each option's name is the label shown and its value is the status code; the
                    // callback maps the value back to isAssetUnused.
                    optionSources.add(new NameValue("入库", "unused"));
                    optionSources.add(new NameValue("出库", "inused"));
                    customField1.customFieldOptions = GsonUtils.toJson(optionSources);

                    // Sets the initial selection from the flag as it stood on the first tap.
                    customField1.value = isAssetUnused ? "unused" : "inused";

                    typeDialog = new OptionDialog(this);
                    typeDialog.setOnlyShow(false);
                    typeDialog.updateData(customField1);

                    typeDialog.setReturnValueListener(new AbstractCustomFieldDialog.ReturnValueListener() {
                        @Override
                        public void returnResult(String name, String value) {
                            // An empty selection is rejected, leaving the label and flag
                            // unchanged.
                            if (TextUtils.isEmpty(name)) {
                                showToast("请选择出 / 入状态");
                                return;
                            }

                            mTvAssetFieldType.setText(name);
                            // Example: choosing 入库 returns the value unused, so isAssetUnused
                            // becomes true and refreshTypeFields switches the description row to
                            // the location field.
                            isAssetUnused = Utils.equals(value, "unused");
                            refreshTypeFields();
                        }
                    });
                }

                typeDialog.showDialog();
                break;
            // Finish button in the title bar, wired to this listener by setFinishClick in
            // initControl.
            case R.id.tv_common_finish:
                // Commit
                operateAsset();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Collects the form into an AssetLog that holds a minimal AssetDetail: only the id and the
     * fields this operation changes.
     */
    private void operateAsset() {
        AssetLog assetLog = new AssetLog();
        assetLog.asset = new AssetDetail();
        assetLog.asset.id = assetDetail.id;

        String userName = mTvAssetFieldOperateName.getText().toString().trim();
        // Validation happens before the loading dialog appears, so an empty name sends nothing.
        if (TextUtils.isEmpty(userName)) {
            showToast("请输入负责人");
            return;
        }

        // The trimmed name is used both as the operator on the log and as the asset's user.
        assetLog.operaterName = userName;
        assetLog.asset.userName = userName;

        assetLog.asset.usedAt = mTvAssetFieldOperatedAt.getText().toString();
        assetLog.operatedAt = mTvAssetFieldOperatedAt.getText().toString();

        assetLog.asset.address = mTvAssetFieldAddress.getText().toString();
        assetLog.address = mTvAssetFieldAddress.getText().toString();

        assetLog.remark = mTvAssetFieldRemark.getText().toString();

        assetLog.description = mTvAssetFieldDescription.getText().toString();

        // Example: with isAssetUnused true it sends operateType unuse, status unused and the
        // description as location; with false it sends inuse, inused and the description as
        // deliverType.
        if (isAssetUnused) {
            // 做库存操作
            assetLog.operateType = "unuse";

            assetLog.asset.location = assetLog.description;
            assetLog.asset.status = "unused";
        } else {
            assetLog.operateType = "inuse";

            assetLog.asset.deliverType = assetLog.description;
            assetLog.asset.status = "inused";
        }

        // The loading dialog is hidden in the callback whatever the outcome.
        showLoadingDialog("");
        AssetService.getInstance().assetOperate(assetLog, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object object, boolean isSuccess, boolean isCache) {
                hideLoadingDialog();
                // On failure the screen stays open with the entered values kept; no message is
                // shown here.
                if (isSuccess) {
                    // The original intent is passed back unchanged, along with RESULT_OK.
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initControl() {
        // 设置标题
        this.initTitle("出 / 入库登记", "finish");
        // 设置完成按钮
        this.setFinishClick("完成", this);

        // Views must be bound before initData and refreshTypeFields write into them.
        mTvAssetTitleDescription = (TextView) findViewById(R.id.tv_asset_titile_description);
        mTvAssetFieldOperatedAt = (TextView) findViewById(R.id.tv_asset_field_operate_at);
        mTvAssetFieldType = (TextView) findViewById(R.id.tv_asset_field_operate_type);
        mTvAssetFieldDescription = (TextView) findViewById(R.id.tv_asset_field_description);

        mTvAssetFieldOperateName = (EditText) findViewById(R.id.et_asset_field_operater_name);
        mTvAssetFieldAddress = (EditText) findViewById(R.id.et_asset_field_address);

        mTvAssetFieldRemark = (EditText) findViewById(R.id.et_asset_field_remark);

        // Only these three rows open dialogs; the name, address and remark are typed directly.
        mTvAssetFieldOperatedAt.setOnClickListener(this);
        mTvAssetFieldType.setOnClickListener(this);
        mTvAssetFieldDescription.setOnClickListener(this);
    }

    /**
     * These lifecycle overrides only report events to the NBS instrumentation before or around the
     * super calls.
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
