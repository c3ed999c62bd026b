/*
 * Shows a form for creating, editing or viewing a customer group, built from six fixed rows plus
 * rows for the group custom fields held in CustomFieldCache, and sends it through ClientService.
 * onCreate takes the group from the "userGroup" extra; when there is none, it restores a saved
 * draft and marks the screen as new. initControl then sets up the title and adapter,
 * fillFixedFields adds the fixed rows, and requestCustomFieldList appends the custom rows once the
 * cache has them. Taps on rows open the service-desk picker, the tag picker or a custom-field
 * dialog, and their results are written back into mUserGroup and the adapter rows.
 * getRequestParams turns the rows back into a UserGroup, which is used both for submission and for
 * the draft that onPause saves until creation succeeds.
 */
package com.valnerio.helpdesk.client;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.cache.CustomFieldCache;
import com.valnerio.helpdesk.entity.ClientGroupProperty;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.entity.CustomerCustomField;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.UserGroup;
import com.valnerio.helpdesk.service.ClientService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.TicketTagsActivity;
import com.valnerio.helpdesk.utility.CacheUtils;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.PropertyUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.NetWorkView;
import com.valnerio.helpdesk.widget.customfielddialog.AbstractCustomFieldDialog;
import com.valnerio.helpdesk.widget.customfielddialog.DialogManage;
import com.valnerio.helpdesk.widget.form.FormLineAdapter;
import com.valnerio.helpdesk.widget.form.FormType;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ClientGroupPropertiesActivity extends BaseActivity implements
		View.OnClickListener, FormLineAdapter.IReturnClickData<ClientGroupProperty> {

	private static final String TAG = "ClientGroupPropertiesActivity";
	/**
	 * Location of the JSON draft of an unsaved new group: read in onCreate, written by
	 * saveUserGroup and deleted once creation succeeds.
	 */
	private static final String CACHE_NAME = "GroupPropertiesActivity";
	private static final String CACHE_PATH = "/grouppropertiesactivity";

	private UserGroup mUserGroup;
	/**
	 * True when no group came in the intent; it picks the title, skips the update-permission
	 * checks, chooses create over update and enables draft saving.
	 */
	private boolean mIsNew = false;
	/**
	 * Set only after a successful create, so onPause does not rewrite the draft that was just
	 * deleted.
	 */
	private boolean isCreatSuccess = false;
	private boolean isCheckBack;//分组新建成功后，是否回调
	private ListView mLvProperty;
	private FormLineAdapter<ClientGroupProperty> mPropertyAdapter;

	private LinearLayout llContent;
	private NetWorkView netWorkView;

	/**
	 * Fixed rows; their fieldKey values are what onClickData and getRequestParams switch on.
	 */
	private List<ClientGroupProperty> cgsFFList = new ArrayList<ClientGroupProperty>();
	private DialogManage dialogManage;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clientgroup_properties);
		// Initialised before requestCustomFieldList reads group fields from the cache.
		CustomFieldCache.init();
		mUserGroup = (UserGroup) getIntent().getSerializableExtra("userGroup");
		isCheckBack = getIntent().getBooleanExtra("isCheckBack", false);

		// The draft is read every time but used only when no group was passed in.
		String cacheInfo = CacheUtils.getCache(CACHE_NAME, CACHE_PATH);
		if (mUserGroup == null) {
			if (!TextUtils.isEmpty(cacheInfo)) {
				mUserGroup = GsonUtils.parsingHttpToT(cacheInfo,UserGroup.class);
			}
			mIsNew = true;
		}
		// When there is no draft, or parsing gives null, an empty group lets later code read
		// mUserGroup fields without null checks.
		if (mUserGroup == null) {
			mUserGroup = new UserGroup();
		}
		// Order matters: the adapter must exist before fixed rows are added, and fixed rows come
		// before custom rows are appended.
		initControl();
		fillFixedFields();
		requestCustomFieldList();
	}


	private void initControl() {

		llContent = (LinearLayout) findViewById(R.id.ll_content);
		//是否可编辑
		if (mIsNew) {
			//新建模式
			initTitle("新建客户组", "finish");
			setFinishClick(this);
		} else if (EweiPermission.isHasPermission("customer_group_update")){
			//编辑模式(可编辑)
			initTitle("编辑客户组信息", "finish");
			setFinishClick(this);
		} else {
			//编辑模式(不可编辑)
			initTitle("查看客户组信息", "finish");
			// Read-only mode registers no finish listener and blanks the button text, so nothing
			// can be submitted.
			mTvFinish.setText("");
		}
		mLvProperty = (ListView) findViewById(R.id.lv_cgp_list);
		mPropertyAdapter = new FormLineAdapter<ClientGroupProperty>(this);
		mLvProperty.setAdapter(mPropertyAdapter);
		mPropertyAdapter.setReturnClickData(this);
	}

	private void fillFixedFields() {

		// Clearing lets a repeated call rebuild this list rather than grow it.
		if (cgsFFList.size() > 0) {
			cgsFFList.clear();
		}

		ClientGroupProperty p1 = new ClientGroupProperty();
		p1.name = "分组名称";
		p1.notes = "请输入客户组名称";
		p1.content = mUserGroup.name;
		p1.fieldKey = "client_group_name";
		p1.isTextInfo = true;
		p1.required = true;
		p1.formType = FormType.EDITTEXT;
		cgsFFList.add(p1);

		ClientGroupProperty p2 = new ClientGroupProperty();
		p2.name = "共享工单";
		// Stored as text; getRequestParams reads it back with Boolean.valueOf, so any text other
		// than "true" (ignoring case) becomes false.
		p2.content = String.valueOf(mUserGroup.shared);
		p2.fieldKey = "shared_ticket";
		p2.isTextInfo = false;
		p2.required = false;
		p2.formType = FormType.TOGGLEBUTTON;
		cgsFFList.add(p2);

		ClientGroupProperty p3 = new ClientGroupProperty();
		p3.name = "绑定客服组";
		p3.notes = "请选择绑定客服组";
		// With no bound desk the row content stays null.
		if (mUserGroup.serviceDesk != null) {
			p3.content = Utils.chgServiceDeskName(mUserGroup.serviceDesk.name);
		}
		p3.fieldKey = "service_desk";
		p3.isTextInfo = false;
		p3.required = false;
		p3.formType = FormType.TEXT;
		cgsFFList.add(p3);

		ClientGroupProperty p4 = new ClientGroupProperty();
		p4.name = "标签";
		p4.notes = "请选择客户标签";
		p4.content = PropertyUtils.extractTagContent(mUserGroup.tags);
		p4.fieldKey = "client_tag";
		p4.isTextInfo = false;
		p4.required = false;
		p4.formType = FormType.TEXT;
		cgsFFList.add(p4);

		ClientGroupProperty p5 = new ClientGroupProperty();
		p5.name = "Email域名";
		p5.notes = "多个域名用英文逗号分割";
		p5.content = mUserGroup.domainNames;
		p5.fieldKey = "client_group_domainNames";
		p5.isTextInfo = true;
		p5.required = false;
		p5.formType = FormType.EDITTEXT;
		cgsFFList.add(p5);

		ClientGroupProperty p6 = new ClientGroupProperty();
		p6.name = "备注";
		p6.notes = "请在这里添加备注";
		p6.content = mUserGroup.notes;
		p6.fieldKey = "client_group_notes";
		p6.isTextInfo = true;
		p6.required = false;
		p6.formType = FormType.EDITTEXT;
		cgsFFList.add(p6);

		mPropertyAdapter.addList(cgsFFList);
	}

	/**
	 * 固有字段是否可编辑
	 */
	private void updateFillFixedFields() {

		// New groups are always editable; existing ones need the customer_group_update permission.
		// Only the fixed rows are touched; custom rows keep the flag from edit_able.
		boolean canEdit = mIsNew || EweiPermission.isHasPermission("customer_group_update");
		for (int i = 0; i < cgsFFList.size(); i++) {
			cgsFFList.get(i).editable = canEdit;
		}
		mPropertyAdapter.notifyDataSetChanged();
	}

	private void fillCustomFields(List<CustomField> customFields) {
		List<ClientGroupProperty> ccsFCFList = new ArrayList<ClientGroupProperty>();
		// Fields whose getScanAble is false get no row at all.
		for (CustomField cf : customFields) {
			if (!cf.getScanAble()) {
				continue;
			}

			ClientGroupProperty ccp = new ClientGroupProperty();
			ccp.name = cf.title;
			ccp.setEditable(cf.edit_able);
			ccp.required = cf.required;
			ccp.regexpForValidation = cf.regexpForValidation;
			ccp.notes = cf.notes;
			ccp.isTextInfo = PropertyUtils.isTextProperty(cf.type);
			ccp.formType = FormType.CUSTOMFIELD;

			// For each field, the first stored entry with the same id supplies the value, copied
			// into both the field and the row; with no match, the row content stays null.
			if (mUserGroup.userGroupCustomFields != null) {
				for (CustomerCustomField ccf : mUserGroup.userGroupCustomFields) {
					Object customFieldId = ccf.customField != null ? ccf.customField.id : "";
					if (Utils.equals(cf.id, customFieldId)) {
						cf.value = ccf.value;
						ccp.content = cf.value;
						break;
					}
				}
			} else {
				if ("multi_options".equals(cf.type)){

					ccp.content = PropertyUtils.replaceCustomMultiOption(PropertyUtils.parsingCustomMultiOption(cf.customFieldOptions));
					cf.value = ccp.content;
				} else if ("options".equals(cf.type)){

					String customOptions = PropertyUtils.replaceCustomMultiOption(PropertyUtils.parsingCustomMultiOption(cf.customFieldOptions));
					ccp.content = cf.defaultValue;
					cf.value = ccp.content;
				} else {
					cf.value = "";
					ccp.content = "";
				}


				if (mUserGroup != null) {
					if (mUserGroup.userGroupCustomFields != null
							&& mUserGroup.userGroupCustomFields.size() > 0) {
						for (CustomerCustomField ccf : mUserGroup.userGroupCustomFields) {
							if (ccf.customField == null) {
								continue;
							}
							if (Utils.equals(cf.id, ccf.customField.id)) {
								ccp.content = ccf.customField.value;
								break;
							}
						}
					}
				}
			}

			// The row keeps this field so the dialog result and getRequestParams can read and
			// write its value.
			ccp.customField = cf;
			ccsFCFList.add(ccp);
		}

		if (ccsFCFList.size() > 0) {
			mPropertyAdapter.appendList(ccsFCFList);
		}

		// Runs after the append so the editable flags are set and the whole list is refreshed in
		// one notify.
		updateFillFixedFields();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_common_finish:
			hideSoftKeyboard();
			// Finish is wired only in new or editable mode, so this chooses between create and
			// update.
			if (mIsNew) {
				newClientGroupProperty();
			} else {
				updateClientGroupProperty();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClickData(ClientGroupProperty data, int position) {
		if (data == null) {
			return;
		}

		// Fixed rows are recognised by fieldKey; custom rows have no key but carry a customField.
		if (!TextUtils.isEmpty(data.fieldKey)) {
			switch (data.fieldKey) {
				case "service_desk":
					if (!mIsNew && !EweiPermission.isHasPermission("customer_group_update")) {
						return;
					}
					Intent intent = new Intent(this, ClientGroupSvcDeskActivity.class);
					// 3106 is the request code that onActivityResult handles for the chosen desk.
					startActivityForResult(intent, 3106);
					break;
				case "client_tag":
					intent = new Intent(this, TicketTagsActivity.class);
					intent.putExtra("tags", (Serializable) mUserGroup.tags);
					intent.putExtra("tagType", "user_group_r_tag");
					// In view-only mode the tag screen opens read-only, and not at all when the
					// group has no tags.
					if (!mIsNew && !EweiPermission.isHasPermission("customer_group_update")) {
                        intent.putExtra("isEdit", false);
						if (mUserGroup.tags == null || mUserGroup.tags.size() == 0) {
							return;
                        }
					}
					startActivityForResult(intent, 8);
					break;
				default:
					break;
			}
		} else if (data.customField != null) {
			if (!mIsNew && !EweiPermission.isHasPermission("customer_group_update")) {
				return;
			}
            if (!data.editable) {
                return;
            }
			CustomField cf = data.customField;
			// One DialogManage is reused, but its listener is replaced on each tap so the result
			// goes to the row just tapped.
			if (dialogManage == null){
				dialogManage = new DialogManage();
			}
			dialogManage.setIsLock(false);
			dialogManage.setReturnListener(new AbstractCustomFieldDialog.ReturnListener() {
				@Override
				public void returnResult(String result) {
					// Uses the position captured at tap time, stores the result in both the field
					// value and the row content, and clears isRemind.
					ClientGroupProperty cgp = mPropertyAdapter.getList()
							.get(position);
					cgp.customField.value = result;
					cgp.content = result;
					cgp.isRemind = false;
					mPropertyAdapter.getList().set(position, cgp);
					mPropertyAdapter.notifyDataSetChanged();
				}
			});
			dialogManage.showDialog(this, cf);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the group and the rows unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3106:
				ServiceDesk svcDesk = (ServiceDesk) data
						.getSerializableExtra("svcDesk");
				mUserGroup.serviceDesk = svcDesk;
				// An empty string clears the row when no desk is returned or it has no name.
				String serviceDesk = svcDesk != null && !TextUtils.isEmpty(svcDesk.name) ? Utils.chgServiceDeskName(svcDesk.name) : "";
				mPropertyAdapter.updataResult("service_desk", serviceDesk);
				break;
			case 8:
				// Tags are replaced as a whole and the row text is rebuilt from them.
				mUserGroup.tags = (List) data.getSerializableExtra("tags");
				mPropertyAdapter.updataResult("client_tag", PropertyUtils.extractTagContent(mUserGroup.tags));
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 更新客户组信息
	 */
	private void updateClientGroupProperty() {
		// Passing false validates the rows; null means validation failed and no request is sent.
		UserGroup cgInfo = getRequestParams(false);
		if (cgInfo == null) {
			return;
		}

		showLoadingDialog(null);
		// The built group carries no id, so the id of the loaded group is passed separately.
		ClientService.getInstance().updateClientGroupProperty(
				mUserGroup.getIdString(), cgInfo, new EweiCallBack.RequestListener() {

					@Override
					public void requestInfo(Object data, boolean falg,
							boolean isLocal) {
						hideLoadingDialog();
						if (falg) {
							showToast("更新客户组信息成功");
							setResult(RESULT_OK, getIntent());
							finish();
						} else {
							showToast("更新客户组信息失败");
						}
					}
				});
	}

	/**
	 * 新建客户组
	 */
	private void newClientGroupProperty() {
		final UserGroup userGroup = getRequestParams(false);
		if (userGroup == null) {
			return;
		}
		showLoadingDialog(null);
		ClientService.getInstance().newClientGroupProperty(userGroup,
				new EweiCallBack.RequestListener<UserGroup>() {

					@Override
					public void requestInfo(UserGroup data, boolean falg,
											boolean isLocal) {
						hideLoadingDialog();
						if (falg) {
							showToast("新建客户组成功");
							//同步更新客户组列表
							EventBusNotify notify = new EventBusNotify();
							notify.type = 5004;
							EventBus.getDefault().post(notify);

							// Deleting the draft and setting isCreatSuccess before finish keeps
							// onPause from saving the form again.
							CacheUtils.deleteCache(ClientGroupPropertiesActivity.CACHE_NAME, ClientGroupPropertiesActivity.CACHE_PATH);
							isCreatSuccess = true;
							if (isCheckBack) {
								// Only a caller that asked with isCheckBack gets the submitted
								// group back, with the id from the server response copied in.
								userGroup.id = data.id;
								Intent intent = getIntent();
								intent.putExtra("userGroup",(Serializable) userGroup);
								setResult(RESULT_OK, intent);
							}
							finish();
						} else {
							showToast("新建客户组失败");
						}
					}
				});
	}

	@Override
	protected void onPause() {
		// Saves a draft on every pause while creating, so the next new-group screen restores what
		// was typed.
		if (!isCreatSuccess && mIsNew){
			saveUserGroup();
		}
		super.onPause();
	}

	/**
	 * 新建客户组缓存
	 */
	private void saveUserGroup() {
		Gson gson = GsonUtils.getGsonUtils();
		// Passing true skips validation, so incomplete input is still saved.
		String cacheInfo = gson.toJson(getRequestParams(true));
		CacheUtils.writeToCache(cacheInfo, CACHE_NAME, CACHE_PATH);
	}

	/**
	 * Builds a fresh UserGroup from the adapter rows. Desk and tags come from mUserGroup, because
	 * their rows hold only display text. For example, a "client_group_name" row holding "Sales"
	 * sets name to "Sales", and a custom row whose field value is "x" adds one CustomerCustomField
	 * with value "x".
	 */
	private UserGroup getRequestParams(boolean hiddenToast) {
		if (!hiddenToast && !mPropertyAdapter.checkPropertyInfo()) {
			return null;
		}
		UserGroup userGroup = new UserGroup();
		userGroup.serviceDesk = mUserGroup.serviceDesk;
		userGroup.tags = mUserGroup.tags;
		for (ClientGroupProperty cgp : mPropertyAdapter.getList()) {
			if (!TextUtils.isEmpty(cgp.fieldKey)) {
				switch (cgp.fieldKey) {
					case "client_group_name":
						userGroup.name = cgp.content;
						break;
					case "client_group_notes":
						userGroup.notes = cgp.content;
						break;
					case "client_group_domainNames":
						userGroup.domainNames = cgp.content;
						break;
					case "shared_ticket":
						userGroup.shared = Boolean.valueOf(cgp.content);
						break;
					default:
						break;
				}
			} else if (cgp.customField != null) {
				// Created lazily, so the list stays null when there are no custom rows.
				if (userGroup.userGroupCustomFields == null) {
					userGroup.userGroupCustomFields = new ArrayList<CustomerCustomField>();
				}
				CustomerCustomField ccf = new CustomerCustomField();
				ccf.customField = cgp.customField;
				ccf.value = cgp.customField.value;
				userGroup.userGroupCustomFields.add(ccf);
			}
		}
		return userGroup;
	}

	private void requestCustomFieldList() {
		// The network view is created once, inserted at the top of llContent and hidden until
		// needed.
		if (netWorkView == null) {
			netWorkView = new NetWorkView(this);
			llContent.addView(netWorkView.getView(), 0, netWorkView.getParams(llContent.getHeight()));
			netWorkView.getView().setVisibility(View.GONE);
		}

		// With cached fields the form fills and Finish shows; otherwise Finish is hidden but keeps
		// its space, and an error view with retry appears.
		if (CustomFieldCache.getInstance().isGetGroupField()) {
			mTvFinish.setVisibility(View.VISIBLE);
			netWorkView.getView().setVisibility(View.GONE);

			fillCustomFields(CustomFieldCache.getInstance().getGroupFields());
		} else {
			mTvFinish.setVisibility(View.INVISIBLE);
			netWorkView.getView().setVisibility(View.VISIBLE);
			netWorkView.updateView(0);
			if (mIsNew){//新建客户组
				netWorkView.setMsg("获取数据失败，不能新建客户组");
			} else {//编辑客户组
				netWorkView.setMsg("网络错误，建议检查后重试");
			}
			netWorkView.setListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Retry re-runs this method, which checks the cache again.
					requestCustomFieldList();
				}
			});
		}
	}
}
