package com.valnerio.helpdesk.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.base.BaseActivity;

/**
 * The report index: one entry per report group, shown only with the permission that gates it.
 */
public class ReportIndexActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_index);
		initTitle(getString(R.string.report_index));
		initEntry(R.id.tv_report_ticket, EweiPermission.STATISTICS_TICKET_STATISTICS, TicketReportActivity.class);
		initEntry(R.id.tv_report_chat, EweiPermission.STATISTICS_CHAT_STATISTICS, ChatReportActivity.class);
		initEntry(R.id.tv_report_client, EweiPermission.STATISTICS_CUSTOMER_STATISTICS, ClientReportActivity.class);
		initEntry(R.id.tv_report_engineer, EweiPermission.STATISTICS_ENGINEER_PERFORMANCE, EngineerReportActivity.class);
	}

	private void initEntry(int id, String permission, final Class<?> cls) {
		View entry = findViewById(id);
		if (!EweiPermission.isHasPermission(permission)) {
			entry.setVisibility(View.GONE);
			return;
		}
		entry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ReportIndexActivity.this, cls));
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the reports drops the shared date range; the next visit restores the saved one.
		BaseReportActivity.clear();
	}
}
