/*
 * Shows one asset's fixed and custom fields, lets the user edit them unless the asset is scrapped,
 * and sends the edited record back to the server. onCreate reads the asset and its uid from the
 * intent and builds the views, then a chain of async calls runs in order: requestAssetDetail loads
 * fresh data, setFixedData fills the fixed views, getSystemFixedFields fills the type and source
 * labels, and requestAssetTypeFields loads the custom form for the asset's type into a ListView
 * sized to its content. assetDetail is the shared state: dialogs write picked values into it and
 * into the adapter's rows, and updateAsset copies the text fields in, validates, rebuilds the
 * custom values and posts it.
 */
package com.valnerio.helpdesk.asset;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.asset.adapter.AssetFixedFieldsAdapter;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.CascadeParents;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.entity.NameValue;
import com.valnerio.helpdesk.entity.asset.AssetCatalog;
import com.valnerio.helpdesk.entity.asset.AssetCustomFieldsResult;
import com.valnerio.helpdesk.entity.asset.AssetCustomForm;
import com.valnerio.helpdesk.entity.asset.AssetCustomFormFields;
import com.valnerio.helpdesk.entity.asset.AssetDetail;
import com.valnerio.helpdesk.entity.asset.AssetFieldsValue;
import com.valnerio.helpdesk.entity.asset.AssetProperty;
import com.valnerio.helpdesk.service.AssetService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.PropertyUtils;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.customfielddialog.AbstractCustomFieldDialog;
import com.valnerio.helpdesk.widget.customfielddialog.DateToDateForAssetDialog;
import com.valnerio.helpdesk.widget.customfielddialog.DialogManage;
import com.valnerio.helpdesk.widget.dialog.CallDialog;
import com.valnerio.helpdesk.widget.servicecatalog.AssetCatalogWindow;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 资产详情
 */
@NBSInstrumented
public class AssetDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    /**
     * Tag for the log lines written when option JSON fails to parse and when the update body is
     * logged.
     */
    private static final String TAG = AssetDetailActivity.class.getSimpleName();

    /**
     * Public trace unit field for the tracing instrumentation; nothing in this class reads it.
     */
    public NBSTraceUnit _nbs_trace;

    private TextView mTvAssetFieldAssetcatalog;//资产目录
    private EditText mEtAssetFieldNo;//资产编码
    private EditText mEtAssetFieldName;//资产名称
    private TextView mTvAssetFieldType;//类型
    private EditText mEtAssetFieldModel;//规格
    private TextView mTvAssetFieldCreatedAt;//新增时间
    private EditText mEtAssetFieldSnNo;//SN
    private TextView mTvAssetFieldSource;//来源
    private EditText mEtAssetFieldBrand;//品牌
    private EditText mEtAssetFieldChannel;//渠道
    private EditText mEtAssetFieldSupplier;//供应商
    private EditText mEtAssetFieldAmount;//购入价格
    private EditText mEtAssetFieldEstimateAmount;//预计价值
    private TextView mTvAssetFieldInsureStartAt;//开始时间
    private TextView mTvAssetFieldInsureOverAt;//结束时间
    private TextView mTvAssetFieldExpectDiscardAt;//预计报废时间
    private EditText mEtAssetFieldConfiguration;//配置
    private EditText mEtAssetFieldRemark;//备注

    private ScrollView mSvAssetDetail;//被滚动控件
    private ListView mlvAssetFieldList;//自定义组件集合

    /**
     * Keyed by systemFieldKey and filled by refreshSystemFixedFields; it stays null until system
     * fields arrive with at least one key, so every read checks for null, and type and source
     * clicks do nothing before then.
     */
    private HashMap<String,CustomField> sysCstFieldHashMap;//系统自定义字段
    private AssetFixedFieldsAdapter mFFAdapter;//自定义组件适配器

    /**
     * Shared by all fixed-field clicks; each click sets a new listener before showing, so only the
     * last dialog's result is routed.
     */
    private DialogManage dialogManage;

    /**
     * Used for custom list rows; created on the first row click and reset before each use so an
     * earlier row's listener cannot fire.
     */
    private DialogManage propertyManage;
    /**
     * First taken from the intent, then replaced by the server response; dialogs and updateAsset
     * mutate it, and it is exactly what gets sent on update.
     */
    private AssetDetail assetDetail;//资产详情
    /**
     * Rows built by addCustomFormFields; cleared whenever the asset type's form is reloaded and
     * then handed to the adapter.
     */
    private List<AssetProperty> mFFList = new ArrayList<>();
    private String mAssetUid;
    private AssetCatalogWindow catalogWindow;

    /**
     * Set once in onCreate from status "scrapped"; it decides the title button, whether EditTexts
     * are enabled, and whether dialogs are locked to viewing.
     */
    private boolean isEdit;//编辑;如果资产已经报废不能编辑
    private TextView mTvAssetFieldTitleSource;
    private TextView mTvAssetFieldTitleType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Every return path below calls exitMethod so the trace is always closed.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_asset_details);
        // Both extras are required; the detail object supplies status before the network copy
        // arrives.
        assetDetail = (AssetDetail) getIntent().getSerializableExtra("asset_detail_info");
        mAssetUid = getIntent().getStringExtra("intent_asset_uuid");

        // With either extra missing, the screen toasts and closes before any view is built.
        if (TextUtils.isEmpty(mAssetUid) || assetDetail == null) {
            showToast("参数错误！");
            finish();
            NBSTraceEngine.exitMethod();
            return;
        }

        // Must be set before initControl, which reads isEdit to choose the title and enable the
        // EditTexts.
        isEdit = !Utils.equals(assetDetail.status, "scrapped");
        initControl();

        if (TextUtils.isEmpty(mAssetUid)) {
            showToast("参数错误！");
            finish();
            NBSTraceEngine.exitMethod();
            return;
        }

        // Starts the async chain; until it answers, the fixed views are empty even though
        // assetDetail is set from the intent.
        requestAssetDetail();

        // One catalog picker is built here and reused for every catalog click.
        catalogWindow = new AssetCatalogWindow(this);
        NBSTraceEngine.exitMethod();
    }

    /**
     * Shows a loading dialog, then on success replaces assetDetail with the server copy and fills
     * the views; on failure it only toasts, leaving the views unfilled.
     */
    public void requestAssetDetail() {
        if (TextUtils.isEmpty(mAssetUid)) return;
        showLoadingDialog("");
        AssetService.getInstance().requestAssetDetail(mAssetUid, new EweiCallBack.RequestListener<AssetDetail>()
        {
            @Override
            public void requestInfo(AssetDetail response, boolean networkSuccess, boolean fromDB)
            {
                hideLoadingDialog();
                // Both a response and networkSuccess are needed; fromDB is not consulted.
                if (response != null && networkSuccess) {
                    assetDetail = response;
                    setFixedData(assetDetail);
                } else {
                    showToast("资产详情获取失败");
                }
            }
        });
    }

    /**
     * 设置固定字段数据
     *
     * @param data
     */
    private void setFixedData(AssetDetail data) {
        // Type and source get raw codes here; refreshSystemFixedFields later overwrites them with
        // display names once the field definitions arrive.
        mTvAssetFieldAssetcatalog.setText(data.catalogDsc);
        mTvAssetFieldType.setText(data.type);
        mEtAssetFieldNo.setText(data.no);
        mEtAssetFieldModel.setText(data.model);
        mEtAssetFieldName.setText(data.name);
        mTvAssetFieldCreatedAt.setText(data.createdAt);
        mEtAssetFieldSnNo.setText(data.snNo);
        mTvAssetFieldSource.setText(data.source);
        mEtAssetFieldBrand.setText(data.brand);
        mEtAssetFieldChannel.setText(data.channel);
        mEtAssetFieldSupplier.setText(data.supplier);
        // The US-locale formatter always uses a dot separator and keeps its usual fraction limit
        // of three digits, and with grouping off 12345.5 shows as "12345.5" rather than "12,345.5".
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        numberFormat.setGroupingUsed(false);//去掉千分位
        String amount = "";
        // A null amount shows as empty text, and updateAsset turns empty text back into null.
        if (data.amount != null) {
            amount = numberFormat.format(data.amount);
        }
        mEtAssetFieldAmount.setText(amount);
        String estimateAmount = "";
        if (data.estimateAmount != null) {
            estimateAmount = numberFormat.format(data.estimateAmount);
        }
        mEtAssetFieldEstimateAmount.setText(estimateAmount);
        mTvAssetFieldInsureStartAt.setText(data.insureStartAt);
        mTvAssetFieldInsureOverAt.setText(data.insureOverAt);
        mTvAssetFieldExpectDiscardAt.setText(data.expectDiscardAt);
        mEtAssetFieldConfiguration.setText(data.configuration);
        mEtAssetFieldRemark.setText(data.remark);
        //获取系统自有字段
        getSystemFixedFields();
        // Posted so the scroll to top runs after the new text has been laid out and the content
        // height has changed.
        mSvAssetDetail.post(new Runnable() {
            @Override
            public void run() {
                mSvAssetDetail.fullScroll(ScrollView.FOCUS_UP);
            }
        });

    }

    /**
     * 清除焦点
     */
    private void clearFocus() {
        // Called when a custom row is tapped, so no fixed field keeps focus while a dialog opens.
        mTvAssetFieldAssetcatalog.clearFocus();
        mTvAssetFieldType.clearFocus();
        mEtAssetFieldNo.clearFocus();
        mEtAssetFieldModel.clearFocus();
        mEtAssetFieldName.clearFocus();
        mTvAssetFieldCreatedAt.clearFocus();
        mEtAssetFieldSnNo.clearFocus();
        mTvAssetFieldSource.clearFocus();
        mEtAssetFieldBrand.clearFocus();
        mEtAssetFieldChannel.clearFocus();
        mEtAssetFieldSupplier.clearFocus();
        mEtAssetFieldAmount.clearFocus();
        mEtAssetFieldEstimateAmount.clearFocus();
        mTvAssetFieldInsureStartAt.clearFocus();
        mTvAssetFieldInsureOverAt.clearFocus();
        mTvAssetFieldExpectDiscardAt.clearFocus();
        mEtAssetFieldConfiguration.clearFocus();
        mEtAssetFieldRemark.clearFocus();
    }

    /**
     * Loads every system field definition; only a successful non-empty list continues the chain,
     * so on failure the custom field list is never loaded and its height never recalculated.
     */
    private void getSystemFixedFields() {
        showLoadingDialog("");
        AssetService.getInstance().listAllSystemCustomFields(new EweiCallBack.RequestListener<AssetCustomFieldsResult>() {
            @Override
            public void requestInfo(AssetCustomFieldsResult response, boolean networkSuccess, boolean fromDB)
            {
                hideLoadingDialog();
                if (networkSuccess && response != null && response.list != null && response.list.size() > 0) {
                    refreshSystemFixedFields(response.list);
                    // Uses the raw type code from the server copy to fetch that type's custom
                    // form.
                    requestAssetTypeFields(assetDetail.type);

                }
            }
        });
    }

    /**
     * 刷新字典数据
     *
     * @param list
     */
    private void refreshSystemFixedFields(List<CustomField> list) {
        // The map is created only when a field with a system key exists; a second field with the
        // same key replaces the first.
        if (list != null && list.size() > 0) {
            for (CustomField fields : list) {
                if (TextUtils.isEmpty(fields.systemFieldKey)) continue;
                if (sysCstFieldHashMap == null) {
                    sysCstFieldHashMap = new HashMap<>();
                }
                sysCstFieldHashMap.put(fields.systemFieldKey, fields);
                switch (fields.systemFieldKey) {
                    case "type":
                        // A required field gets a star after its label, so a title "Type" becomes
                        // "Type*".
                        mTvAssetFieldTitleType.setText(fields.required ? fields.title + "*" : fields.title);
                        // The cascade lookup gives "-" for no match while the options lookup gives
                        // empty text, so an unmatched type shows "-" and an unmatched source shows
                        // nothing.
                        mTvAssetFieldType.setText(getCascadeOptionsValue(fields, assetDetail.type));
                        break;
                    case "source":
                        mTvAssetFieldTitleSource.setText(fields.required ? fields.title + "*" : fields.title);
                        mTvAssetFieldSource.setText(getOptionsValue(fields, assetDetail.source));
                        break;
                }
            }
        }

        // Refreshes the list even though this method does not change its rows.
        mFFAdapter.notifyDataSetChanged();
    }

    /**
     * 根据资产类型获取自定义字段
     */
    private void  requestAssetTypeFields(String assetType){
        //清除数据
        if(mFFList != null){
            // The old type's rows are dropped at once, before the async response, so any unsaved
            // custom edits are discarded on a type change.
            mFFList.clear();
        }

        if (mFFAdapter != null) {
            mFFAdapter.removeAll();
        }

        // With no type, the list stays empty and its height is recalculated to zero.
        if (TextUtils.isEmpty(assetType)) {
            calculationHeight();
            return;
        }

        // No loading dialog here, and networkSuccess is not checked; any null or empty form just
        // leaves the list empty with its height recalculated.
        AssetService.getInstance().findByAssetType(assetType, new EweiCallBack.RequestListener<AssetCustomForm>() {
            @Override
            public void requestInfo(AssetCustomForm response, boolean networkSuccess, boolean fromDB)
            {
                if (response != null && response.assetCustomFormFields != null && response.assetCustomFormFields.size() > 0) {
                    //利用Collections工具类的sort方法对集合进行排序
                    Collections.sort(response.assetCustomFormFields, COMP_FIELDS_POSITION);
                    addCustomFormFields(response.assetCustomFormFields);
                }else {
                    calculationHeight();
                }
            }
        });
    }

    /**
     * 设置自定义字段
     *
     * @param list
     */
    private void addCustomFormFields(List<AssetCustomFormFields> list) {

        // Form entries without a field definition are skipped and produce no row.
        for (AssetCustomFormFields fields : list) {
            if (fields.customField == null) continue;
            AssetProperty property = new AssetProperty();
            property.name = fields.customField.title;
            property.systemFieldKey = "asset_customfield";
            // The row holds the form's own CustomField object, so writes to property.obj.value in
            // dialogs are what updateAsset later reads.
            property.obj = fields.customField;
            property.required = fields.customField.required;
            property.notes = fields.customField.notes;


            // Stored values are matched by custom field id; a field with no stored value keeps a
            // null row id and null content, so updateAsset sends it as a new value.
            if (assetDetail.assetCustomFields != null && list.size() > 0) {
                //赋值数据
                for (AssetFieldsValue value : assetDetail.assetCustomFields) {
                    if (!Utils.equals(fields.customField.id, value.customField.id))
                        continue;

                    // Keeping the stored value's id lets the update target the existing value
                    // record.
                    property.id = value.id;
                    property.obj.value = value.value;

                    // content is the display text and obj.value the raw value; for example a
                    // multi_options raw ["2","1"] with options 1=A, 2=B displays as "B,A".
                    if (Utils.equals(fields.customField.type, "multi_options")) {
                        //多选字段
                        property.content = getMultiOptionsValue(fields.customField, value.value);
                    } else if (Utils.equals(fields.customField.type, "options")) {
                        //单选字段
                        property.content = getOptionsValue(fields.customField, value.value);
                    } else if (Utils.equals(fields.customField.type, "cascade_options")) {
                        //级联字段
                        property.content = getCascadeOptionsValue(fields.customField, value.value);
                    } else if (Utils.equals(fields.customField.type, "date_to_date") && !TextUtils.isEmpty(value.value)) {
                        // A date range is stored as a JSON string array; exactly two entries
                        // display as "start - end", otherwise content stays unset.
                        List<String> datas = GsonUtils.parsingToListT(value.value, String[].class);
                        if (datas != null && datas.size() == 2) {
                            property.content = datas.get(0) + " - " + datas.get(1);
                        }
                    } else {
                        property.content = value.value;
                    }
                    // Only the first stored value with a matching field id is used.
                    break;
                }
            }

            mFFList.add(property);

        }

        // The adapter was emptied in requestAssetTypeFields, so it now holds exactly this form's
        // rows.
        mFFAdapter.addList(mFFList);
        mFFAdapter.notifyDataSetChanged();
        // Height must be recomputed after rows change, because the list sits in a ScrollView.
        calculationHeight();
    }

    /**
     * 计算listview高度
     */
    private void calculationHeight() {
        //计算listview高度
        int totalHeight = 0;
        // A ListView inside a ScrollView does not size itself, so each row is built and measured
        // with unspecified size to sum the full height.
        int count = mFFAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View listItem = mFFAdapter.getView(i, null, mlvAssetFieldList);
            listItem.measure(0, 0);
            // Each row adds its height here, and the count-times divider term below adds the
            // dividers, so 3 rows of 100px with a 2px divider give 300 + 6 = 306px.
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = mlvAssetFieldList.getLayoutParams();
        params.height = totalHeight + (mlvAssetFieldList.getDividerHeight() * count);
        mlvAssetFieldList.setLayoutParams(params);
        // Posted so the scroll to top runs after the new list height is applied.
        mSvAssetDetail.post(new Runnable() {
            @Override
            public void run() {
                mSvAssetDetail.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Parses the field's options as parents with children; a parent match returns its name, a
     * child match returns "Parent/Child", and an empty value, parse failure or no match returns
     * "-", e.g. a value under parent "B" with child "B1" gives "B/B1".
     */
    private String getCascadeOptionsValue(CustomField customField, String value) {
        if (!TextUtils.isEmpty(value)) {
            List<CascadeParents> parentsList = null;
            TypeToken<List<CascadeParents>> token = new TypeToken<List<CascadeParents>>() {
            };

            try {
                Gson gson = GsonUtils.getGsonUtils();
                Type type = token.getType();
                // A JsonSyntaxException is logged and treated as no options, which ends in "-".
                parentsList = (List<CascadeParents>) NBSGsonInstrumentation.fromJson(gson, customField.customFieldOptions, type);
            } catch (JsonSyntaxException e) {
                LogUtils.i(TAG,e.toString());
            }

            if (parentsList != null && parentsList.size() > 0) {
                for (CascadeParents parents : parentsList) {
                    // A parent is checked before its children, and the first match in list order
                    // wins.
                    if (Utils.equals(value, parents.value)) return parents.name;

                    if (parents.children != null && parents.children.size() > 0) {
                        for (NameValue nameValue : parents.children) {
                            if (Utils.equals(value, nameValue.value))
                                return parents.name + "/" + nameValue.name;
                        }
                    }
                }

            }
        }

        return "-";
    }

    /**
     * Returns the name of the first option whose value equals the given value, or empty text for
     * an empty value, unparsable options or no match.
     */
    private String getOptionsValue(CustomField customField, String value) {
        String result = "";
        if (!TextUtils.isEmpty(value)) {
            List<NameValue> nameValues = PropertyUtils.parsingPriority(customField.customFieldOptions);
            if (nameValues != null && nameValues.size() > 0) {
                for (NameValue nameValue : nameValues) {
                    if (Utils.equals(value, nameValue.value)) {
                        result = nameValue.name;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Parses the value as a JSON array of option values and maps each to its option name in array
     * order, skipping unmatched entries; the result is comma-joined, or empty text.
     */
    private String getMultiOptionsValue(CustomField customField, String value) {
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(value)) {
            List<NameValue> nameValues = PropertyUtils.parsingPriority(customField.customFieldOptions);
            String[] values = new String[0];
            try {
                Gson gson = GsonUtils.getGsonUtils();
                // On a parse error the empty array stays, and a JSON null gives null; both lead to
                // empty text through the check below.
                values = (String[]) NBSGsonInstrumentation.fromJson(gson, value, String[].class);
            } catch (JsonSyntaxException e) {
                LogUtils.i(TAG,e.toString());
            }
            if (values != null && values.length > 0 && nameValues != null && nameValues.size() > 0) {
                for (String current : values) {
                    for (NameValue nameValue : nameValues) {
                        if (Utils.equals(current, nameValue.value)) {
                            // A comma goes only between names, never before the first.
                            if (sb.toString().isEmpty()) {
                                sb.append(nameValue.name);
                            } else {
                                sb.append("," + nameValue.name);
                            }
                            break;
                        }
                    }
                }


            }
        }

        return sb.toString();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls bracket the switch; every case ends in break, so the exit call
        // always runs.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_asset_field_assetcatalog: {
                //目录
                if(catalogWindow == null) break;
                // For a scrapped asset the catalog click does nothing, while the other fields
                // still open locked dialogs.
                if(!isEdit) break;

                // The current catalog id, or null when none, preselects the picker.
                Integer id = null;
                if (assetDetail.assetCatalog != null) {
                    id = assetDetail.assetCatalog.id;
                }

                catalogWindow.initData(id);
                catalogWindow.setConfirmonClickListener(new AssetCatalogWindow.ConfirmonClickListener() {

                    @Override
                    public void confirmClick(String text, AssetCatalog catalog) {
                        // The chosen catalog is kept in assetDetail, which updateAsset requires to
                        // be non-null.
                        assetDetail.assetCatalog = catalog;
                        mTvAssetFieldAssetcatalog.setText(text);
                        catalogWindow.hide();
                    }
                });

                catalogWindow.show();
                break;
            }
            case R.id.tv_asset_field_type: {
                //类型
                CustomField fields = sysCstFieldHashMap != null ? sysCstFieldHashMap.get("type") : null;
                if (fields == null) break;
                // Sets the current raw type as the dialog's preset.
                fields.value = assetDetail.type;
                // A scrapped asset gets a locked, view-only dialog.
                dialogManage.setIsLock(!isEdit);
                dialogManage.setReturnValueListener(new AbstractCustomFieldDialog.ReturnValueListener() {
                    @Override
                    public void returnResult(String content, String value) {
                        mTvAssetFieldType.setText(content);
                        assetDetail.type = String.valueOf(value);
                        // Picking a type reloads the custom form, dropping the old rows and their
                        // unsaved edits.
                        requestAssetTypeFields(String.valueOf(assetDetail.type));
                    }
                });
                dialogManage.showDialog(this, fields);
                break;
            }
            case R.id.tv_asset_field_createdat: {
                //创建时间
                CustomField field = new CustomField();
                // A local date_time field drives the dialog, preset with the text shown.
                field.type = "date_time";
                field.value = mTvAssetFieldCreatedAt.getText().toString();
                field.title = "新增时间";
                dialogManage.setIsLock(!isEdit);
                dialogManage.setReturnListener(new AbstractCustomFieldDialog.ReturnListener() {
                    @Override
                    public void returnResult(String content) {
                        mTvAssetFieldCreatedAt.setText(content);
                        // Stored so updateAsset sends the picked value.
                        assetDetail.createdAt = content;
                    }
                });
                dialogManage.showDialog(this, field);
                break;
            }
            case R.id.tv_asset_field_source: {
                //来源
                CustomField field = sysCstFieldHashMap != null ? sysCstFieldHashMap.get("source") : null;
                if (field == null) break;
                // Presets the dialog with the current source value.
                field.value = assetDetail.source;
                dialogManage.setIsLock(!isEdit);
                dialogManage.setReturnValueListener(new AbstractCustomFieldDialog.ReturnValueListener() {
                    @Override
                    public void returnResult(String content, String value) {
                        mTvAssetFieldSource.setText(content);
                        // The display text goes to the view and the raw option value is stored as source.
                        assetDetail.source = value;
                    }
                });
                dialogManage.showDialog(this, field);
                break;
            }
            case R.id.tv_asset_field_insure_startat: {
                //保险开始时间
                CustomField field = new CustomField();
                // Same pattern as the created time, for the insurance start date.
                field.type = "date_time";
                field.value = mTvAssetFieldInsureStartAt.getText().toString();
                field.title = "起始时间";
                dialogManage.setIsLock(!isEdit);
                dialogManage.setReturnListener(new AbstractCustomFieldDialog.ReturnListener() {
                    @Override
                    public void returnResult(String content) {
                        mTvAssetFieldInsureStartAt.setText(content);
                        // Stored so updateAsset sends the new start date.
                        assetDetail.insureStartAt = content;
                    }
                });
                dialogManage.showDialog(this, field);
                break;
            }
            case R.id.tv_asset_field_insure_overat: {
                //保险结束时间
                CustomField field = new CustomField();
                // Same pattern, for the insurance end date.
                field.type = "date_time";
                field.value = mTvAssetFieldInsureOverAt.getText().toString();
                field.title = "过保时间";
                dialogManage.setIsLock(!isEdit);
                dialogManage.setReturnListener(new AbstractCustomFieldDialog.ReturnListener() {
                    @Override
                    public void returnResult(String content) {
                        mTvAssetFieldInsureOverAt.setText(content);
                        // Stored so updateAsset sends the new end date.
                        assetDetail.insureOverAt = content;
                    }
                });
                dialogManage.showDialog(this, field);
                break;
            }
            case R.id.tv_asset_field_expect_discardat: {
                //预计报废时间
                CustomField field = new CustomField();
                // Same pattern, for the expected scrap date.
                field.type = "date_time";
                field.value = mTvAssetFieldExpectDiscardAt.getText().toString();
                field.title = "报废时间";
                dialogManage.setIsLock(!isEdit);
                dialogManage.setReturnListener(new AbstractCustomFieldDialog.ReturnListener() {
                    @Override
                    public void returnResult(String content) {
                        mTvAssetFieldExpectDiscardAt.setText(content);
                        // Stored so updateAsset sends the new scrap date.
                        assetDetail.expectDiscardAt = content;
                    }
                });
                dialogManage.showDialog(this, field);
                break;
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Runs once from onCreate after isEdit is set; it creates the shared dialog manager, picks the
     * title, binds views and listeners, and disables the EditTexts for a scrapped asset.
     */
    private void initControl() {
        dialogManage = new DialogManage();
        if (isEdit) {
            // Only an editable asset gets the finish button that runs updateAsset.
            initTitle("编辑", "finish");
            setFinishClick("完成", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    updateAsset();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            initTitle("编辑");
        }


        mSvAssetDetail = (ScrollView) findViewById(R.id.sv_asset_detail);
        mlvAssetFieldList = (ListView) findViewById(R.id.lv_asset_field_list);
        mFFAdapter = new AssetFixedFieldsAdapter(this);
        // The adapter exists before any data arrives, which the later callbacks and
        // calculationHeight rely on.
        mlvAssetFieldList.setAdapter(mFFAdapter);
        mlvAssetFieldList.setOnItemLongClickListener(this);//长按监听
        mlvAssetFieldList.setOnItemClickListener(this);
        // Catalog, type, date and source views are TextViews that open pickers through onClick
        // instead of taking typed input.
        mTvAssetFieldAssetcatalog = (TextView) findViewById(R.id.tv_asset_field_assetcatalog);
        mTvAssetFieldAssetcatalog.setOnClickListener(this);
        mTvAssetFieldType = (TextView) findViewById(R.id.tv_asset_field_type);
        mTvAssetFieldType.setOnClickListener(this);
        mTvAssetFieldCreatedAt = (TextView) findViewById(R.id.tv_asset_field_createdat);
        mTvAssetFieldInsureStartAt = (TextView) findViewById(R.id.tv_asset_field_insure_startat);
        mTvAssetFieldInsureOverAt = (TextView) findViewById(R.id.tv_asset_field_insure_overat);
        mTvAssetFieldExpectDiscardAt = (TextView) findViewById(R.id.tv_asset_field_expect_discardat);

        mTvAssetFieldCreatedAt.setOnClickListener(this);
        mTvAssetFieldInsureStartAt.setOnClickListener(this);
        mTvAssetFieldInsureOverAt.setOnClickListener(this);
        mTvAssetFieldExpectDiscardAt.setOnClickListener(this);

        mTvAssetFieldSource = (TextView) findViewById(R.id.tv_asset_field_source);
        mTvAssetFieldSource.setOnClickListener(this);

        //EditText
        mEtAssetFieldNo = (EditText) findViewById(R.id.et_asset_field_no);
        mEtAssetFieldName = (EditText) findViewById(R.id.et_asset_field_name);
        mEtAssetFieldModel = (EditText) findViewById(R.id.et_asset_field_model);
        mEtAssetFieldSnNo = (EditText) findViewById(R.id.et_asset_field_snno);
        mEtAssetFieldBrand = (EditText) findViewById(R.id.et_asset_field_brand);
        mEtAssetFieldChannel = (EditText) findViewById(R.id.et_asset_field_channel);
        mEtAssetFieldSupplier = (EditText) findViewById(R.id.et_asset_field_supplier);
        mEtAssetFieldAmount = (EditText) findViewById(R.id.et_asset_field_amount);
        mEtAssetFieldEstimateAmount = (EditText) findViewById(R.id.et_asset_field_estimateamount);
        mEtAssetFieldConfiguration = (EditText) findViewById(R.id.et_asset_field_configuration);
        mEtAssetFieldRemark = (EditText) findViewById(R.id.et_asset_field_remark);

        // Disabled fields still show their text; they just cannot be typed into.
        mEtAssetFieldNo.setEnabled(isEdit);
        mEtAssetFieldName.setEnabled(isEdit);
        mEtAssetFieldModel.setEnabled(isEdit);
        mEtAssetFieldSnNo.setEnabled(isEdit);
        mEtAssetFieldBrand.setEnabled(isEdit);
        mEtAssetFieldChannel.setEnabled(isEdit);
        mEtAssetFieldSupplier.setEnabled(isEdit);
        mEtAssetFieldAmount.setEnabled(isEdit);
        mEtAssetFieldEstimateAmount.setEnabled(isEdit);
        mEtAssetFieldConfiguration.setEnabled(isEdit);
        mEtAssetFieldRemark.setEnabled(isEdit);
        // These label views are only written after the system fields arrive.
        mTvAssetFieldTitleType = (TextView) findViewById(R.id.tv_asset_field_title_type);
        mTvAssetFieldTitleSource = (TextView) findViewById(R.id.tv_asset_field_title_source);

    }

    /**
     * 更新资产
     */
    private void updateAsset() {
        // Copies and checks fields in order; the first failure toasts and returns without sending,
        // though fields copied before it stay written into assetDetail.
        assetDetail.no = mEtAssetFieldNo.getText().toString();
        if (TextUtils.isEmpty(assetDetail.no)) {
            showToast("资产编码不能为空");
            return;
        }
        assetDetail.name = mEtAssetFieldName.getText().toString();
        if (TextUtils.isEmpty(assetDetail.name)) {
            showToast("资产名称不能为空");
            return;
        }

        // A catalog is required; it can only be set through the catalog picker.
        if (assetDetail.assetCatalog == null) {
            showToast("资产目录不能为空");
            return;
        }

        assetDetail.model = mEtAssetFieldModel.getText().toString();
        assetDetail.snNo = mEtAssetFieldSnNo.getText().toString();
        assetDetail.brand = mEtAssetFieldBrand.getText().toString();
        assetDetail.channel = mEtAssetFieldChannel.getText().toString();
        assetDetail.supplier = mEtAssetFieldSupplier.getText().toString();
        String amount = mEtAssetFieldAmount.getText().toString();
        if (!TextUtils.isEmpty(amount)) {
            // Integer part is 0 or up to 9 digits without a leading zero, with an optional one or
            // two decimals: "12.5" and "123456789.99" pass, "012", "1.234" and "1234567890" fail.
            if (!Utils.isValidity(amount, "^(0|[1-9][0-9]{0,8})(\\.[0-9]{1,2})?$")) {
                showToast("资产金额格式不正确");
                return;
            }
            assetDetail.amount = Double.valueOf(amount);
        } else {
            // Empty input clears the amount to null rather than zero.
            assetDetail.amount = null;
        }

        String estimateAmount = mEtAssetFieldEstimateAmount.getText().toString();
        if (!TextUtils.isEmpty(estimateAmount)) {
            if (!Utils.isValidity(estimateAmount, "^(0|[1-9][0-9]{0,8})(\\.[0-9]{1,2})?$")) {
                showToast("资产价值格式不正确");
                return;
            }
            assetDetail.estimateAmount = Double.valueOf(estimateAmount);
        } else {
            assetDetail.estimateAmount = null;
        }

        assetDetail.configuration = mEtAssetFieldConfiguration.getText().toString();
        assetDetail.remark = mEtAssetFieldRemark.getText().toString();

        // Source and type are checked only when their system definition marks them required.
        CustomField field = sysCstFieldHashMap != null ? sysCstFieldHashMap.get("source") : null;
        if (field != null && field.required) {
            if (TextUtils.isEmpty(assetDetail.source)) {
                showToast(field.title + "不能为空");
                return;
            }
        }
        field = sysCstFieldHashMap != null ? sysCstFieldHashMap.get("type") : null;
        if (field != null && field.required) {
            if (TextUtils.isEmpty(assetDetail.type)) {
                showToast(field.title + "不能为空");
                return;
            }
        }

        // The stored values are emptied and refilled from the adapter rows, so fields from a
        // previous type's form are not sent.
        if (assetDetail.assetCustomFields != null) {
            assetDetail.assetCustomFields.clear();
        } else {
            assetDetail.assetCustomFields = new ArrayList<>();
        }

        if (mFFAdapter != null && mFFAdapter.getList() != null && !mFFAdapter.getList().isEmpty()) {
            for (AssetProperty property : mFFAdapter.getList()) {
                AssetFieldsValue value = new AssetFieldsValue();
                // Each value carries a new AssetDetail holding only the asset id, as a reference
                // to the asset.
                value.asset = new AssetDetail();
                value.asset.id = assetDetail.id;
                // Null for rows with no stored value, so they are sent as new values.
                value.id = property.id;
                value.customField = new CustomField();
                CustomField cField = property.obj;
                // A required row with an empty raw value stops the update; an unchecked checkbox
                // holds "" and counts as empty.
                if (property.required && TextUtils.isEmpty(cField.value)) {
                    showToast(property.name + "不能为空");
                    return;
                }

                value.value = cField.value;
                value.customField.id = cField.id;
                assetDetail.assetCustomFields.add(value);
            }
        }

        // Logs the whole request body as JSON.
        LogUtils.i(TAG, GsonUtils.toJson(assetDetail));
        showLoadingDialog(null);
        // On success it returns RESULT_OK and closes; on failure the dialog is hidden with no
        // message and the screen stays open.
        AssetService.getInstance().updateAsset(assetDetail, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object response, boolean networkSuccess, boolean fromDB)
            {
                hideLoadingDialog();
                if (networkSuccess) {
                    showToast("更新资产成功");
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Copies the row's display text; when it looks like a mobile or landline number a call
        // dialog is offered too.
        AssetProperty item = (AssetProperty) parent.getAdapter().getItem(position);

        if (item != null && !TextUtils.isEmpty(item.content)) {

            //把内容复制到粘贴板
            ClipboardManager clipboard =
                    (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

            clipboard.setText(item.content);
            ToastUtils.showToast("该消息已复制");

            if (Utils.isMobileNO(item.content) || Utils.isTelephone(item.content)) {
                new CallDialog(this)
                        .setPhone(item.content)
                        .show();
            }
            // Returns true only when something was copied, so the long press is consumed only
            // then.
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Enter and exit calls bracket the handler for the tracing instrumentation.
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        clearFocus();
        final AssetProperty assetProperty = (AssetProperty) mFFAdapter.getItem(position);
        if (assetProperty != null) {
            final CustomField cf = assetProperty.obj;

            // Checkboxes toggle in place; option types use the shared manager with a value
            // listener, date ranges get their own dialog, and all others use a text listener.
            if (Utils.equals(cf.type, "checkbox")) {
                //复选框直接切换选中状态
                assetProperty.content = Utils.equals(assetProperty.content, "1") ? "" : "1";
                assetProperty.obj.value = assetProperty.content;
                mFFAdapter.setData(position, assetProperty);
                mFFAdapter.notifyDataSetChanged();
            } else {
                if (propertyManage == null) {
                    propertyManage = new DialogManage();
                }
                // A scrapped asset opens view-only dialogs.
                propertyManage.setIsLock(!isEdit);
                // Clears the listener left by a previous row before a new one is set.
                propertyManage.reSetListener();
                if (Utils.equals(cf.type, "options")
                        || Utils.equals(cf.type, "multi_options")
                        || Utils.equals(cf.type, "cascade_options")) {
                    propertyManage.setReturnValueListener(new AbstractCustomFieldDialog.ReturnValueListener() {
                        @Override
                        public void returnResult(String content, String value) {
                            // An empty choice on a required field toasts and keeps the old value.
                            if (cf.required && TextUtils.isEmpty(content)) {
                                showToast(String.format("请输入%1$s", cf.title));
                            } else {
                                assetProperty.content = content;
                                // The raw value goes to the field object read by updateAsset, the
                                // display text to the row.
                                assetProperty.obj.value = value;
                                mFFAdapter.setData(position, assetProperty);
                                mFFAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    propertyManage.showDialog(this, cf);

                } else if (Utils.equals(cf.type, "date_to_date")) {

                    // A new dialog is built for each tap and preset from the field; its result is
                    // stored without a required check.
                    DateToDateForAssetDialog dialog = new DateToDateForAssetDialog(this);
                    dialog.updateData(cf);
                    dialog.setOnlyShow(!isEdit);
                    dialog.setReturnValueListener(new AbstractCustomFieldDialog.ReturnValueListener() {
                        @Override
                        public void returnResult(String content, String value) {
                            assetProperty.content = content;
                            assetProperty.obj.value = value;
                            mFFAdapter.setData(position, assetProperty);
                            mFFAdapter.notifyDataSetChanged();
                        }
                    });
                    dialog.showDialog();

                } else {
                    propertyManage.setReturnListener(new AbstractCustomFieldDialog.ReturnListener() {
                        @Override
                        public void returnResult(String content) {
                            if (cf.required && TextUtils.isEmpty(content)) {
                                showToast(String.format("请输入%1$s", cf.title));
                            } else {
                                assetProperty.content = content;
                                // For plain fields the display text and the raw value are the same
                                // string.
                                assetProperty.obj.value = content;
                                mFFAdapter.setData(position, assetProperty);
                                mFFAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    propertyManage.showDialog(this, cf);
                }
            }
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The lifecycle overrides below only report events to the tracing instrumentation before
        // or around the normal super call.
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

    /** 自定义表单字段比较器：按位置排序，位置相同按id排序 */
    private static final Comparator COMP_FIELDS_POSITION = new Comparator<AssetCustomFormFields>()
    {
        // Orders by position, then by id, using compareTo on both, so both must be non-null;
        // positions 2,1,1 with ids 7,9,3 sort to (1,3), (1,9), (2,7).
        @Override
        public int compare(AssetCustomFormFields first, AssetCustomFormFields second)
        {
            int result = first.position.compareTo(second.position);
            if (0 == result) {
                result = first.id.compareTo(second.id);
            }
            return result;
        }
    };

}
