/*
 * Chat report screen: it stacks seven chart fragments in a fixed order and, once the base class
 * allows a request, fires seven ReportService calls for the date range with the current
 * mReportFilter. Each call gets its own listener from post, so each non-null result is put on the
 * EventBus under a separate EventBusNotify type. The filter conditions offered are those of
 * reportType "chat".
 */
package com.valnerio.helpdesk.report;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.report.view.ChatCatalogView;
import com.valnerio.helpdesk.report.view.ChatChannelDisView;
import com.valnerio.helpdesk.report.view.ChatChannelTimeView;
import com.valnerio.helpdesk.report.view.ChatNumReportView;
import com.valnerio.helpdesk.report.view.ChatQualityDealView;
import com.valnerio.helpdesk.report.view.ChatQualityResponseView;
import com.valnerio.helpdesk.report.view.ChatQualityScoreView;
import com.valnerio.helpdesk.service.ReportService;

/**
 * 实时会话统计
 */
public class ChatReportActivity extends BaseReportChartActivity {

	@Override
	protected int getNameRes() {
		return R.string.report_chat;
	}

	@Override
	protected String getFilterAction() {
		// Passed by the base initView to getFilterSet, so this string picks which filter
		// conditions the filter icon loads.
		return "chat";
	}

	@Override
	protected void addReportViews() {
		// The order of these calls is the on-screen order, top to bottom, because each
		// addReportView appends a title and then its fragment container.
		addReportView(R.string.report_chat_number, ChatNumReportView.newInstance());
		addReportView(R.string.report_chat_quality, ChatQualityScoreView.newInstance());
		addReportView(R.string.report_response_time, ChatQualityResponseView.newInstance());
		addReportView(R.string.report_solved_time, ChatQualityDealView.newInstance());
		addReportView(R.string.report_chat_via, ChatChannelDisView.newInstance());
		addReportView(R.string.report_request_time, ChatChannelTimeView.newInstance());
		addReportView(R.string.report_catalog, ChatCatalogView.newInstance());
	}

	@Override
	protected void requestData(String start, String end) {
		ReportService service = ReportService.getInstance();
		// The seven requests start together and nothing waits on another, so results can arrive in
		// any order. A null result posts nothing, and that chart keeps what it showed before.
		// mReportFilter is whatever the last successClick stored, or null if none has run.
		service.chatCountReport(start, end, mReportFilter, post(EventBusNotify.EBN_REPORT_CHAT_NUMBER));
		service.countChatQuality(start, end, mReportFilter, post(EventBusNotify.EBN_REPORT_CHAT_QUALITY));
		service.countChatResponse(start, end, mReportFilter, post(EventBusNotify.EBN_REPORT_CHAT_RESPONSE));
		service.countChatSolved(start, end, mReportFilter, post(EventBusNotify.EBN_REPORT_CHAT_SOLVED));
		service.countChatVia(start, end, mReportFilter, post(EventBusNotify.EBN_REPORT_CHAT_VIA));
		service.countChatRequestTime(start, end, mReportFilter, post(EventBusNotify.EBN_REPORT_CHAT_REQUEST_TIME));
		service.getChatServiceCatalogStatistics(start, end, mReportFilter, post(EventBusNotify.EBN_REPORT_CHAT_SERVICE_CATALOG));
	}
}
