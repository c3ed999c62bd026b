package com.valnerio.helpdesk.report;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.report.ReportFilter;
import com.valnerio.helpdesk.report.view.BaseReportView;
import com.valnerio.helpdesk.service.base.EweiCallBack;

import org.greenrobot.eventbus.EventBus;

/**
 * A report screen of one group: hosts its chart fragments one under another and feeds them by
 * posting each ReportService result on the EventBus with the event type the fragment listens to.
 * Data is requested once the group's filter conditions are loaded, and again on every new date
 * range or filter.
 */
public abstract class BaseReportChartActivity extends BaseReportActivity implements BaseReportActivity.FilterInitListener {

	protected ReportFilter mReportFilter;
	private boolean mFilterReady;
	private LinearLayout mLLContent;

	/** The screen name, also used in the filter failure message. */
	protected abstract int getNameRes();

	/** The reportType whose filter conditions the screen offers. */
	protected abstract String getFilterAction();

	/** Adds the group's chart fragments with addReportView. */
	protected abstract void addReportViews();

	/** Requests the group's data for the range, with mReportFilter. */
	protected abstract void requestData(String start, String end);

	@Override
	protected int getLayout() {
		return R.layout.activity_report_chart;
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.tv_report_name)).setText(getNameRes());
		mLLContent = (LinearLayout) findViewById(R.id.ll_report_content);
		addReportViews();
		getFilterSet(getFilterAction(), getString(getNameRes()), (ImageView) findViewById(R.id.iv_report_filter), this);
	}

	@Override
	protected void getData() {
		if (mFilterReady) {
			requestData(getStartTimeDateStr(), getEndTimeDateStr());
		}
	}

	protected void addReportView(int titleRes, BaseReportView view) {
		TextView tvTitle = new TextView(this);
		tvTitle.setText(titleRes);
		mLLContent.addView(tvTitle);
		FrameLayout flView = new FrameLayout(this);
		flView.setId(View.generateViewId());
		mLLContent.addView(flView);
		getSupportFragmentManager().beginTransaction().replace(flView.getId(), view).commit();
	}

	/** A listener that posts a result under the given EventBusNotify type. */
	protected <T> EweiCallBack.RequestListener<T> post(final int type) {
		return new EweiCallBack.RequestListener<T>() {

			@Override
			public void requestInfo(T result, boolean isRequestSuccess, boolean isNetworkRequest) {
				if (result != null) {
					EventBus.getDefault().post(new EventBusNotify(type, result));
				}
			}
		};
	}

	@Override
	public void success() {
	}

	@Override
	public void refresh() {
		mFilterReady = true;
		getData();
	}

	@Override
	public void successClick(ReportFilter reportFilter) {
		mReportFilter = reportFilter;
	}
}
