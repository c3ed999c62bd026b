/*
 * Ticket report screen: seven chart fragments registered in display order, and seven ReportService
 * requests for the date range and the current mReportFilter. Each result is posted on the EventBus
 * under its own EventBusNotify type. The filter conditions offered are those of reportType
 * "ticket".
 */
package com.valnerio.helpdesk.report;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.report.view.TicketCatalogView;
import com.valnerio.helpdesk.report.view.TicketChannelDisView;
import com.valnerio.helpdesk.report.view.TicketChannelTimeView;
import com.valnerio.helpdesk.report.view.TicketNumReportView;
import com.valnerio.helpdesk.report.view.TicketPriorityView;
import com.valnerio.helpdesk.report.view.TicketQualityDealView;
import com.valnerio.helpdesk.report.view.TicketQualityResponseView;
import com.valnerio.helpdesk.service.ReportService;

/**
 * 工单统计
 */
public class TicketReportActivity extends BaseReportChartActivity {

	@Override
	protected int getNameRes() {
		return R.string.report_ticket;
	}

	@Override
	protected String getFilterAction() {
		// The reportType handed to getFilterSet, choosing which filter conditions the filter icon
		// offers.
		return "ticket";
	}

	@Override
	protected void addReportViews() {
		// Each call appends a title and a new container to the content column, so this order is
		// the on-screen order.
		addReportView(R.string.report_ticket_number, TicketNumReportView.newInstance());
		addReportView(R.string.report_response_time, TicketQualityResponseView.newInstance());
		addReportView(R.string.report_solved_time, TicketQualityDealView.newInstance());
		addReportView(R.string.report_ticket_priority, TicketPriorityView.newInstance());
		addReportView(R.string.report_ticket_via, TicketChannelDisView.newInstance());
		addReportView(R.string.report_request_time, TicketChannelTimeView.newInstance());
		addReportView(R.string.report_catalog, TicketCatalogView.newInstance());
	}

	@Override
	protected void requestData(String start, String end) {
		ReportService service = ReportService.getInstance();
		// All seven requests are issued at once and are independent. Results may land in any
		// order, and a null result posts no event, so that chart is left as it was. The same
		// start, end and filter go to every call.
		service.countTicketNumber(start, end, mReportFilter, post(EventBusNotify.EBN_REPORT_TICKET_NUMBER));
		service.countTicketSlaResponse(start, end, mReportFilter, post(EventBusNotify.EBN_REPORT_TICKET_SLA_RESPONSE));
		service.countTicketSlaSolved(start, end, mReportFilter, post(EventBusNotify.EBN_REPORT_TICKET_SOLVED));
		service.countTicketPriority(start, end, mReportFilter, post(EventBusNotify.EBN_REPORT_TICKET_PRIORITY));
		service.countTicketVia(start, end, mReportFilter, post(EventBusNotify.EBN_REPORT_TICKET_VIA));
		service.countTicketRequestTime(start, end, mReportFilter, post(EventBusNotify.EBN_REPORT_TICKET_REQUEST_TIME));
		service.getTicketServiceCatalogStatistics(start, end, mReportFilter, post(EventBusNotify.EBN_REPORT_TICKET_SERVICE_CATALOG));
	}
}
