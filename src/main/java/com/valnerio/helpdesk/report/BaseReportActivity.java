/*
 * Base screen for report pages that keeps one reporting date range in static fields shared by
 * every report activity. A numeric time type selects the range, and initTime computes start and
 * end dates from it, then refreshes the cached yyyy-MM-dd strings and the per-day list
 * dateListInfo. onCreate builds the range if none is held, then calls the subclass hooks
 * getLayout, initView and getData in that order. Picking a new range in ReportFilterTimeActivity
 * saves it to shared preferences, recomputes it and reloads data after a delay.
 */
package com.valnerio.helpdesk.report;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.report.ReportFilter;
import com.valnerio.helpdesk.service.ReportService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.widget.ActionSheetDialog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class BaseReportActivity extends BaseActivity {

	private TextView mTvTitle;
	private LinearLayout mLLBack;
	private LinearLayout mLLFilterTime;
	/**
	 * Range bounds are static, so a range chosen on one report page is seen by every other report
	 * page until clear() resets them.
	 */
	private static Date startTimeDate;
	private static Date endTimeDate;
	private final static int ACTIVITY_RESULT_TIME = 1300;
	private static String startTimeDateStr;
	private static String endTimeDateStr;
	/**
	 * 1 today, 2 yesterday, 3 last 7 days, 4 last 30 days, 5 this month, 6 this quarter, 7 custom,
	 * 8 this week; any other value takes the same path as type 3 in initTime.
	 */
	protected static int timeType;
	private final static int REFRESH_DATA = 0;
	/**
	 * One yyyy-MM-dd string per day, built by initDateListInfo starting at the start date and
	 * rebuilt on every initTime call.
	 */
	public static List<String> dateListInfo;

	/**
	 * Runs the delayed refresh posted from onActivityResult: dismisses the loading dialog shown
	 * there, then reloads data.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH_DATA) {
				hideLoadingDialog();
				getData();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The range is rebuilt only when a bound or a cached string is missing, e.g. on first
		// launch or after clear(); otherwise the range held from another report page is reused.
		// The saved time type defaults to 3.
		if(startTimeDate==null||endTimeDate==null|| TextUtils.isEmpty(startTimeDateStr)|| TextUtils.isEmpty(endTimeDateStr)){
			timeType = (Integer) EweiDeskInfo.getmSharedPrefs().getParam("time_type", 3);
			initTime(timeType);
		}
		// The layout must be set before initControl looks up the title, back and filter views;
		// each is optional and skipped when the layout lacks it.
		setContentView(getLayout());
		initControl();
		initView();
		getData();
	}

	/**
	 * 初始化控件
	 */
	private void initControl() {
		mTvTitle = (TextView) findViewById(R.id.tv_common_title);
		if (mTvTitle != null) {
			initTile();
		}

		mLLBack = (LinearLayout) findViewById(R.id.ll_common_back);
		if (mLLBack != null) {
			mLLBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					finish();
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}

		mLLFilterTime = (LinearLayout) findViewById(R.id.ll_common_filter_time);
		if (mLLFilterTime != null) {
			mLLFilterTime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					// The current range is sent as yyyy-MM-dd strings plus the type; the result
					// comes back as Date extras in onActivityResult.
					Intent intent = new Intent(BaseReportActivity.this, ReportFilterTimeActivity.class);
					intent.putExtra("start", DateUtils.dateToString(getStartTimeDate(), "yyyy-MM-dd"));
					intent.putExtra("end", DateUtils.dateToString(getEndTimeDate(), "yyyy-MM-dd"));
					intent.putExtra("time_type", getTimeType());
					BaseReportActivity.this.startActivityForResult(intent, ACTIVITY_RESULT_TIME);
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}
	}

	/**
	 * 初始化标题
	 */
	private void initTile() {
		// Labels the title with the range name; an unknown type leaves the title text unchanged.
		switch (timeType) {
		case 1:
			mTvTitle.setText("今天");
			break;
		case 2:
			mTvTitle.setText("昨天");
			break;
		case 3:
			mTvTitle.setText("最近7天");
			break;
		case 4:
			mTvTitle.setText("最近30天");
			break;
		case 5:
			mTvTitle.setText("本月");
			break;
		case 6:
			mTvTitle.setText("本季度");
			break;
			
		case 8:
			mTvTitle.setText("本周");
			break;
		case 7:
			mTvTitle.setText("自定义时间");
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Saves the returned range and type to preferences so that initTime can restore a custom
		// range (type 7) after the static bounds are cleared.
		if (resultCode == RESULT_OK && requestCode == ACTIVITY_RESULT_TIME) {
			startTimeDate = (Date) data.getSerializableExtra("start");
			endTimeDate = (Date) data.getSerializableExtra("end");
			timeType = data.getIntExtra("time_type", 3);
			EweiDeskInfo.getmSharedPrefs().setParam("start", DateUtils.dateToString(startTimeDate, "yyyy-MM-dd"));
			EweiDeskInfo.getmSharedPrefs().setParam("end", DateUtils.dateToString(endTimeDate, "yyyy-MM-dd"));
			EweiDeskInfo.getmSharedPrefs().setParam("time_type", timeType);
			// setTimeType recomputes the range through initTime: for type 7 the returned dates are
			// kept because they are non-null, while any other type recomputes its bounds from the
			// current date.
			setTimeType(timeType);
			initTile();
			showLoadingDialog("");
			// The what value 0 equals REFRESH_DATA, so onDestroy's removeMessages cancels this
			// refresh if the page closes within the 1.5 s delay.
			mHandler.sendEmptyMessageDelayed(0, 1500);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		mHandler.removeMessages(REFRESH_DATA);
		super.onDestroy();
	}

	/**
	 * 初始化视图
	 */
	protected abstract void initView();

	/**
	 * 获取数据
	 */
	protected abstract void getData();

	/**
	 * 获取布局ID
	 */
	protected abstract int getLayout();

	/**
	 * 获取开始时间
	 */
	public static Date getStartTimeDate() {
		return startTimeDate;
	}

	/**
	 * 获取结束时间
	 */
	public static Date getEndTimeDate() {
		return endTimeDate;
	}

	/**
	 * Drops the bounds and the day list but leaves the cached strings; because onCreate checks the
	 * bounds, the next report page rebuilds the range from the saved type.
	 */
	public static void clear() {
		startTimeDate = null;
		endTimeDate = null;
		if (dateListInfo != null) {
			dateListInfo.clear();
			dateListInfo = null;
		}
	}

	public static int getTimeType() {
		return timeType;
	}

	/**
	 * Stores the type and immediately recomputes the range, cached strings and day list.
	 */
	public static void setTimeType(final int timeType) {
		BaseReportActivity.timeType = timeType;
		initTime(timeType);
	}

	/**
	 * Formats the start bound only when no string is cached; once setTimeDateStr has run, this
	 * returns the cached string without formatting again.
	 */
	public String getStartTimeDateStr() {
		if (TextUtils.isEmpty(startTimeDateStr)) {
			startTimeDateStr = DateUtils.dateToString(startTimeDate, "yyyy-MM-dd");
		}
		return startTimeDateStr;
	}

	public static void setTimeDateStr() {
		startTimeDateStr = DateUtils.dateToString(startTimeDate, "yyyy-MM-dd");
		endTimeDateStr = DateUtils.dateToString(endTimeDate, "yyyy-MM-dd");
	}

	public String getEndTimeDateStr() {
		if (TextUtils.isEmpty(endTimeDateStr)) {
			endTimeDateStr = DateUtils.dateToString(endTimeDate, "yyyy-MM-dd");
		}
		return endTimeDateStr;
	}

	/**
	 * Computes both bounds from the current date and time, then refreshes the cached strings and
	 * day list. The custom-case fallback returns early because the nested initTime(3) has already
	 * done that refresh.
	 */
	private static void initTime(final int mTimeType) {
		Calendar calendar = null;
		Date date = Calendar.getInstance().getTime();
		int dayOfWeek = -1;
		String startTimeStr = "";
		String endTimeStr = "";
		switch (mTimeType) {
		case 1:// 本日
			endTimeDate = date;
			startTimeDate = date;
			break;
		case 2:// 昨日
			startTimeDate = DateUtils.nextDay(date, -1);
			endTimeDate = startTimeDate;
			break;
		case 3:// 最近7天
			endTimeDate = date;
			startTimeDate = DateUtils.nextDay(date, -6);
			break;
		case 4:// 最近30天
			endTimeDate = date;
			startTimeDate = DateUtils.nextDay(date, -29);
			break;
		case 5:// 本月
			calendar = Calendar.getInstance();
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			startTimeDate = calendar.getTime();
			endTimeDate = date;
			break;
		case 6:// 本季度
			// Months 1 to 12 map to the first month of their quarter, with Calendar months
			// zero-based (0, 3, 6, 9); e.g. month 5 gives April 1. The time of day stays at the
			// current time.
			int toMonth = DateUtils.getToMonth();
			calendar = Calendar.getInstance();
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			switch (toMonth) {
			case 1:
			case 2:
			case 3:
				calendar.set(Calendar.MONTH, 0);
				break;
			case 4:
			case 5:
			case 6:
				calendar.set(Calendar.MONTH, 3);
				break;
			case 7:
			case 8:
			case 9:
				calendar.set(Calendar.MONTH, 6);
				break;
			case 10:
			case 11:
			case 12:
				calendar.set(Calendar.MONTH, 9);
				break;
			}
			startTimeDate = calendar.getTime();
			endTimeDate = date;
			break;
			
		case 8://本周
			calendar=Calendar.getInstance();
			// Calendar numbers Sunday 1 through Saturday 7; this maps it to Monday 1 through
			// Sunday 7. For a Wednesday (4) dayOfWeek becomes 3, so the start is two days back, on
			// Monday.
			dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
			// 周一为一周的第一天
			if (dayOfWeek == 1) {
				dayOfWeek = 7;
			} else {
				dayOfWeek -= 1;
			}
			
			startTimeDate = DateUtils.nextDay(date, -(dayOfWeek-1));
			endTimeDate=date;
			break;
		case 7:// 自定义
			// A custom range already held in memory is kept; otherwise it is reloaded from the
			// saved strings, and if either is missing the range falls back to type 3.
			if (endTimeDate == null || startTimeDate == null) {
				startTimeStr = (String) EweiDeskInfo.getmSharedPrefs().getParam("start",
								"");
				endTimeStr = (String) EweiDeskInfo.getmSharedPrefs().getParam("end", "");
				if (TextUtils.isEmpty(startTimeStr) || TextUtils.isEmpty(endTimeStr)) {
					initTime(3);
					return;
				}
				endTimeDate = DateUtils.stringtoDate(endTimeStr, "yyyy-MM-dd");
				startTimeDate = DateUtils.stringtoDate(startTimeStr, "yyyy-MM-dd");
			}
			break;
		default:
			endTimeDate = date;
			startTimeDate = DateUtils.nextDay(date, -6);
			break;
		}
		setTimeDateStr();

		initDateListInfo();
	}

	/**
	 * 初始化时间数组
	 */
	private static void initDateListInfo() {
		String startTimeStr;
		String endTimeStr;

		// The do-while adds the start day before any comparison, so the list holds at least one
		// entry even when start equals end; each further day is added while compareDate accepts
		// the next day against the end, both formatted yyyy/MM/dd.
		dateListInfo = new ArrayList<String>();
		Date startTime = startTimeDate;
		endTimeStr = DateUtils.dateToString(endTimeDate, "yyyy/MM/dd");
		do {
			dateListInfo.add(DateUtils.dateToString(startTime, "yyyy-MM-dd"));
			startTime = DateUtils.nextDay(startTime, 1);
			startTimeStr = DateUtils.dateToString(startTime, "yyyy/MM/dd");
		} while (DateUtils.compareDate(startTimeStr, endTimeStr));
	}

	protected ActionSheetDialog.SheetItem getFilterSheetItem(final String title, final ActionSheetDialog.OnSheetItemClickListener listener) {
		return new ActionSheetDialog.SheetItem(title, ActionSheetDialog.SheetItemColor.Black, listener);
	}

	protected void filterFailedShow(final String filterTitle) {
		showToast(String.format("获取%1$s筛选方法失败", filterTitle));
	}

	/**
	 * 获取筛选条件，并绑定到筛选按钮；获取失败时点击按钮重新获取
	 */
	protected void getFilterSet(final String action, final String filterMethod, final ImageView ivFilter, final FilterInitListener filterInitListener) {
		// Without a listener there is nowhere to report a filter, so no request is made.
		if (filterInitListener == null) {
			return;
		}
		ReportService.getInstance().getReportFilterCondirion(action, new EweiCallBack.RequestListener<List<ReportFilter>>() {

			@Override
			public void requestInfo(final List<ReportFilter> info, boolean initiative, boolean cacel) {
				if (info != null && info.size() != 0) {
					final ActionSheetDialog actionServiceDeskDialog = new ActionSheetDialog(BaseReportActivity.this)
							.builder().setCanceledOnTouchOutside(true).setCancelable(true);
					boolean successClick = false;
					// Every filter becomes a sheet item that reports itself and triggers refresh
					// when tapped; each filter marked selected is also reported right away.
					for (final ReportFilter itemFilter : info) {
						if (itemFilter.selected) {
							filterInitListener.successClick(itemFilter);
							successClick = true;
						}
						actionServiceDeskDialog.addSheetItem(getFilterSheetItem(itemFilter.title, new ActionSheetDialog.OnSheetItemClickListener() {

							@Override
							public void onClick(int which) {
								filterInitListener.successClick(itemFilter);
								filterInitListener.refresh();
							}
						}));

					}

					ivFilter.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							NBSActionInstrumentation.onClickEventEnter(v, this);
							actionServiceDeskDialog.show();
							NBSActionInstrumentation.onClickEventExit();
						}
					});
					// With no preselected filter the first one is used, so the listener always
					// holds a filter before the single refresh below.
					if (!successClick) {
						filterInitListener.successClick(info.get(0));
					}
					filterInitListener.refresh();
				} else {
					// On a null or empty list the page still refreshes, and the filter icon is
					// rebound to retry this whole request on the next tap.
					filterFailedShow(filterMethod);
					filterInitListener.refresh();
					ivFilter.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							NBSActionInstrumentation.onClickEventEnter(v, this);
							getFilterSet(action, filterMethod, ivFilter, filterInitListener);
							NBSActionInstrumentation.onClickEventExit();
						}
					});
				}
			}
		});
	}

	/**
	 * Callbacks for getFilterSet: successClick receives the chosen filter and refresh reloads the
	 * report with it.
	 */
	protected interface FilterInitListener {

		/**
		 * 选择成功
		 */
		void success();
		
		void refresh();

		void successClick(ReportFilter reportFilter);
	}
}
