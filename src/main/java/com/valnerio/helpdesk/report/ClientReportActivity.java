/*
 * Customer report screen with five charts fed by two ReportService calls. The increasing-tendency
 * result is split into four EventBus posts. The two score charts get the whole result, and the two
 * count charts get only userList or userGroupList. The satisfaction chart is fed through the
 * shared post helper.
 */
package com.valnerio.helpdesk.report;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.report.ReportIncreasingTendency;
import com.valnerio.helpdesk.report.view.ClientGroupNumReportView;
import com.valnerio.helpdesk.report.view.ClientGroupSroceReportView;
import com.valnerio.helpdesk.report.view.ClientNumReportView;
import com.valnerio.helpdesk.report.view.ClientSatisfiedView;
import com.valnerio.helpdesk.report.view.ClientSroceReportView;
import com.valnerio.helpdesk.service.ReportService;
import com.valnerio.helpdesk.service.base.EweiCallBack;

import org.greenrobot.eventbus.EventBus;

/**
 * 客户统计
 */
public class ClientReportActivity extends BaseReportChartActivity {

	@Override
	protected int getNameRes() {
		return R.string.report_client;
	}

	@Override
	protected String getFilterAction() {
		// The reportType whose filter conditions getFilterSet loads for this screen.
		return "customer";
	}

	@Override
	protected void addReportViews() {
		// Registration order is display order: each call appends a title and a container to the
		// content column.
		addReportView(R.string.report_client_number, ClientNumReportView.newInstance());
		addReportView(R.string.report_client_score, ClientSroceReportView.newInstance());
		addReportView(R.string.report_client_group_number, ClientGroupNumReportView.newInstance());
		addReportView(R.string.report_client_group_score, ClientGroupSroceReportView.newInstance());
		addReportView(R.string.report_client_satisfied, ClientSatisfiedView.newInstance());
	}

	@Override
	protected void requestData(String start, String end) {
		ReportService service = ReportService.getInstance();
		// One tendency feeds the four line charts: the client and group counts, and the
		// evaluations with their scores.
		service.countIncreasingTendency(start, end, mReportFilter, new EweiCallBack.RequestListener<ReportIncreasingTendency>() {

			@Override
			public void requestInfo(ReportIncreasingTendency result, boolean isRequestSuccess, boolean isNetworkRequest) {
				// A null tendency posts none of the four events, so all four charts keep their
				// previous data together.
				if (result != null) {
					EventBus.getDefault().post(new EventBusNotify(EventBusNotify.EBN_REPORT_CLIENT_NUMBER, result.userList));
					// The score charts receive the whole tendency object, not a single list like
					// the count charts above.
					EventBus.getDefault().post(new EventBusNotify(EventBusNotify.EBN_REPORT_CLIENT_SCORE, result));
					EventBus.getDefault().post(new EventBusNotify(EventBusNotify.EBN_REPORT_GROUP_NUMBER, result.userGroupList));
					EventBus.getDefault().post(new EventBusNotify(EventBusNotify.EBN_REPORT_GROUP_SCORE, result));
				}
			}
		});
		// The satisfaction figures come from a separate request, independent of the tendency call
		// and its timing.
		service.countTicketByEvaluate(start, end, mReportFilter, post(EventBusNotify.EBN_REPORT_CLIENT_SATISFACTION));
	}
}
