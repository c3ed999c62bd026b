/*
 * Screen for editing the quiet period's start and end times as a two-row list. It reads the
 * caller's "HH:mm~HH:mm" text from the "time" extra and splits it into a start row at index 0 and
 * an end row at index 1, which MinePreferenceDndTimeAdapter displays. Tapping a row opens a time
 * picker dialog whose confirm button writes the chosen HH:mm into that row. The finish button
 * joins both rows into "start ~ end" and returns it under "time" with RESULT_OK.
 */
package com.valnerio.helpdesk.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.NameValue;
import com.valnerio.helpdesk.personal.adapter.MinePreferenceDndTimeAdapter;
import com.valnerio.helpdesk.utility.DateTimePicker;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 个人中心-免打扰时段
 */
@NBSInstrumented
public class MinePreferenceDndTimeActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	public NBSTraceUnit _nbs_trace;
	/** 列表 **/
	private ListView mLvDndTime;
	/** 列表适配器 **/
	private MinePreferenceDndTimeAdapter mDndTimeAdapter;
	/** 开始时间，结束时间{0:开始时间,1:结束时间} **/
	private List<NameValue> mTimes = new ArrayList<NameValue>();
	/** 时间 **/
	private String mTime;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_dnd_time);
		
		// The extra may be null or empty when the screen is launched without it; initControl then
		// uses default times.
		mTime = getIntent().getStringExtra("time");
		initControl();
		NBSTraceEngine.exitMethod();
	}

	/** 初始化控件 **/
	private void initControl() {
		initTitle("免打扰时段设置","finish");
		setFinishClick(this);
		
		mLvDndTime = (ListView) findViewById(R.id.lv_dnd_time_list);
		mDndTimeAdapter = new MinePreferenceDndTimeAdapter(this);
		mLvDndTime.setAdapter(mDndTimeAdapter);
		mLvDndTime.setOnItemClickListener(this);
		
		// t stays null when no text was passed, and both rows take the defaults; "22:00~08:00"
		// gives t[0] "22:00" and t[1] "08:00", and the trim makes "22:00 ~ 08:00" read the same.
		String[] t = null;
		if(!TextUtils.isEmpty(mTime)){
			t = mTime.split("~");
		}

		NameValue start = new NameValue();
		start.name = "开始时间";
		if(t == null){
			start.value = "22:00";
		} else {
			start.value = t[0].trim();
		}
		
		mTimes.add(start);

		NameValue end = new NameValue();
		end.name = "结束时间";
		if(t == null){
			end.value = "8:00";
		} else {
			end.value = t[1].trim();
		}
		
		mTimes.add(end);

		// Rows appear in list order, so a tapped position is also its index into mTimes.
		mDndTimeAdapter.addList(mTimes);
	}

	/** 选择时间 **/
	private void showDateTimePicker(String time, final int pos) {
		// The dialog reuses the custom-field frame layout and places the time picker view in its
		// content area.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		View editView = getLayoutInflater().inflate(R.layout.dialog_ticket_customfield_base,
				null);
		
		TextView tvTitle = (TextView) editView.findViewById(R.id.tv_cf_title);
		LinearLayout connect = (LinearLayout) editView
				.findViewById(R.id.ll_cf_connet);
		TextView cancel = (TextView) editView.findViewById(R.id.tv_cf_cancel);
		TextView confirm = (TextView) editView
				.findViewById(R.id.tv_cf_confirm);
		View child = getLayoutInflater().inflate(R.layout.dialog_ticket_customfield_datetime, null);

		connect.addView(child, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		alertDialog.setView(editView);
		alertDialog.show();
		alertDialog.getWindow().setBackgroundDrawableResource(
				R.drawable.shape_clearedittext_bk);
		WindowManager.LayoutParams params = alertDialog.getWindow()
				.getAttributes();
		// The dialog is made 80 px narrower than the display, applied to the window after show().
		params.width = Utils.getDisplayWidth(this) - 80;
		alertDialog.getWindow().setAttributes(params);
		
		if(pos == 0) {
			tvTitle.setText("选择开始时间");
		} else {
			tvTitle.setText("选择结束时间");
		}
		
		// The row text is parsed as HH:mm to start the picker at the row's current hour and
		// minute.
		Date date = DateUtils.stringtoDate(time, "HH:mm");
		int h = date.getHours();
		int m = date.getMinutes();
		final DateTimePicker dtp = new DateTimePicker(child);
		dtp.initTimeWithOutSecPicker(this, h, m);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// Cancel closes the dialog without touching mTimes.
				alertDialog.cancel();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// Hour 7 and minute 5 become "07:05", which replaces the value of the row at pos
				// before the adapter redraws.
				int hour = dtp.getHour();
				int minute = dtp.getMinute();
				String t = String.format("%1$02d:%2$02d", hour, minute);
				mTimes.get(pos).value = t;
				mDndTimeAdapter.notifyDataSetChanged();
				
				alertDialog.dismiss();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.tv_common_finish:
			// The spaces around "~" are part of the returned text; putExtra replaces "time" on the
			// launching intent, which is then sent back as the result.
			String t = String.format("%1$s ~ %2$s", mTimes.get(0).value, mTimes.get(1).value);
			setResult(Activity.RESULT_OK, getIntent().putExtra("time", t));
			finish();
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		// The position selects the row; pos 0 gives the start-time title, any other value the
		// end-time title.
		String t = ((NameValue) mDndTimeAdapter.getItem(position)).value; 
		showDateTimePicker(t, position);
		NBSActionInstrumentation.onItemClickExit();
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
