/*
 * Engineer performance screen: three chart fragments and three matching ReportService list
 * requests. Each result is posted on the EventBus under its own EventBusNotify type through the
 * base post helper. The filter conditions offered are those of reportType "engineer".
 */
package com.valnerio.helpdesk.report;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.report.view.EngineerSpeedReportView;
import com.valnerio.helpdesk.report.view.EngineerTimeReportView;
import com.valnerio.helpdesk.report.view.ServiceDeskSpeedReportView;
import com.valnerio.helpdesk.service.ReportService;

/**
 * 客服绩效
 */
public class EngineerReportActivity extends BaseReportChartActivity {

	@Override
	protected int getNameRes() {
		return R.string.report_engineer;
	}

	@Override
	protected String getFilterAction() {
		// Selects the filter conditions getFilterSet loads for this screen.
		return "engineer";
	}

	@Override
	protected void addReportViews() {
		addReportView(R.string.report_service_desk_speed, ServiceDeskSpeedReportView.newInstance());
		addReportView(R.string.report_engineer_speed, EngineerSpeedReportView.newInstance());
		addReportView(R.string.report_engineer_time, EngineerTimeReportView.newInstance());
	}

	@Override
	protected void requestData(String start, String end) {
		ReportService service = ReportService.getInstance();
		// Each request pairs with the fragment registered at the same position in addReportViews;
		// a null result leaves that chart unchanged.
		service.listServiceDeskPerformanceStatistics(start, end, mReportFilter, post(EventBusNotify.EBN_REPORT_SERVICEDESK));
		service.listEngineerResponsePerformanceStatistics(start, end, mReportFilter, post(EventBusNotify.EBN_REPORT_ENGINEER_SPEED));
		service.listEngineerProcessPerformanceStatistics(start, end, mReportFilter, post(EventBusNotify.EBN_REPORT_ENGINEER_TIME));
	}
}
