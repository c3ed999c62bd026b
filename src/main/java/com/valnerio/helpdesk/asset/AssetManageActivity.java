/*
 * Displays one asset's details and launches the screens that edit or act on it. onCreate reads the
 * asset uuid and calls requestAssetDetail. On success, setFixedData fills the fixed text views and
 * starts two independent requests. getSystemFixedFields relabels the type, location and source
 * views from the system custom field definitions. requestAssetTypeFields loads the type's custom
 * form, turns each field plus the asset's stored value into an adapter row, and sizes the ListView
 * to fit. Edit and operation screens are started for a result, and a RESULT_OK reply repeats the
 * whole load. Long-pressing a field copies its text and offers a call dialog for phone numbers.
 */
package com.valnerio.helpdesk.asset;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.valnerio.helpdesk.widget.ActionSheetDialog;
import com.valnerio.helpdesk.widget.dialog.CallDialog;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AssetManageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, View.OnLongClickListener {
	//region view
	//固定字段列表
	private ListView mlvAssetFieldList;
	//标题部分
	private TextView mTvAssetTitleName;
	private TextView mTvAssetTitleStatus;
	private TextView mTvAssetTitleNo;
	private TextView mTvAssetTitleLocation;
	private TextView mTvAssetTitleUserName;
	//固定字段部分
	private TextView mTvAssetFieldAssetcatalog;
	private TextView mTvAssetFieldNo;
	private TextView mTvAssetFieldType;
	private TextView mTvAssetFieldCreatedAt;
	private TextView mTvAssetFieldName;
	private TextView mTvAssetFieldSnNo;
	private TextView mTvAssetFieldModel;
	private TextView mTvAssetFieldSource;
	private TextView mTvAssetFieldBrand;
	private TextView mTvAssetFieldChannel;
	private TextView mTvAssetFieldSupplier;
	private TextView mTvAssetFieldAmount;
	private TextView mTvAssetFieldEstimateAmount;
	private TextView mTvAssetFieldInsureStartAt;
	private TextView mTvAssetFieldInsureOverAt;
	private TextView mTvAssetFieldExpectDiscardAt;
	private TextView mTvAssetFieldConfiguration;
	private TextView mTvAssetFieldRemark;

	private TextView mTvAssetEdit;
	private TextView mTvAssetMore;
	private ActionSheetDialog actionSheetDialog;
	private ScrollView mSvAssetDetail;

	//自定义字段（系统类型）
	public ArrayList<CustomField> assetSystemCustomFields;
	//自定义字段（固定）
	private TextView mTvAssetFieldTitleType;
	private TextView mTvAssetFieldTitleSource;
	//endregion

	//region args
	private static final String TAG = AssetManageActivity.class.getSimpleName();
	/**
	 * Last successful detail response, or null before the first one. It is passed as an extra to
	 * every screen opened from here, and refreshSystemFixedFields reads it to map type, location
	 * and source values.
	 */
	private AssetDetail assetDetail;
	/**
	 * Taken from the "intent_asset_uuid" extra in onCreate. requestAssetDetail does nothing while
	 * it is empty.
	 */
	private String mAssetUid;
	private List<AssetProperty> mFFList = new ArrayList<>();
	private AssetFixedFieldsAdapter mFFAdapter;
	/**
	 * Values stored on this asset for its custom fields. addCustomFormFields matches them to form
	 * fields by custom field id.
	 */
	private List<AssetFieldsValue> assetCustomFields;
	/**
	 * Reassigned for each form field inside addCustomFormFields and read nowhere else in this
	 * class.
	 */
	private AssetProperty tempTp;
	//endregion


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_asset);
		// Views are bound before the uuid check and the request, because the response callback
		// writes straight into them.
		initControl();
		mAssetUid = getIntent().getStringExtra("intent_asset_uuid");
		if (TextUtils.isEmpty(mAssetUid)) {
			// A missing uuid ends the screen. The return stops requestAssetDetail from being
			// reached after finish().
			showToast("参数错误！");
			finish();
			return;
		}
		requestAssetDetail();
	}

	public void requestAssetDetail() {
		// Public and reused by onActivityResult, so a reload after an edit or operation goes
		// through this same path.
		if (TextUtils.isEmpty(mAssetUid)) return;
		showLoadingDialog("");
		AssetService.getInstance().requestAssetDetail(mAssetUid, new EweiCallBack.RequestListener<AssetDetail>() {
			@Override
			public void requestInfo(AssetDetail t, boolean success, boolean isMock) {
				hideLoadingDialog();
				if (t != null && success) {
					// Both fields are stored before setFixedData runs, because the follow-up
					// requests it starts read assetDetail and assetCustomFields when their
					// responses arrive. On failure the previous detail and views stay as they
					// were.
					assetDetail = t;
					assetCustomFields = t.assetCustomFields;
					setFixedData(t);
				} else {
					showToast("资产详情获取失败");
				}
			}
		});
	}

	private void setFixedData(AssetDetail t) {
		//region 加载数据
		//标题部分
		mTvAssetTitleName.setText(t.name);
		mTvAssetFieldAssetcatalog.setText(t.catalogDsc);
		// This is the raw type value. refreshSystemFixedFields later replaces it with the cascade
		// option's display name once the system field definitions load.
		mTvAssetFieldType.setText(t.type);
		mTvAssetTitleNo.setText("#" + t.no);
		mTvAssetFieldNo.setText(t.no);
		mTvAssetFieldModel.setText(t.model);
		mTvAssetFieldName.setText(t.name);
		mTvAssetFieldCreatedAt.setText(t.createdAt);
		mTvAssetTitleUserName.setText("负责人：" + t.userName);

		mTvAssetFieldSnNo.setText(t.snNo);
		mTvAssetFieldSource.setText(t.source);
		mTvAssetFieldBrand.setText(t.brand);
		mTvAssetFieldChannel.setText(t.channel);
		mTvAssetFieldSupplier.setText(t.supplier);
		// Grouping is off, so a value like 12345.5 shows as "12345.5" and not "12,345.5" in a
		// grouping locale. A null amount leaves the view blank.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);
		String amount = "";
		if (t.amount != null) {
			amount = nf.format(t.amount);
		}
		mTvAssetFieldAmount.setText(amount);
		String estimateAmount = "";
		if (t.estimateAmount != null) {
			estimateAmount = nf.format(t.estimateAmount);
		}
		mTvAssetFieldEstimateAmount.setText(estimateAmount);
		mTvAssetFieldInsureStartAt.setText(t.insureStartAt);
		mTvAssetFieldInsureOverAt.setText(t.insureOverAt);
		mTvAssetFieldExpectDiscardAt.setText(t.expectDiscardAt);
		mTvAssetFieldConfiguration.setText(t.configuration);
		mTvAssetFieldRemark.setText(t.remark);
		//endregion
		if (Utils.equals(t.status, "unused")) {
			mTvAssetTitleStatus.setText("入库");
			// Raw location value. For an "unused" asset, refreshSystemFixedFields overwrites it
			// with the option name.
			mTvAssetTitleLocation.setText(t.location);
			mTvAssetTitleStatus.setBackgroundResource(R.drawable.shape_asset_status_unused);
		} else if (Utils.equals(t.status, "inused")) {
			mTvAssetTitleStatus.setText("出库");
			mTvAssetTitleLocation.setText(t.deliverType);
			mTvAssetTitleStatus.setBackgroundResource(R.drawable.shape_asset_status_inused);
		} else if (Utils.equals(t.status, "scrapped")) {
			mTvAssetTitleStatus.setText("报废");
			mTvAssetTitleLocation.setVisibility(View.GONE);
			mTvAssetTitleStatus.setBackgroundResource(R.drawable.shape_asset_status_scrapped);
			//如果报废了，操作按钮全部不显示
			mTvAssetEdit.setVisibility(View.GONE);
			mTvAssetMore.setVisibility(View.GONE);
		}
		//获取系统自定义字段
		getSystemFixedFields();
		//加载资产类型的自定义字段
		requestAssetTypeFields(t.type);
		// Posted so the jump to the top runs after the new text has been laid out. Scrolling
		// before layout would use stale content heights.
		mSvAssetDetail.post(new Runnable() {
			@Override
			public void run() {
				mSvAssetDetail.fullScroll(View.FOCUS_UP);
			}
		});
	}

	/**
	 * 获取系统自定义字段
	 */
	private void getSystemFixedFields() {
		// The loading dialog is hidden when this request's callback runs. The request from
		// requestAssetTypeFields shows no dialog of its own.
		showLoadingDialog("");
		AssetService.getInstance().listAllSystemCustomFields(new EweiCallBack.RequestListener<AssetCustomFieldsResult>() {
			@Override
			public void requestInfo(AssetCustomFieldsResult t, boolean success, boolean isMock) {
				hideLoadingDialog();
				// On failure or an empty list, assetSystemCustomFields keeps its earlier value
				// (null on the first load). The labels then stay as the layout defines them.
				if (success && t != null && t.list != null && t.list.size() > 0) {
					assetSystemCustomFields = t.list;
					refreshSystemFixedFields();
				}
			}
		});
	}

	/**
	 * 刷新系统固定字段
	 */
	private void refreshSystemFixedFields() {
		// Each definition is dispatched by systemFieldKey. Definitions with an empty key, or a key
		// other than type, location or source, are skipped.
		if (assetSystemCustomFields != null && assetSystemCustomFields.size() > 0) {
			for (CustomField customField : assetSystemCustomFields) {
				if (TextUtils.isEmpty(customField.systemFieldKey)) continue;
				switch (customField.systemFieldKey) {
					case "type":
						//类型
						mTvAssetFieldTitleType.setText(customField.required ? customField.title + "*" : customField.title);
						mTvAssetFieldType.setText(getCascadeOptionsValue(customField, assetDetail.type));
						break;
					case "location":
						//位置
						if (Utils.equals(assetDetail.status, "unused")) { //如果资产是入库，则字段是位置，否则是出库类型禁用此字段
							mTvAssetTitleLocation.setText(getOptionsValue(customField, assetDetail.location));
						}
						break;
					case "source":
						//来源
						mTvAssetFieldTitleSource.setText(customField.required ? customField.title + "*" : customField.title);
						mTvAssetFieldSource.setText(getOptionsValue(customField, assetDetail.source));
						break;
				}
			}
		}
		mFFAdapter.notifyDataSetChanged();
	}

	/**
	 * 请求资产类型的自定义字段
	 */
	private void requestAssetTypeFields(String asset_type) {
		// Rows from an earlier load are removed first, so a reload after an edit does not append a
		// second copy of the custom fields.
		if (mFFAdapter != null) {
			mFFAdapter.removeAll();
		}
		if (TextUtils.isEmpty(asset_type)) {
			// With no type there is no form to load, but the list height is still recomputed so it
			// shrinks to match the now-empty adapter.
			calculationHeight();
			return;
		}
		AssetService.getInstance().findByAssetType(asset_type, new EweiCallBack.RequestListener<AssetCustomForm>() {
			@Override
			public void requestInfo(AssetCustomForm t, boolean success, boolean isMock) {
				// A failed or empty response takes the else branch and only resizes the list.
				if (t != null && t.assetCustomFormFields != null && t.assetCustomFormFields.size() > 0) {
					Collections.sort(t.assetCustomFormFields, COMP_FIELDS_POSITION);
					addCustomFormFields(t.assetCustomFormFields);
				} else {
					calculationHeight();
				}
			}
		});
	}

	/**
	 * Orders form fields by ascending position, breaking ties by id so equal positions still sort
	 * in a fixed order. For example, (position 2, id 7), (1, 9), (2, 3) sorts to (1, 9), (2, 3),
	 * (2, 7).
	 */
	private static final Comparator COMP_FIELDS_POSITION = new Comparator<AssetCustomFormFields>() {
		//升序排序
		public int compare(AssetCustomFormFields p1, AssetCustomFormFields p2) {
			int result = p1.position.compareTo(p2.position);
			if (result == 0) {//如果position相等不能判定两者相等，所以返回id比较
				return p1.id.compareTo(p2.id);
			}
			return result;
		}
	};

	/**
	 * 添加自定义字段，将会添加字段类型和字段值
	 */
	private void addCustomFormFields(List<AssetCustomFormFields> formFields) {
		if (mFFList != null) mFFList.clear();
		for (AssetCustomFormFields formField : formFields) {
			// Form fields without a customField definition produce no row.
			if (formField.customField == null) continue;
			tempTp = new AssetProperty();
			tempTp.name = formField.customField.title;
			tempTp.systemFieldKey = "asset_customfield";
			tempTp.obj = formField.customField;
			tempTp.required = formField.customField.required;
			// "-" remains the text when the asset has no stored value for this field id.
			tempTp.content = "-";
			if (assetCustomFields != null && formFields.size() > 0) {
				// Only the first stored value whose custom field id matches is used, because the
				// break ends the search.
				for (AssetFieldsValue objField : assetCustomFields) {
					//判断自定义字段id是否相等
					if (Utils.equals(formField.customField.id, objField.customField.id)) {
						//判断自定义字段类型
						if (Utils.equals(formField.customField.type, "multi_options")) {
							tempTp.content = getMultiOptionsValue(formField.customField, objField.value);
						} else if (Utils.equals(formField.customField.type, "options")) {
							tempTp.content = getOptionsValue(formField.customField, objField.value);
						} else if (Utils.equals(formField.customField.type, "cascade_options")) {
							tempTp.content = getCascadeOptionsValue(formField.customField, objField.value);
						} else if (Utils.equals(formField.customField.type, "date_to_date") && !TextUtils.isEmpty(objField.value)) {
							List<String> dates = GsonUtils.parsingToListT(objField.value, String[].class);
							if (dates != null && dates.size() == 2) {
								tempTp.content = dates.get(0) + " - " + dates.get(1);
							}
						} else {
							tempTp.content = objField.value;
						}
						break;
					}
				}
			}
			// Rows go straight into the adapter's list, one per form field, in sorted position
			// order. The single notify after the loop redraws them all at once.
			mFFAdapter.getList().add(tempTp);
		}
		mFFAdapter.notifyDataSetChanged();
		// The height must be recomputed after the rows are added, because the ListView's fixed
		// height depends on how many rows it holds.
		calculationHeight();
	}

	/**
	 * 计算list高度
	 */
	private void calculationHeight() {
		// Every row is inflated and measured here and the ListView gets the total as a fixed
		// height. Inside the ScrollView it then shows all rows at once and does not scroll
		// separately.
		int count = mFFAdapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			View listItem = mFFAdapter.getView(i, null, mlvAssetFieldList);
			// A measure spec of 0 is UNSPECIFIED, so each row reports its natural height,
			// unconstrained by the parent.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = mlvAssetFieldList.getLayoutParams();
		// One divider is counted per row. With 3 rows of 40px and a 1px divider, the height is
		// 3*40 + 3 = 123.
		params.height = totalHeight + (mlvAssetFieldList.getDividerHeight() * (count));
		mlvAssetFieldList.setLayoutParams(params);
		mSvAssetDetail.post(new Runnable() {
			@Override
			public void run() {
				mSvAssetDetail.fullScroll(View.FOCUS_UP);
			}
		});
	}

	/**
	 * 多级联动下拉框返回文本数据
	 */
	private String getCascadeOptionsValue(CustomField customField, String objFieldValue) {
		// "-" is returned for an empty value, options JSON that fails to parse, an empty options
		// list, or a value that matches nothing.
		if (TextUtils.isEmpty(objFieldValue)) return "-";
		List<CascadeParents> data = null;
		try {
			TypeToken<List<CascadeParents>> type = new TypeToken<List<CascadeParents>>() {
			};
			// customFieldOptions is expected to be a JSON array of parent options, each with a
			// name, a value and optional children.
			data = GsonUtils.getGsonUtils().fromJson(customField.customFieldOptions, type.getType());
		} catch (JsonSyntaxException e) {
			LogUtils.i(TAG, e.toString());
		}
		if (data == null || data.size() == 0) return "-";
		//获取value对应文本数据
		for (CascadeParents cascadeParents : data) {
			if (Utils.equals(objFieldValue, cascadeParents.value)) {
				return cascadeParents.name;
			} else if (cascadeParents.children != null && cascadeParents.children.size() > 0) {
				for (NameValue child : cascadeParents.children) {
					if (Utils.equals(objFieldValue, child.value)) {
						return cascadeParents.name + "/" + child.name;
					}
				}
			}
		}
		return "-";
	}

	/**
	 * 下拉框返回文本数据
	 */
	private String getOptionsValue(CustomField customField, String objFieldValue) {
		// Unlike the cascade lookup, this one returns an empty string, not "-", when the value is
		// empty or matches no option.
		String name = "";
		if (!TextUtils.isEmpty(objFieldValue)) {
			// Options come from PropertyUtils.parsingPriority. The first option whose value equals
			// the stored value supplies the name.
			List<NameValue> options = PropertyUtils.parsingPriority(customField.customFieldOptions);
			if (options != null && options.size() > 0) {
				for (NameValue option : options) {
					if (Utils.equals(objFieldValue, option.value)) {
						name = option.name;
						break;
					}
				}
			}
		}
		return name;
	}

	/**
	 * 下拉框多选返回文本数据
	 */
	private String getMultiOptionsValue(CustomField customField, String objFieldValue) {
		StringBuilder builder = new StringBuilder();
		if (!TextUtils.isEmpty(objFieldValue)) {
			List<NameValue> options = PropertyUtils.parsingPriority(customField.customFieldOptions);
			// Starts as an empty array, so a value that fails to parse yields an empty result
			// instead of an exception.
			String[] array = new String[0];
			try {
				array = GsonUtils.getGsonUtils().fromJson(objFieldValue, String[].class);
			} catch (JsonSyntaxException e) {
				LogUtils.i(TAG, e.toString());
			}
			if (array != null && array.length > 0) {
				if (options != null && options.size() > 0) {
					// Names follow the order of the stored values, and values with no matching
					// option are skipped. Stored ["a","c"] with options a→Red, b→Green, c→Blue
					// gives "Red,Blue". The comma is added only before the second and later names.
					for (String value : array) {
						for (NameValue option : options) {
							if (Utils.equals(value, option.value)) {
								if (builder.toString().isEmpty()) builder.append(option.name);
								else builder.append("," + option.name);
								break;
							}
						}
					}
				}
			}
		}
		return builder.toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The edit screen uses request code 18668. onActivityResult reloads the detail when it
			// returns RESULT_OK.
			case R.id.tv_asset_detail_edit: {
				Intent intent = new Intent(this, AssetDetailActivity.class);
				intent.putExtra("intent_asset_uuid", mAssetUid);
				intent.putExtra("asset_detail_info", assetDetail);
				startActivityForResult(intent, 18668);
			}
			break;
			// These screens are opened without a result, so nothing is reloaded when they close.
			case R.id.tv_asset_detail_ticket: {
				Intent intent = new Intent(this, AssetTicketListActivity.class);
				intent.putExtra("asset_detail_info", assetDetail);
				startActivity(intent);
			}
			break;
			case R.id.tv_asset_detail_notes: {
				Intent intent = new Intent(this, AssetNotesActivity.class);
				intent.putExtra("asset_detail_info", assetDetail);
				startActivity(intent);
			}
			break;
			case R.id.tv_asset_detail_article: {
				Intent intent = new Intent(this, AssetFileActivity.class);
				intent.putExtra("asset_detail_info", assetDetail);
				startActivity(intent);
			}
			break;
			case R.id.tv_asset_detail_more: {
				showDialog();
			}
			break;
			case R.id.ll_common_set: {
				Intent intent = new Intent(this, AssetLogActivity.class);
				intent.putExtra("asset_detail_info", assetDetail);
				startActivity(intent);
			}
			break;
		}
	}

	private void showDialog() {
		// The sheet is built once and reused. Its item listeners read assetDetail and
		// assetSystemCustomFields when an item is tapped, so after a reload they pass the latest
		// values.
		if (actionSheetDialog == null) {
			actionSheetDialog = new ActionSheetDialog(this)
					.builder()
					.setCanceledOnTouchOutside(true)
					.setCancelable(true);
			actionSheetDialog
					.addSheetItem(new ActionSheetDialog.SheetItem("出 / 入库登记", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Intent intent = new Intent(AssetManageActivity.this, AssetOperateActivity.class);
							// Only the stock in/out screen receives the system custom field
							// definitions, which may be null if they never loaded.
							intent.putExtra("asset_custom_fields_info", assetSystemCustomFields);
							intent.putExtra("asset_detail_info", assetDetail);
							startActivityForResult(intent, 18672);
						}
					}))
					.addSheetItem(new ActionSheetDialog.SheetItem("维修登记", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Intent intent = new Intent(AssetManageActivity.this, AssetRepairActivity.class);
							intent.putExtra("asset_detail_info", assetDetail);
							// All three operation screens share request code 18672, so any of them
							// returning RESULT_OK triggers the same reload.
							startActivityForResult(intent, 18672);
						}
					}))
					.addSheetItem(new ActionSheetDialog.SheetItem("报废清理", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							Intent intent = new Intent(AssetManageActivity.this, AssetScrappedActivity.class);
							intent.putExtra("asset_detail_info", assetDetail);
							startActivityForResult(intent, 18672);
						}
					}));
		}
		actionSheetDialog.show();
	}

	private void initControl() {
		initTitle("资产", "set");
		setSetInfo(R.mipmap.ic_asset_logs, this);
		mSvAssetDetail = (ScrollView) findViewById(R.id.sv_asset_detail);
		mlvAssetFieldList = (ListView) findViewById(R.id.lv_asset_field_list);
		// The adapter is created here, once, before any request is made. requestAssetTypeFields,
		// addCustomFormFields, calculationHeight and refreshSystemFixedFields all use it without a
		// null check except the first.
		mFFAdapter = new AssetFixedFieldsAdapter(this);
		mlvAssetFieldList.setAdapter(mFFAdapter);
		mlvAssetFieldList.setOnItemLongClickListener(this);
		//底部操作按钮
		mTvAssetEdit = (TextView) findViewById(R.id.tv_asset_detail_edit);
		// These three buttons only need click handling, so they are kept as locals and not fields.
		TextView mTvAssetTicket = (TextView) findViewById(R.id.tv_asset_detail_ticket);
		TextView mTvAssetNotes = (TextView) findViewById(R.id.tv_asset_detail_notes);
		TextView mTvAssetArticle = (TextView) findViewById(R.id.tv_asset_detail_article);
		mTvAssetMore = (TextView) findViewById(R.id.tv_asset_detail_more);
		mTvAssetMore.setOnClickListener(this);
		mTvAssetEdit.setOnClickListener(this);
		mTvAssetTicket.setOnClickListener(this);
		mTvAssetNotes.setOnClickListener(this);
		mTvAssetArticle.setOnClickListener(this);
		//标题部分
		mTvAssetTitleName = (TextView) findViewById(R.id.tv_asset_title_name);
		mTvAssetTitleStatus = (TextView) findViewById(R.id.tv_asset_title_status);
		mTvAssetTitleNo = (TextView) findViewById(R.id.tv_asset_title_no);
		mTvAssetTitleLocation = (TextView) findViewById(R.id.tv_asset_title_location);
		mTvAssetTitleUserName = (TextView) findViewById(R.id.tv_asset_title_userName);
		//详细字段
		mTvAssetFieldAssetcatalog = (TextView) findViewById(R.id.tv_asset_field_assetcatalog);
		mTvAssetFieldType = (TextView) findViewById(R.id.tv_asset_field_type);
		mTvAssetFieldNo = (TextView) findViewById(R.id.tv_asset_field_no);
		mTvAssetFieldCreatedAt = (TextView) findViewById(R.id.tv_asset_field_createdat);
		mTvAssetFieldName = (TextView) findViewById(R.id.tv_asset_field_name);
		mTvAssetFieldModel = (TextView) findViewById(R.id.tv_asset_field_model);
		mTvAssetFieldSnNo = (TextView) findViewById(R.id.tv_asset_field_snno);
		mTvAssetFieldSource = (TextView) findViewById(R.id.tv_asset_field_source);
		mTvAssetFieldBrand = (TextView) findViewById(R.id.tv_asset_field_brand);
		mTvAssetFieldChannel = (TextView) findViewById(R.id.tv_asset_field_channel);
		mTvAssetFieldSupplier = (TextView) findViewById(R.id.tv_asset_field_supplier);
		mTvAssetFieldAmount = (TextView) findViewById(R.id.tv_asset_field_amount);
		mTvAssetFieldEstimateAmount = (TextView) findViewById(R.id.tv_asset_field_estimateamount);
		mTvAssetFieldInsureStartAt = (TextView) findViewById(R.id.tv_asset_field_insure_startat);
		mTvAssetFieldInsureOverAt = (TextView) findViewById(R.id.tv_asset_field_insure_overat);
		mTvAssetFieldExpectDiscardAt = (TextView) findViewById(R.id.tv_asset_field_expect_discardat);
		mTvAssetFieldConfiguration = (TextView) findViewById(R.id.tv_asset_field_configuration);
		mTvAssetFieldRemark = (TextView) findViewById(R.id.tv_asset_field_remark);

		// Each fixed value view gets the copy-on-long-press handler in onLongClick. Title and
		// header views are not registered.
		mTvAssetFieldAssetcatalog.setOnLongClickListener(this);
		mTvAssetFieldType.setOnLongClickListener(this);
		mTvAssetFieldNo.setOnLongClickListener(this);
		mTvAssetFieldCreatedAt.setOnLongClickListener(this);
		mTvAssetFieldName.setOnLongClickListener(this);
		mTvAssetFieldModel.setOnLongClickListener(this);
		mTvAssetFieldSnNo.setOnLongClickListener(this);
		mTvAssetFieldSource.setOnLongClickListener(this);
		mTvAssetFieldBrand.setOnLongClickListener(this);
		mTvAssetFieldChannel.setOnLongClickListener(this);
		mTvAssetFieldSupplier.setOnLongClickListener(this);
		mTvAssetFieldAmount.setOnLongClickListener(this);
		mTvAssetFieldEstimateAmount.setOnLongClickListener(this);
		mTvAssetFieldInsureStartAt.setOnLongClickListener(this);
		mTvAssetFieldInsureOverAt.setOnLongClickListener(this);
		mTvAssetFieldExpectDiscardAt.setOnLongClickListener(this);
		mTvAssetFieldConfiguration.setOnLongClickListener(this);
		mTvAssetFieldRemark.setOnLongClickListener(this);

		//自定义字段
		mTvAssetFieldTitleType = (TextView) findViewById(R.id.tv_asset_field_title_type);
		mTvAssetFieldTitleSource = (TextView) findViewById(R.id.tv_asset_field_title_source);
	}

	@Override
	public boolean onLongClick(View v) {
		// Any registered text, not just phone numbers, is copied to the clipboard. An empty view
		// returns false so the long press is left unconsumed.
		if (v instanceof TextView) {
			String tel = ((TextView) v).getText().toString();
			if (TextUtils.isEmpty(tel)) return false;
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(tel);
			ToastUtils.showToast("该消息已复制");
			// After copying, text that passes either the mobile or the landline check also opens a
			// call dialog for that number.
			if (Utils.isMobileNO(tel) || Utils.isTelephone(tel)) {
				CallDialog dialog = new CallDialog(this);
				dialog.setPhone(tel).show();
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply for the two known request codes reloads the detail. Cancelled
		// screens and other codes change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 18668:
				case 18672:
					requestAssetDetail();
					break;
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are AssetProperty items from the custom field adapter. A row showing the "-"
		// placeholder is non-empty, so it is copied as well.
		AssetProperty tp = (AssetProperty) parent.getAdapter().getItem(position);
		if (tp != null && !TextUtils.isEmpty(tp.content)) {
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(tp.content);
			ToastUtils.showToast("该消息已复制");
			// The same phone check as onLongClick applies here, so a custom field holding a phone
			// number can be called directly from its row.
			if (Utils.isMobileNO(tp.content) || Utils.isTelephone(tp.content)) {
				CallDialog dialog = new CallDialog(this);
				dialog.setPhone(tp.content).show();
			}
			return true;
		}
		return false;
	}

}
