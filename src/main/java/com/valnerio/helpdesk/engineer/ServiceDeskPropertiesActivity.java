/*
 * Shows a form for creating a new service desk group or for viewing and then editing an existing
 * one. onCreate picks the mode from the "servicedesk_info" extra. In create mode it restores an
 * unsaved draft from the cache. It then builds three fixed rows in a FormLineAdapter. The finish
 * button either submits a new desk, or switches an existing one into edit mode and then submits
 * the update. Engineer and joint-desk choices come back from picker screens through
 * onActivityResult. Until creation succeeds, onPause saves the form as a draft under the same
 * cache name and path.
 */
package com.valnerio.helpdesk.engineer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.ServiceDeskProperty;
import com.valnerio.helpdesk.service.EngineerService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.CacheUtils;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.form.FormLineAdapter;
import com.valnerio.helpdesk.widget.form.FormType;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ServiceDeskPropertiesActivity extends BaseActivity
		implements View.OnClickListener, FormLineAdapter.IReturnClickData<ServiceDeskProperty> {

	public NBSTraceUnit _nbs_trace;
	/**
	 * True when no desk was passed in; it selects the create flow rather than the view-then-edit
	 * flow in initControl, onClick and onPause.
	 */
	private boolean mIsNew = false;
	private ListView mLvProperty;
	private FormLineAdapter<ServiceDeskProperty> mPropertyAdapter;
	private ServiceDesk mServiceDesk;
	/**
	 * Stays true for a new desk and starts false for an existing one. Finish clicks and successful
	 * updates toggle it, updateFillFixedFields copies it to every row, and onClickData uses it to
	 * decide whether pickers open.
	 */
	private boolean isEdit = true;
	/**
	 * Set only after the server returns an id, so onPause does not write back the draft that was
	 * just deleted.
	 */
	private boolean isCreatSuccess = false;
	private List<ServiceDeskProperty> sdFFList = new ArrayList<ServiceDeskProperty>();
	/**
	 * Draft location shared by the read in onCreate, the write in onPause and the delete after a
	 * successful create.
	 */
	private static final String CACHE_NAME = "ServiceDeskActivity";
	private static final String CACHE_PATH = "/servicedeskactivity";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servicedesk_properties);

		mServiceDesk = (ServiceDesk) getIntent().getSerializableExtra("servicedesk_info");
		String cacheString = CacheUtils.getCache(CACHE_NAME, CACHE_PATH);
		if (mServiceDesk == null) {
			mIsNew = true;
			// A cached draft is used only in create mode; if parsing it yields null, the form
			// falls back to an empty desk.
			if (!TextUtils.isEmpty(cacheString)) {
				mServiceDesk = GsonUtils.parsingHttpToT(cacheString, ServiceDesk.class);
			}
			if(mServiceDesk == null) {
				mServiceDesk = new ServiceDesk();
			}
		}else{
			mIsNew = false;
			isEdit = false;
		}
		initControl();
		fillFixedFields();

		// The result is set to OK up front, so the caller sees OK even when the user leaves
		// without saving.
		setResult(RESULT_OK);
		NBSTraceEngine.exitMethod();
	}

	private void initControl() {  
		String title = mIsNew ? "新建客服组" : "客服组资料";
		initTitle(title, "finish");
		// For an existing desk the finish button is hidden without the "service_desk_update"
		// permission and otherwise shows an edit label. For a new desk it submits straight away.
		if (!mIsNew){
			boolean hasEditPermission = EweiPermission.isHasPermission("service_desk_update");
			if (!hasEditPermission) {
				mTvFinish.setVisibility(View.INVISIBLE);
			}else{
				setFinishClick("编辑", this);
			}
		}else{
			setFinishClick(this);
		}

		mLvProperty = (ListView) findViewById(R.id.lv_sd_list);
		mPropertyAdapter = new FormLineAdapter<>(this);
		mLvProperty.setAdapter(mPropertyAdapter);

		// Row taps are routed to onClickData.
		mPropertyAdapter.setReturnClickData(this);
	}

	/**
	 * 填充固定表单项
	 */
	private void fillFixedFields() {

		// The list is rebuilt from scratch on each call so rows are never added twice.
		if(sdFFList.size() > 0){
			sdFFList.clear();
		}

		if(mServiceDesk == null){
			mServiceDesk = new ServiceDesk();
		}

		//客服组名称
		ServiceDeskProperty nameProperty = new ServiceDeskProperty();
		nameProperty.name = "客服组名称";
		nameProperty.notes = "请输入客服组名称";
		nameProperty.content = mServiceDesk.name;
		nameProperty.fieldKey = "servicedesk_name";
		nameProperty.isTextInfo = true;
		nameProperty.required = true;
		nameProperty.formType = FormType.EDITTEXT;
		sdFFList.add(nameProperty);

		//添加客服
		ServiceDeskProperty stateProperty = new ServiceDeskProperty();
		stateProperty.name = "添加客服";
		stateProperty.content = mServiceDesk.name;
		stateProperty.fieldKey = "servicedesk_engineer";
		stateProperty.isTextInfo = false;
		stateProperty.required = false;
		// The tag row shows the desk's engineers; onActivityResult replaces this value through
		// updataValue after the picker returns.
		stateProperty.value = mServiceDesk.engineers;
		stateProperty.formType = FormType.TAGLIST;
		sdFFList.add(stateProperty);

		//协同客服组
		ServiceDeskProperty solvePassProperty = new ServiceDeskProperty();
		solvePassProperty.name = "协同客服组";
		solvePassProperty.notes = "请选择协同客服组";
		// For example, three joint desks give "已选择 3个协同客服组"; with none, content stays unset and
		// only the hint shows.
		if (mServiceDesk != null && mServiceDesk.jointServiceDesks != null && mServiceDesk.jointServiceDesks.size() > 0) {
			solvePassProperty.content = String.format("已选择 %1$d个协同客服组",mServiceDesk.jointServiceDesks.size());
		}
		solvePassProperty.fieldKey = "joint_servicedesk";
		solvePassProperty.isTextInfo = false;
		solvePassProperty.required = false;
		solvePassProperty.formType = FormType.TEXT;
		sdFFList.add(solvePassProperty);

		mPropertyAdapter.addList(sdFFList);
		updateFillFixedFields();
	}

	/**
	 * 更新固定项编辑状态
	 */
	private void updateFillFixedFields() {
		final List<ServiceDeskProperty> pList = mPropertyAdapter.getList();
		for (ServiceDeskProperty property : pList) {
			// Every row follows isEdit, except that the name row of the default desk stays locked
			// in all modes.
			property.editable = isEdit;
			if (Utils.equals(property.fieldKey, "servicedesk_name")) {
				if (mServiceDesk.getDefault()) {//默认客服组名称不可编辑
					property.editable = false;
				}
			}
		}
		mPropertyAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.tv_common_finish:
				hideSoftKeyboard();
				// A new desk is created. An existing desk in view mode only switches to edit mode,
				// relabels the button and unlocks the rows, with no network call. In edit mode the
				// changes are submitted.
				if(mIsNew){
					newServiceDesk();
				}else if(!isEdit){
					isEdit = !isEdit;
					mTvFinish.setText("确定");
					updateFillFixedFields();
				}else{
					updateServiceDesk();
				}
				break;
			default:
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always finishes with an OK result. The method still returns false whatever
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 65 comes from the joint-desk picker and 66 from the engineer picker. Each
		// replaces the list on mServiceDesk and then refreshes the matching row. An empty joint
		// selection clears the row text to an empty string.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 65:
				mServiceDesk.jointServiceDesks = (List<ServiceDesk>) data.getSerializableExtra("servicedesk");
				String strJoint = "";
				if (mServiceDesk.jointServiceDesks != null && mServiceDesk.jointServiceDesks.size() > 0) {
					strJoint = String.format("已选择 %1$d个协同客服组",mServiceDesk.jointServiceDesks.size());
				}
				mPropertyAdapter.updataResult("joint_servicedesk", strJoint);
				break;
			case 66:
				mServiceDesk.engineers = (List<Engineer>) data.getSerializableExtra("engineer_list");
				mPropertyAdapter.updataValue("servicedesk_engineer", mServiceDesk.engineers);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		// The typed name lives in the adapter, so it is copied into mServiceDesk before the whole
		// object, including the chosen engineers and joint desks, is serialized as the draft.
		if (!isCreatSuccess && mIsNew) {
			mServiceDesk.name = mPropertyAdapter.getContentForKey("servicedesk_name");
			Gson gson = GsonUtils.getGsonUtils();
			// When gson is a Gson instance, serialization goes through the instrumentation
			// wrapper; otherwise toJson is called directly.
			String jsonString = !(gson instanceof Gson) ? gson.toJson(mServiceDesk)
					: NBSGsonInstrumentation.toJson((Gson) gson, mServiceDesk);
			CacheUtils.writeToCache(jsonString, CACHE_NAME, CACHE_PATH);
		}

		super.onPause();
	}

	private void newServiceDesk() {
		// A null result means form validation failed, so nothing is sent and no dialog is shown.
		final ServiceDesk tempSdInfo = getServiceDesk();

		if(tempSdInfo == null) {
			return ;
		}

		showLoadingDialog(null);

		EngineerService.getInstance().createServiceDesk(tempSdInfo, new EweiCallBack.RequestListener<ServiceDesk>() {
			@Override
			public void requestInfo(ServiceDesk info, boolean isSuccess, boolean isOk) {
				hideLoadingDialog();
				// Success needs a non-null id in the response. The draft is then deleted, the id
				// is copied onto the submitted copy, the detail screen opens with it and this
				// screen closes. On failure the form stays as it was and onPause keeps saving the
				// draft.
				if (isSuccess && info != null && info.id != null) {
					CacheUtils.deleteCache(CACHE_NAME, CACHE_PATH);
					isCreatSuccess = true;
					tempSdInfo.id = info.id;
					Intent intent = new Intent(ServiceDeskPropertiesActivity.this,ServiceDeskDetailActivity.class);
					intent.putExtra("servicedesk_info", tempSdInfo);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	private void updateServiceDesk() {
		final ServiceDesk sdInfo = getServiceDesk();

		if(sdInfo == null) {
			return ;
		}

		showLoadingDialog(null);

		EngineerService.getInstance().updateServiceDesk(sdInfo, new EweiCallBack.RequestListener() {
			@Override
			public void requestInfo(Object info, boolean isSuccess, boolean isOk) {
				hideLoadingDialog();
				// After a successful update the screen returns to view mode: the button reads edit
				// again and the rows lock.
				if(isSuccess) {
					setResult(RESULT_OK);
					isEdit = !isEdit;
					mTvFinish.setText("编辑");
					showToast("修改客服组成功");
					updateFillFixedFields();
				}
			}
		});
	}

	/**
	 *	获取页面中的客服组信息
	 */
	public ServiceDesk getServiceDesk() {

		// A failed adapter check returns null, which makes both submit paths stop early.
		if (!mPropertyAdapter.checkPropertyInfo()) {
			return null;
		}

		// A fresh payload is built instead of sending mServiceDesk: only the id, the name and the
		// ids of engineers and joint desks are copied. engineers stays null when none are chosen,
		// while jointServiceDesks is always a list, empty when none are chosen.
		ServiceDesk newServiceDesk = new ServiceDesk();

		if (mServiceDesk.id != null) {
			newServiceDesk.id = mServiceDesk.id;
		}

		newServiceDesk.name = mPropertyAdapter.getContentForKey("servicedesk_name");

		if(mServiceDesk.engineers != null && mServiceDesk.engineers.size() > 0){
			newServiceDesk.engineers = new ArrayList<>();
			for(Engineer engineer : mServiceDesk.engineers){
				Engineer addEngineer = new Engineer();
				addEngineer.id = engineer.id;
				newServiceDesk.engineers.add(addEngineer);
			}
		}

		newServiceDesk.jointServiceDesks = new ArrayList<>();

		if (mServiceDesk.jointServiceDesks != null && mServiceDesk.jointServiceDesks.size() > 0) {
			for(ServiceDesk serviceDesk : mServiceDesk.jointServiceDesks){
				ServiceDesk newJointServiceDesk = new ServiceDesk();
				newJointServiceDesk.id = serviceDesk.id;
				newServiceDesk.jointServiceDesks.add(newJointServiceDesk);
			}
		}

		return newServiceDesk;
	}

	@Override
	public void onClickData(ServiceDeskProperty property, int position) {
		if (property == null || TextUtils.isEmpty(property.fieldKey)) {
			return;
		}
		// The engineer picker opens only in edit mode and receives the current selection and this
		// desk's id. The joint-desk picker always opens when desks are already chosen, passing
		// isEdit so it can show them read-only, but with no desks chosen it opens only in edit
		// mode.
		switch (property.fieldKey) {
			case "servicedesk_engineer":
				if(isEdit) {
					Intent intent = new Intent(this, EngineerListMultiselectActivity.class);
					intent.putExtra("engineer_list", (Serializable) mServiceDesk.engineers);
					intent.putExtra("first_servicedesk",mServiceDesk.id);
					startActivityForResult(intent, 66);
				}
				break;
			case "joint_servicedesk":
				if (mServiceDesk.jointServiceDesks == null
						|| mServiceDesk.jointServiceDesks.size() <= 0) {
					if (isEdit) {
						Intent intent = new Intent(this, ServiceDeskActivity.class);
						intent.putExtra("ischeck", true);
						intent.putExtra("ismulti", true);
						intent.putExtra("isedit", isEdit);
						intent.putExtra("servicedesk_info", (Serializable) mServiceDesk.jointServiceDesks);
						startActivityForResult(intent, 65);
					}
				}else{
					Intent intent = new Intent(this, ServiceDeskActivity.class);
					intent.putExtra("ischeck", true);
					intent.putExtra("ismulti", true);
					intent.putExtra("isedit", isEdit);
					intent.putExtra("servicedesk_info", (Serializable) mServiceDesk.jointServiceDesks);
					startActivityForResult(intent, 65);
				}

		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// These lifecycle overrides only report tracing events around the super calls.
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
