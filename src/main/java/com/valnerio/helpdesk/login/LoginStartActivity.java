/*
 * Shows a login screen where the user picks a provider domain, enters a user name and password,
 * and signs in through a chain of asynchronous service calls. The history popup is filled from the
 * serialized provider list passed in the launching intent. Confirm stores the chosen host,
 * requests a login code, swaps it for a token, then loads OEM config, provider info and
 * permissions before opening the main screen. The lifecycle overrides only report to the tracing
 * hooks around the superclass calls.
 */
package com.valnerio.helpdesk.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.MainActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.application.EweiSettingConfig;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.LoginCode;
import com.valnerio.helpdesk.entity.LoginInfo;
import com.valnerio.helpdesk.entity.Permission;
import com.valnerio.helpdesk.entity.ProviderInfo;
import com.valnerio.helpdesk.entity.ProviderListResult;
import com.valnerio.helpdesk.entity.ProviderUrlInfo;
import com.valnerio.helpdesk.login.adapter.LoginHistoryListAdapter;
import com.valnerio.helpdesk.service.AccountService;
import com.valnerio.helpdesk.service.ConfigService;
import com.valnerio.helpdesk.service.ProviderService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.CopyRightUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class LoginStartActivity extends BaseActivity implements View.OnClickListener {
	public NBSTraceUnit _nbs_trace;
	private EditText            mEtProviderDomain;
	private TextView            mTvForgetPwd;
	private EditText            mEtUserName, mEtPwd;
	private TextView            mTvService, mTvRegister;
	private ImageView           mIvDomainHistoryDropDown;
	private Button              mConfirm;
	/**
	 * Built only when the launching intent carries at least one provider domain; otherwise it
	 * stays null and the dropdown icon is disabled instead.
	 */
	private PopupWindow         dropDownPop;
	private LoginHistoryListAdapter mLoginHistoryListAdapter;
	/**
	 * Captured when confirm is tapped and read later by the async callbacks, so the values used
	 * are the ones from the tap, not the current field text.
	 */
	private String              mUserName, mUserPwd;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_start);
		initControl();
		NBSTraceEngine.exitMethod();
	}

	private void initControl() {
		mEtUserName = (EditText) findViewById(R.id.et_login_username);
		mEtPwd = (EditText) findViewById(R.id.et_login_pwd);

		mTvForgetPwd = (TextView) findViewById(R.id.tv_login_forget_pwd);
		mTvForgetPwd.setOnClickListener(this);

		mTvRegister = (TextView) findViewById(R.id.tv_login_register);
		mTvRegister.setOnClickListener(this);
		//隐藏注册按钮
		mTvRegister.setVisibility(View.INVISIBLE);

		mEtProviderDomain = (EditText) findViewById(R.id.et_provider_domain);
		mEtPwd = (EditText) findViewById(R.id.et_login_pwd);
		mTvForgetPwd = (TextView) findViewById(R.id.tv_login_forget_pwd);
		mTvForgetPwd.setOnClickListener(this);
		mIvDomainHistoryDropDown = (ImageView) findViewById(R.id.iv_provider_domain_dropdown);
		mIvDomainHistoryDropDown.setOnClickListener(this);
		mConfirm = (Button) findViewById(R.id.btn_login_confirm);
		mConfirm.setOnClickListener(this);
		// Pre-fills the user name kept in shared login state, for example one saved by the
		// forgot-password or register paths in onClick.
		mUserName = EweiDeskInfo.getmUserName();
		mEtUserName.setText(mUserName);
		List<String> historyListDomains = new ArrayList<>();
		// The intent extra may be absent; then the list stays empty and the dropdown icon is
		// disabled.
		ProviderListResult listResult = (ProviderListResult) getIntent().getSerializableExtra("provider_list");
		if(listResult != null) {
			for (ProviderUrlInfo listResultProvider : listResult.providers) {
				historyListDomains.add(listResultProvider.domain);
			}
		}
		if(historyListDomains.size() > 0) {
			initHistoryProviderDomain(historyListDomains);
		} else {
			mIvDomainHistoryDropDown.setEnabled(false);
		}

		mTvService = (TextView) findViewById(R.id.tv_login_service);
		mTvService.setOnClickListener(this);

		LinearLayout llLoginTermsOfService = (LinearLayout) findViewById(R.id.ll_login_terms_of_service);
		if (!Utils.equals("best", "publicVersion")){
			llLoginTermsOfService.setVisibility(View.INVISIBLE);
		}

		CopyRightUtils copyRightUtils = CopyRightUtils.getInstance(LoginStartActivity.this);
		copyRightUtils.showLogoInfo();
	}

	//区分不同的view设置不同的点击操作
	@Override
	public void onClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view, this);
		switch (view.getId()) {
			// The domain is checked before the password and the user name is not checked, so an
			// empty user name still goes to the login-code request.
			case R.id.btn_login_confirm: //密码登录
				if (TextUtils.isEmpty(mEtProviderDomain.getText().toString())) {
					showToast("请选择服务商地址");
					break;
				}
				mUserName = mEtUserName.getText().toString().trim();
				mUserPwd = mEtPwd.getText().toString();
				if (TextUtils.isEmpty(mUserPwd)) {
					showToast("请输入密码");
					break;
				}
				// The host must be set before requestLoginCode, which runs with whatever host is
				// stored at that moment.
				EweiDeskInfo.setmHost(mEtProviderDomain.getText().toString());
				// This dialog stays up through the code and token requests; it is hidden in the
				// login-code callback on failure or in the token callback.
				showLoadingDialog(null);
				requestLoginCode();
				break;
			case R.id.iv_provider_domain_dropdown: {
				// Toggles the popup, sizing it to the domain field's current width each time it
				// opens.
				if (!dropDownPop.isShowing()) {
					dropDownPop.setWidth(mEtProviderDomain.getWidth());
					dropDownPop.showAsDropDown(mEtProviderDomain);
				} else {
					dropDownPop.dismiss();
				}
			} break;
			case R.id.tv_login_forget_pwd:
				mUserName = mEtUserName.getText().toString().trim();
				// The name is cleared and then set again so the next screen reads the trimmed
				// value typed here.
				EweiDeskInfo.clearUserName();
				EweiDeskInfo.setmUserName(mUserName);
				startActivity(new Intent(LoginStartActivity.this, LoginForgetPwdActivity.class));
				break;
			case R.id.tv_login_register:
				mUserName = mEtUserName.getText().toString().trim();
				EweiDeskInfo.clearUserName();
				EweiDeskInfo.setmUserName(mUserName);
				startActivity(new Intent(LoginStartActivity.this, RegisterProviderActivity.class));
				break;
			case R.id.tv_login_service:
				startActivity(new Intent(LoginStartActivity.this, TermsOfServiceActivity.class));
				break;
			default:
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	private void initHistoryProviderDomain(List<String> domains) {
		dropDownPop = new PopupWindow(LoginStartActivity.this);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View providerDomainHistoryView = layoutInflater.inflate(R.layout.include_provider_domain_history, null);
		dropDownPop.setContentView(providerDomainHistoryView);
		// Gives the popup a background drawable that has no bitmap.
		dropDownPop.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		ListView historyList = (ListView) providerDomainHistoryView.findViewById(R.id.lv_history_list);

		mLoginHistoryListAdapter = new LoginHistoryListAdapter(LoginStartActivity.this, domains);
		historyList.setAdapter(mLoginHistoryListAdapter);
		// Fills the list and sets the popup height before the user can open it.
		mLoginHistoryListAdapter.notifyDataSetChanged();
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				String selectStr = (String) mLoginHistoryListAdapter.getItem(position);
				mEtProviderDomain.setText(selectStr);
				// A newly chosen domain clears the password field, so a password typed for another
				// provider is not reused.
				mEtPwd.setText("");
				dropDownPop.dismiss();
				NBSActionInstrumentation.onItemClickExit();
			}
		});

		// Measures the first row with no size limits to get one row's height. Index 0 exists
		// because this method runs only when the list is not empty.
		View viewItem = mLoginHistoryListAdapter.getView(0, null, historyList);
		viewItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int itemHeight = viewItem.getMeasuredHeight();
		// The popup is as tall as the rows it shows, up to five. With 3 domains and a 56px row it
		// is 168px tall, and with 8 domains it is 280px tall with the rest scrolling. If the row
		// measures 0, fixed heights of 170 or 360 are used instead.
		if(domains.size() < 5) {
			if(itemHeight != 0) {
				dropDownPop.setHeight(itemHeight * domains.size());
			} else {
				dropDownPop.setHeight(170);
			}
		} else {
			if(itemHeight != 0) {
				dropDownPop.setHeight(itemHeight * 5);
			} else {
				dropDownPop.setHeight(360);
			}

		}
		// Pre-selects the first history domain, so the empty-domain check in onClick passes
		// without opening the popup.
		mEtProviderDomain.setText(domains.get(0));
	}

	/**
	 * 获取服务商信息
	 */
	private void requestProviderInfo() {
		// Runs as a side step after a successful token; its result only updates the stored
		// provider and does not block the move to the main screen.
		ProviderService.getInstance().getProviderInfo(new EweiCallBack.RequestListener<ProviderInfo>() {
			@Override
			public void requestInfo(ProviderInfo providerInfo, boolean isCache, boolean isComplete) {
				if (providerInfo != null) {
					EweiDeskInfo.setProvider(providerInfo);
					EweiSettingConfig.isDebug();
				}
			}
		});
	}

	private void requestLoginCode() {
		com.valnerio.helpdesk.service.AccountService.getInstance().requestLoginCode(mUserName, mUserPwd, new EweiCallBack.RequestListener<LoginCode>() {
			@Override
			public void requestInfo(LoginCode loginCode, boolean isCache, boolean isComplete) {
				// Only a non-empty code continues to the token request; any other result just
				// closes the loading dialog and shows no message here.
				if (loginCode != null && !TextUtils.isEmpty(loginCode.code)) {
					// 获取到登录码，获取token
					EweiDeskInfo.setmUserName(mUserName);
					requestToken(loginCode.code);

				} else {
					hideLoadingDialog();
				}
			}
		});
	}

	private void getUserPermissions(String engineerId) {
		showLoadingDialog("获取账户权限");
		// Final step of login. The main screen opens and this activity finishes only when a
		// non-empty permission set arrives; a null or empty result hides the dialog and leaves the
		// user on this screen with no message.
		ConfigService.getInstance().getUserPermissions(false, engineerId, new EweiCallBack.RequestListener<Permission>() {
			@Override
			public void requestInfo(Permission result, boolean isCache, boolean isComplete) {
				hideLoadingDialog();
				if (result != null && result.permission != null && !result.permission.isEmpty()) {
					EweiPermission.setPermission(result);
					Intent loginIntent = new Intent(LoginStartActivity.this, MainActivity.class);
					startActivity(loginIntent);
					finish();
				}
			}
		});
	}

	private void requestToken(String code) {
		AccountService.getInstance().requestToken(code, new EweiCallBack.RequestListener<LoginInfo>() {
			@Override
			public void requestInfo(LoginInfo loginInfo, boolean isCache, boolean isComplete) {
				// Hides the code-request dialog; getUserPermissions shows a new one with its own
				// message if login goes on.
				hideLoadingDialog();
				if (loginInfo != null) {
					// Accounts with no engineer id are refused with a toast and stop here, so
					// their token is not stored.
					if (loginInfo.engineer_id == null || TextUtils.isEmpty(loginInfo.engineer_id.toString())) {
						showToast("您使用的是客户帐号，本APP仅提供给客服使用！");
						return;
					}

					// The ids and token are stored before the follow-up requests, which run with
					// this stored state.
					EweiDeskInfo.setEngineerID(loginInfo.engineer_id.toString());
					EweiDeskInfo.setUserId(loginInfo.user_id.toString());
					EweiDeskInfo.setmToken(loginInfo.token);
					// The password entered at confirm time is saved to shared preferences under
					// "user_pwd".
					EweiDeskInfo.getmSharedPrefs().setParam("user_pwd", mUserPwd);

					//获取oem配置信息
					ConfigService.getInstance().requestOEMConfig();
					//获取服务商信息
					requestProviderInfo();
					// 获取权限
					getUserPermissions(loginInfo.engineer_id.toString());
				} else {
					showToast("登录失败，请重新登录！");
				}
			}
		});
	}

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
