/*
 * Runs the login screen. On creation, a background thread pings the admin host while a delayed
 * runnable on the main thread races it; if the admin host is not reachable, the user is sent to
 * LoginSelectEweiActivity. Credentials restored from storage or typed in go through a chain:
 * provider lookup sets the host, then requestLoginCode, requestToken and getUserPermissions run
 * before MainActivity opens. mUserName and mUserPwd are shared by every step, so they must be set
 * before doLogin. isConnectAdmin is written by the ping thread and read on the main thread.
 */
package com.valnerio.helpdesk.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.valnerio.helpdesk.service.AccountService;
import com.valnerio.helpdesk.service.AdminService;
import com.valnerio.helpdesk.service.ConfigService;
import com.valnerio.helpdesk.service.ProviderService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.PermissionUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "LoginActivity";
	public NBSTraceUnit _nbs_trace;
	private EditText mEtUserName;
	private EditText mEtPwd;
	private TextView mTvLoginForEwei;
	private TextView mTvService;
	private Button mBtnLoginNext;
	/**
	 * Filled either by setData from stored values or by the login button from the edit fields;
	 * every request step reads these fields rather than the views.
	 */
	private String mUserName;
	private String mUserPwd;
	private TextView mTvForgetPwd;
	private TextView mTvRegister;
	private TextView mTvHideBtn;
	private ComAlertDialog comAlertDialog;
	/**
	 * Hidden-tap state for the network switch: isSwitchNetwork marks an open tap window, and
	 * isSwitchNum counts taps inside it.
	 */
	private boolean isSwitchNetwork;
	private int isSwitchNum = 0;
	/**
	 * Milliseconds before killRunnable gives up on the ping.
	 */
	private static final int CONNECT_ADMIN_TIMEOUT = 2000;
	/**
	 * Volatile because the ping thread writes it and killRunnable reads it on the main thread.
	 */
	private volatile boolean isConnectAdmin;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// initView must run before setData, because setData writes into the edit fields it looks
		// up.
		initView();
		setData();
		// Runs after setData, so an auto-login may already be in flight while the ping runs.
		pingAdmin();
		NBSTraceEngine.exitMethod();
	}

	private void initView() {
		mTvHideBtn = (TextView) findViewById(R.id.tv_login_hide_attributes);
		mTvHideBtn.setOnClickListener(this);
		mTvLoginForEwei = (TextView) findViewById(R.id.tv_login_for_ewei);
		mTvLoginForEwei.setOnClickListener(this);
		mEtUserName = (EditText) findViewById(R.id.et_login_username);
		mEtPwd = (EditText) findViewById(R.id.et_login_pwd);
		mBtnLoginNext = (Button) findViewById(R.id.btn_login_next);
		mBtnLoginNext.setOnClickListener(this);
		// Covers any text present when the view is first set up; the watcher below handles later
		// edits.
		if (!TextUtils.isEmpty(mEtUserName.getText().toString())) {
			mBtnLoginNext.setEnabled(true);
		}
		mTvForgetPwd = (TextView) findViewById(R.id.tv_login_forget_pwd);
		mTvForgetPwd.setOnClickListener(this);
		mTvRegister = (TextView) findViewById(R.id.tv_login_register);
		mTvRegister.setOnClickListener(this);
		mTvRegister.setVisibility(View.INVISIBLE);
		mEtUserName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the next button enabled only while the username field holds text.
				if (TextUtils.isEmpty(s.toString())) {
					mBtnLoginNext.setEnabled(false);
				} else {
					mBtnLoginNext.setEnabled(true);
				}
			}
		});
		mTvService = (TextView) findViewById(R.id.tv_login_service);
		mTvService.setOnClickListener(this);
		LinearLayout tvTermsService = (LinearLayout) findViewById(R.id.ll_login_terms_of_service);
		if (!Utils.equals("best", "publicVersion")) {
			tvTermsService.setVisibility(View.INVISIBLE);
		}
	}

	//ping admin地址，超时则转到选择页
	private void pingAdmin() {
		// Whichever finishes first, the ping result or the timeout, hides this dialog.
		showLoadingDialog("网络监测中...");
		// A Thread can be started only once, so pingAdmin must run at most once per instance.
		pingThread.start();
		// Starts the race: if no result arrives within 2000 ms, killRunnable interrupts the ping
		// and decides.
		killHandler.postDelayed(killRunnable, CONNECT_ADMIN_TIMEOUT);
	}

	private Thread pingThread = new Thread(new Runnable() {
		@Override
		public void run() {
			adminConnect();
		}
	});

	private void adminConnect() {
		String adminStr = EweiSettingConfig.getEweiAdminUrls();
		String connectStr = adminStr.replace("http://", "");
		// -c 1 sends one packet and -W 2 waits up to two seconds for its reply.
		String pingStr = "ping -c 1 -W 2 " + connectStr;
		LogUtils.i(TAG, "pingStr:" + pingStr);
		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		try {
			process = runtime.exec(pingStr);
			// Blocks this background thread until ping exits; exit status 0 means a reply came
			// back.
			int status = process.waitFor();
			if (status == 0) {
				isConnectAdmin = true;
				LogUtils.i(TAG, "成功----");
			} else {
				isConnectAdmin = false;
				LogUtils.i(TAG, "失败----");
			}
			// Dialog and navigation work must happen on the main thread. Removing killRunnable
			// here stops it from redirecting a second time.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideLoadingDialog();
					killHandler.removeCallbacks(killRunnable);
					// isFinishing guards against starting the select screen again when the
					// activity is already closing.
					if (!isConnectAdmin && !isFinishing()) {
						startActivity(new Intent(LoginActivity.this, LoginSelectEweiActivity.class));
						finish();
					}
				}
			});
		} catch (Exception ex) {
		} finally {
			// Runs on every path; when killRunnable interrupts waitFor, the InterruptedException
			// lands in the catch and this ends the still-running ping process.
			if (process != null) {
				process.destroy();
			}
		}
	}

	/**
	 * Created during construction on the main thread, so its runnables run there.
	 */
	private Handler killHandler = new Handler();
	private Runnable killRunnable = new Runnable() {
		@Override
		public void run() {
			hideLoadingDialog();
			if (pingThread.isAlive()) {
				pingThread.interrupt();//关闭ping
			}
			// If the ping thread has already set the flag but its UI post has not run yet, the
			// flag is true here and no redirect happens.
			if (!isConnectAdmin) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(LoginActivity.this, LoginSelectEweiActivity.class));
						finish();
					}
				});
			}
		}
	};

	/**
	 * Auto-login runs only when host, username and saved password are all present; otherwise it
	 * asks for write permission and waits for the button.
	 */
	private void setData() {
		mUserName = EweiDeskInfo.getmUserName();
		if (!TextUtils.isEmpty(mUserName)) {
			mEtUserName.setText(mUserName);
			EweiDeskInfo.setmUserName(mUserName);
		}
		// The "user_pwd" key is written in requestToken only after a login succeeds.
		mUserPwd = (String) EweiDeskInfo.getmSharedPrefs().getParam("user_pwd", "");
		if (!TextUtils.isEmpty(mUserPwd)) {
			mEtPwd.setText(mUserPwd);
		}
		String host = EweiDeskInfo.getmHost();
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(mUserName) || TextUtils.isEmpty(mUserPwd)) {
			PermissionUtils.checkBaseWritePermission(this);
			return;
		}
		doLogin();
	}

	private void doLogin() {
		// Guards the auto-login path, where either field may still be empty.
		if (TextUtils.isEmpty(mUserName) || TextUtils.isEmpty(mUserPwd)) {
			return;
		}
		showLoadingDialog("正在加载...");
		requestLoginCode();
	}

	/**
	 * First step: trades the credentials for a login code. A null result or an empty code ends the
	 * chain with the dialog hidden and no message.
	 */
	private void requestLoginCode() {
		AccountService.getInstance().
				requestLoginCode(mUserName, mUserPwd, new EweiCallBack.RequestListener<LoginCode>() {
					@Override
					public void requestInfo(LoginCode loginCode, boolean fromNet, boolean isSuccess) {
						if (loginCode == null || TextUtils.isEmpty(loginCode.code)) {
							hideLoadingDialog();
							return;
						}
						requestToken(loginCode.code);
					}
				});
	}

	/**
	 * Last step: MainActivity opens only when a non-empty permission list is returned; otherwise
	 * the user stays here with no message.
	 */
	private void getUserPermissions(String userId) {
		showLoadingDialog("获取账户权限");
		ConfigService.getInstance().getUserPermissions(false, userId, new EweiCallBack.RequestListener<Permission>() {
			@Override
			public void requestInfo(Permission permission, boolean fromNet, boolean isSuccess) {
				hideLoadingDialog();
				if (permission == null || permission.permission == null || permission.permission.isEmpty()) {
					return;
				}
				EweiPermission.setPermission(permission);
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				finish();
			}
		});
	}

	/**
	 * Second step: trades the login code for a token and the user's ids.
	 */
	private void requestToken(String loginCode) {
		AccountService.getInstance().requestToken(loginCode, new EweiCallBack.RequestListener<LoginInfo>() {
			@Override
			public void requestInfo(LoginInfo loginInfo, boolean fromNet, boolean isSuccess) {
				hideLoadingDialog();
				if (loginInfo == null) {
					showToast("登录失败，请重新登录！");
					return;
				}
				// A missing engineer id means a customer account, which is rejected with a toast.
				if (loginInfo.engineer_id == null || TextUtils.isEmpty(loginInfo.engineer_id.toString())) {
					showToast("您使用的是客户帐号，本APP仅提供给客服使用！");
					return;
				}
				EweiDeskInfo.setEngineerID(loginInfo.engineer_id.toString());
				EweiDeskInfo.setUserId(loginInfo.user_id.toString());
				EweiDeskInfo.setmToken(loginInfo.token);
				// The password is saved only after the token succeeds, so the next auto-login in
				// setData reuses a password that has already worked.
				EweiDeskInfo.getmSharedPrefs().setParam("user_pwd", mUserPwd);
				// The OEM config and provider info requests run without being waited on;
				// navigation depends only on the permissions callback.
				ConfigService.getInstance().requestOEMConfig();
				requestProviderInfo();
				getUserPermissions(loginInfo.engineer_id.toString());
			}
		});
	}

	/**
	 * Stores the provider details globally; a null result is ignored.
	 */
	private void requestProviderInfo() {
		ProviderService.getInstance().getProviderInfo(new EweiCallBack.RequestListener<ProviderInfo>() {
			@Override
			public void requestInfo(ProviderInfo providerInfo, boolean fromNet, boolean isSuccess) {
				if (providerInfo == null) {
					return;
				}
				EweiDeskInfo.setProvider(providerInfo);
				if (!EweiSettingConfig.isDebug()) {
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		// Drops the pending timeout so that it cannot start an activity after this one is
		// destroyed.
		killHandler.removeCallbacks(killRunnable);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.tv_login_for_ewei:
				startActivity(new Intent(LoginActivity.this, LoginSelectEweiActivity.class));
				finish();
				break;
			case R.id.btn_login_next:
				// The fields are read from the views here, so they override any values restored by
				// setData.
				mUserName = mEtUserName.getText().toString();
				mUserPwd = mEtPwd.getText().toString();
				if (TextUtils.isEmpty(mUserName)) {
					showToast("请输入账号");
					break;
				}
				if (TextUtils.isEmpty(mUserPwd)) {
					showToast("请输入密码");
					break;
				}
				// The account must pass either the email check or the mobile-number check.
				if (!Utils.isEmail(mUserName) && !Utils.isMobileNO(mUserName)) {
					showToast("请输入正确账号");
					break;
				}
				EweiDeskInfo.setmUserName(mUserName);
				// Without the write permission, nothing is requested and no dialog is shown.
				if (!PermissionUtils.checkBaseWritePermission(this)) {
					break;
				}
				// Hidden again at the start of the requestProviderUrls callback.
				showLoadingDialog(null);
				requestProviderUrls();
				break;
			case R.id.tv_login_forget_pwd:
				// The trimmed username is stored for the next screen, replacing any earlier value.
				mUserName = mEtUserName.getText().toString().trim();
				EweiDeskInfo.clearUserName();
				EweiDeskInfo.setmUserName(mUserName);
				startActivity(new Intent(LoginActivity.this, LoginForgetPwdActivity.class));
				finish();
				break;
			// Unlike the forgot-password branch, this branch does not finish, so back returns
			// here.
			case R.id.tv_login_register:
				mUserName = mEtUserName.getText().toString().trim();
				EweiDeskInfo.clearUserName();
				EweiDeskInfo.setmUserName(mUserName);
				startActivity(new Intent(LoginActivity.this, RegisterProviderActivity.class));
				break;
			case R.id.tv_login_service:
				startActivity(new Intent(LoginActivity.this, TermsOfServiceActivity.class));
				break;
			case R.id.tv_login_hide_attributes:
				// The first tap opens a 2 s window. Taps 2 to 11 raise isSwitchNum from 0 to 10,
				// and tap 12 switches the network and resets both fields; all 12 taps must land
				// before switchRunnable runs.
				if (!isSwitchNetwork) {
					isSwitchNetwork = true;
					new Handler().postDelayed(switchRunnable, 2000);
				} else {
					if (isSwitchNum < 10) {
						isSwitchNum++;
					} else {
						EweiSettingConfig.switchNetwork();
						isSwitchNetwork = false;
						isSwitchNum = 0;
					}
				}
				break;
			default:
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * Looks up the providers for the account: with one, its domain becomes the host and login
	 * continues here; with more, LoginStartActivity gets the whole list; with none, the callback
	 * returns silently.
	 */
	private void requestProviderUrls() {
		AdminService.getInstance().getProviderUrls(mUserName, new EweiCallBack.RequestListener<ProviderListResult>() {
			@Override
			public void requestInfo(ProviderListResult providerListResult, boolean isSuccess, boolean fromNet) {
				hideLoadingDialog();
				if (!isSuccess || providerListResult == null) {
					showToast("请求失败，请重新登录！");
					return;
				}
				if (!providerListResult.success) {
					showToast("未找到该账号信息");
					return;
				}
				if (providerListResult.providers == null || providerListResult.providers.size() <= 0) {
					return;
				}
				if (providerListResult.providers.size() == 1) {
					// With exactly one provider, its domain is stored as the host that the later
					// login requests use.
					EweiDeskInfo.setmHost(providerListResult.providers.get(0).domain);
					doLogin();
					return;
				}
				Intent intent = new Intent(LoginActivity.this, LoginStartActivity.class);
				intent.putExtra("provider_list", providerListResult);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Closes the tap window 2 s after the first tap and discards any partial count.
	 */
	private Runnable switchRunnable = new Runnable() {
		@Override
		public void run() {
			isSwitchNetwork = false;
			isSwitchNum = 0;
		}
	};

	private void showRegisterDialog() {
		// Built once and reused, so later calls only show it again.
		if (comAlertDialog == null) {
			comAlertDialog = new ComAlertDialog(this);
			comAlertDialog.setTitleName("该账号还未注册")
					.setConfirmText("企业注册").setCancelText("取消");
			comAlertDialog.setConfirmClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					mUserName = mEtUserName.getText().toString().trim();
					EweiDeskInfo.setmUserName(mUserName);
					Intent intent = new Intent(LoginActivity.this, RegisterProviderActivity.class);
					startActivity(intent);
					comAlertDialog.dismiss();
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}
		comAlertDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for the back key, consuming it so back does nothing on this screen; other
		// keys return false without reaching super.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// This and the following lifecycle overrides report to the tracing agent and then delegate
		// to super.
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
