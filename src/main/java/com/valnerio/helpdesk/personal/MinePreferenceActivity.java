/*
 * Screen for the user's new-message notification preferences: a master switch, sound, vibration
 * and an optional quiet period. On create it asks the server for the user's mobile config, stores
 * it in mConfig and sets the toggles from it, and each toggle listener then writes its state back
 * into mConfig. The quiet period is shown as "HH:mm~HH:mm" text and edited in
 * MinePreferenceDndTimeActivity under request code 1013. The edited times are merged back into the
 * full timestamps held in mConfig. The config goes to the server and to ChatHandle after a
 * quiet-period edit and again on destroy, but only once the server has returned a config.
 */
package com.valnerio.helpdesk.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.chat.ChatHandle;
import com.valnerio.helpdesk.entity.UserMobileConfig;
import com.valnerio.helpdesk.push.MyPushManager;
import com.valnerio.helpdesk.service.EngineerService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.Calendar;
import java.util.Date;

/**
 * 个人中心-操作偏好
 */
@NBSInstrumented
public class MinePreferenceActivity extends BaseActivity implements View.OnClickListener{
	public NBSTraceUnit _nbs_trace;
	/** 获取会话配置 **/
	private UserMobileConfig mConfig;
	/** 是否启动消息通知 **/
	private ToggleButton mTbNotifyOn;
	/** 是否启用免打扰时段 **/
	private ToggleButton mTbQuietTime;
	/** 免打扰时段 **/
	private LinearLayout mLLMinePref;
	/** 免打扰时段内容 **/
	private TextView mTvPrefContent;
	/** 免打扰时间字符串 **/
	private String prefContent;
	/** 临时保存时间，用于在取消免打扰时段后再打开时使用 **/
	private String mTempTimeS = "1970-01-01 00:00:00";
	/**
	 * Full timestamps and HH:mm labels of the period last read by updateQuiettime; switching the
	 * quiet-time toggle back on restores them into mConfig and the label.
	 */
	private String mTempTimeE = "1970-01-01 00:00:00";
	private String mTempViewS = "00:00";
	private String mTempViewE = "00:00";
	/** 是否启动声音 **/
	private ToggleButton mTbSoundOn;
	/** 是否启用震动 **/
	private ToggleButton mTbVibrateOn;
	/** 消息通知内容 **/
	private LinearLayout mLLMinePrefInfo;
	/** 提交的工单信息 **/
	private LinearLayout mLLMineTicket;
	/** 提示 **/
	private TextView mTvNotifyMsg;
	/** Whether mConfig holds the config returned by the server **/
	private boolean mConfigLoaded;
	
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_preference);
		initControl();
		
		// The request runs after initControl so its callback can set toggles that already exist;
		// until it answers, mConfig is null and saving is skipped.
		requestUserMobileConfig();
		NBSTraceEngine.exitMethod();
	}

	/** 初始化控件 **/
	private void initControl()
	{
		initTitle("新消息通知");
		mTbNotifyOn = (ToggleButton) findViewById(R.id.tb_mine_pref_notifyOn);
		mTbQuietTime = (ToggleButton) findViewById(R.id.tb_mine_pref_quiettime);
		mLLMinePref = (LinearLayout) findViewById(R.id.ll_mine_pref_extend);
		mTvPrefContent = (TextView) findViewById(R.id.tv_mine_pref_content);
		mLLMinePref.setOnClickListener(this);
		
		mTbVibrateOn = (ToggleButton) findViewById(R.id.tb_mine_pref_vibrateOn);
		mTbSoundOn = (ToggleButton) findViewById(R.id.tb_mine_pref_soundOn);
		
		mLLMinePrefInfo = (LinearLayout) findViewById(R.id.tb_mine_pref_info);
		mLLMineTicket = (LinearLayout) findViewById(R.id.ll_mine_pref_ticket);
		mLLMineTicket.setOnClickListener(this);
		
		// Listeners are attached before the server config arrives, so the setChecked calls in the
		// config callback also fire them, starting or stopping push and writing each value back
		// into mConfig.
		setListener();
		
		mTvNotifyMsg = (TextView) findViewById(R.id.tv_mine_pref_notify_msg);
		mTvNotifyMsg.setText("如果您的系统已关闭应用通知，请前往手机系统设置中，为“星河助手”开启消息通知。");
	}
	
	/** 添加事件监听 **/
	private void setListener()
	{
		mTbNotifyOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// On starts push through MyPushManager and shows the sound and vibration block;
				// off stops push and hides that block.
				if(isChecked){
					MyPushManager.getInstance(getApplicationContext()).runPush();
					mLLMinePrefInfo.setVisibility(View.VISIBLE);
				} else {
					MyPushManager.getInstance(getApplicationContext()).stopPush();
					mLLMinePrefInfo.setVisibility(View.GONE);
				}
				mConfig.notifyOn = isChecked;
			}
		});
		
		mTbVibrateOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mConfig.vibrateOn = isChecked;
			}
		});
		
		mTbSoundOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mConfig.soundOn = isChecked;
			}
		});
		mTbQuietTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning the switch back on restores the period last loaded by updateQuiettime,
				// or the default timestamps if none was loaded.
				if(isChecked){
					mLLMinePref.setVisibility(View.VISIBLE);
					mConfig.quietFrom = mTempTimeS;
					mConfig.quietTo = mTempTimeE;
					prefContent = String.format("%1$s~%2$s", mTempViewS,mTempViewE);
					mTvPrefContent.setText(prefContent);
				} else {
					// Both ends get the same default timestamp; updateQuiettime treats equal ends
					// as no quiet period, so a later reload shows the switch off.
					mConfig.quietFrom = "1970-01-01 00:00:00";
					mConfig.quietTo = "1970-01-01 00:00:00";
					prefContent = String.format("%1$s~%2$s", mConfig.quietFrom,mConfig.quietTo);
					mTvPrefContent.setText(prefContent);
					mLLMinePref.setVisibility(View.GONE);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		Intent in;
		switch (v.getId()) {
		case R.id.ll_mine_pref_extend:
			in = new Intent(this, MinePreferenceDndTimeActivity.class);
			// prefContent is the text the picker splits on "~" to prefill its start and end rows;
			// 1013 routes the picker's result to the matching branch in onActivityResult.
			in.putExtra("time", prefContent);
			startActivityForResult(in, 1013);
			break;
		case R.id.ll_mine_pref_ticket:
			in = new Intent(this,MineTicketInfoActivity.class);
			startActivity(in);
		default:
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}
	
	@Override
	protected void onDestroy() {
		// The save runs after super.onDestroy, so changes made on this screen are sent when it
		// closes, even without a quiet-period edit.
		super.onDestroy();
		// 保存配置到服务器
		saveUserMobileConfig();
	}
	
	/**
	 * 保存通知配置信息到服务器
	 */
	private void saveUserMobileConfig()
	{
		// Nothing is sent while the config request has not answered with a config.
		if(mConfig==null || !mConfigLoaded){
			return;
		}
		
		// 保存配置到服务器
		EngineerService.getInstance().saveUserMobileConfig(mConfig,
				EweiDeskInfo.getUserId(),
				new EweiCallBack.RequestListener() {
					@Override
					public void requestInfo(Object result, boolean isSucess, boolean flag) {
						// Only a failed save is reported to the user.
						if(!isSucess) {
							showToast("保存通知设置失败");
						}
					}
				});
		// 更新本地配置文件
		ChatHandle.updateConfig(mConfig);
	}
	
	
	/** 解析免打扰时段
	 * @param time <例：00:00~08:00>
	 * **/
	private void parsingDisturbPeriod(String time)
	{
		String strS;
		String strE;
		// "00:00~08:00" splits into start "00:00" and end "08:00"; any other piece count falls
		// back to the current time of day for both ends.
		String[] strSE = time.split("~");
		if(strSE.length==2){
			strS = strSE[0];
			strE = strSE[1];
		} else {
			Calendar calendar = Calendar.getInstance();
			strS = DateUtils.dateToString(calendar.getTime(), "HH:mm");
			strE = DateUtils.dateToString(calendar.getTime(), "HH:mm");
		}
		
		Date dateS = DateUtils.stringtoDate(strS, "HH:mm");
		Date dateE = DateUtils.stringtoDate(strE, "HH:mm");

		// Only the time of day is replaced: the date part of the stored quietFrom and quietTo is
		// kept, and a stored value that parses to null is replaced by the current date.
		Date quietFromDate = DateUtils.stringtoDate(mConfig.quietFrom, "yyyy-MM-dd HH:mm:ss");
		Date quietToDate = DateUtils.stringtoDate(mConfig.quietTo, "yyyy-MM-dd HH:mm:ss");
		
		if(quietFromDate == null)
			quietFromDate = new Date();
		if(quietToDate == null)
			quietToDate = new Date();
		
		quietFromDate.setHours(dateS.getHours());
		quietFromDate.setMinutes(dateS.getMinutes());
		quietFromDate.setSeconds(dateS.getSeconds());
		quietToDate.setHours(dateE.getHours());
		quietToDate.setMinutes(dateE.getMinutes());
		quietToDate.setSeconds(dateE.getSeconds());
		
		mConfig.quietFrom = DateUtils.dateToString(quietFromDate, "yyyy-MM-dd HH:mm:ss");
		mConfig.quietTo = DateUtils.dateToString(quietToDate, "yyyy-MM-dd HH:mm:ss");
		
		// The label and quiet-time toggle are redrawn from the rewritten timestamps.
		updateQuiettime();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1013:
				// The picker returns the period as "start ~ end", which the label shows as
				// returned; the config is then saved at once instead of waiting for onDestroy.
				prefContent = data.getStringExtra("time");
				mTvPrefContent.setText(prefContent);
				//更新免打扰时段
				parsingDisturbPeriod(prefContent);
				// 更新用户偏好到服务器
				saveUserMobileConfig();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** 查询配置信息 **/
	private void requestUserMobileConfig() {
		// 显示加载对话框
		showLoadingDialog(null);
		
		EngineerService.getInstance().requestUserMobileConfig(
				EweiDeskInfo.getUserId(),
				new EweiCallBack.RequestListener<UserMobileConfig>() {

					@Override
					public void requestInfo(UserMobileConfig result,boolean flag, boolean isSucess) {
						// The loading dialog is hidden whether or not a config came back.
						hideLoadingDialog();
						if(result != null){
							// mConfig is assigned before the setChecked calls because those fire
							// the listeners, which write into it.
							mConfig = result;
							mConfigLoaded = true;
							mTbNotifyOn.setChecked(mConfig.notifyOn);
							if(mConfig.notifyOn) {
								mLLMinePrefInfo.setVisibility(View.VISIBLE);
							} else {
								mLLMinePrefInfo.setVisibility(View.GONE);
							}
							mTbSoundOn.setChecked(mConfig.soundOn);
							mTbVibrateOn.setChecked(mConfig.vibrateOn);
							updateQuiettime();
						} else {
							// An empty config stands in so the listeners have an object to write
							// into, but mConfigLoaded stays false, so nothing from this screen is
							// saved.
							mConfig = new UserMobileConfig();
							showToast("获取偏好设置信息失败");
						}
					}
				});
	}
	
	/** 更新免打扰时段 **/
	private void updateQuiettime()
	{
		// A period counts as set only when both "yyyy-MM-dd HH:mm:ss" timestamps parse and differ;
		// ends at 22:00:00 and 08:00:00 give the label "22:00~08:00" with the switch on.
		boolean flag = true;
		Date quietFromDate = DateUtils.stringtoDate(mConfig.quietFrom, "yyyy-MM-dd HH:mm:ss");
		Date quietToDate = DateUtils.stringtoDate(mConfig.quietTo, "yyyy-MM-dd HH:mm:ss");
		if(quietFromDate!=null && quietToDate!=null
				&& !TextUtils.isEmpty(mConfig.quietFrom) && !Utils.equals(mConfig.quietFrom, mConfig.quietTo)) {
			mLLMinePref.setVisibility(View.VISIBLE);
			
			String hourS = String.format("%1$02d:%2$02d", quietFromDate.getHours(),quietFromDate.getMinutes());
			String hourE = String.format("%1$02d:%2$02d", quietToDate.getHours(),quietToDate.getMinutes());
			
			prefContent = String.format("%1$s~%2$s",hourS,hourE);
			
			mTempViewS = hourS;
			mTempViewE = hourE;
		} else {
			// Otherwise the raw stored strings become the label text and the period row is hidden.
			prefContent = String.format("%1$s~%2$s", mConfig.quietFrom,mConfig.quietTo);
			mLLMinePref.setVisibility(View.GONE);
			flag = false;
		}
		// The temp values are stored before setChecked, because setChecked fires the quiet-time
		// listener, which copies them into mConfig; if they were stored after, an off-to-on change
		// would write the previous values.
		mTempTimeS = mConfig.quietFrom;
		mTempTimeE = mConfig.quietTo;
		mTvPrefContent.setText(prefContent);
		mTbQuietTime.setChecked(flag);
	}

	/**
	 * The lifecycle overrides from here down only report each stage to the tracing agent around
	 * the superclass call.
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
