/*
 * Shows the manage menu, five rows that each open a screen, where the report row works only for
 * users holding a statistics permission. The inflated view is kept in a field and returned again
 * by later onCreateView calls after it is detached from its old parent, so initControl wires the
 * listeners only once. onClick picks the target screen by the id of the tapped row.
 */
package com.valnerio.helpdesk;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.application.EweiSettingConfig;
import com.valnerio.helpdesk.client.ClientManageActivity;
import com.valnerio.helpdesk.engineer.EngineerManageActivity;
import com.valnerio.helpdesk.otherui.ArticleDetailWebBrowserActivity;
import com.valnerio.helpdesk.report.ReportIndexActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ManageFragment extends Fragment implements View.OnClickListener {

	/**
	 * Caches the inflated root, so one view tree serves the whole life of the fragment instance.
	 */
	private View view;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A reused view must be removed from its previous parent, because a View that still has a
		// parent cannot be added to a new container.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		} else {
			// Inflating with a null root means the layout's root layout_ attributes are not
			// applied against a container.
			view = inflater.inflate(R.layout.fragment_main_manage, null);
			initControl(view);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		Intent intent;
		switch (v.getId()) {
			case R.id.rl_manage_client:
				EweiSettingConfig.isDebug();
				startActivity(new Intent(getActivity(), ClientManageActivity.class));
				break;
			case R.id.rl_manage_engineer:
				EweiSettingConfig.isDebug();
				startActivity(new Intent(getActivity(), EngineerManageActivity.class));
				break;

			case R.id.rl_manage_article:
				EweiSettingConfig.isDebug();
				// Both web rows pass a display title and a relative path under "url", not a full
				// address.
				intent = new Intent(getActivity(), ArticleDetailWebBrowserActivity.class);
				intent.putExtra("title", "帮助文档");
				intent.putExtra("url", "/new/#/");
				startActivity(intent);
				break;

			case R.id.rl_manage_question:
				EweiSettingConfig.isDebug();
				intent = new Intent(getActivity(), ArticleDetailWebBrowserActivity.class);
				intent.putExtra("title", "论坛");
				intent.putExtra("url", "/new/#/forum");
				startActivity(intent);
				break;
			case R.id.rl_manage_report:
				EweiSettingConfig.isDebug();
				startActivity(new Intent(getActivity(), ReportIndexActivity.class));
				break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	private void initControl(View view) {

		RelativeLayout rlClient = (RelativeLayout) view.findViewById(R.id.rl_manage_client);
		RelativeLayout rlEngineer = (RelativeLayout) view.findViewById(R.id.rl_manage_engineer);
		RelativeLayout rlWebBrowser = (RelativeLayout) view.findViewById(R.id.rl_manage_article);
		RelativeLayout rlQuestionType = (RelativeLayout) view.findViewById(R.id.rl_manage_question);
		RelativeLayout rlReport = (RelativeLayout) view.findViewById(R.id.rl_manage_report);

		rlClient.setOnClickListener(this);
		rlEngineer.setOnClickListener(this);
		rlWebBrowser.setOnClickListener(this);
		rlQuestionType.setOnClickListener(this);

		// Same four-permission check as the home chart. Without any of them the row is hidden and
		// gets no listener, so the report case in onClick runs only for permitted users.
		if (EweiPermission.isHasPermission("statistics_engineer_performance") ||
				EweiPermission.isHasPermission("statistics_customer_statistics") ||
				EweiPermission.isHasPermission("statistics_chat_statistics") ||
				EweiPermission.isHasPermission("statistics_ticket_statistics")) {
			rlReport.setOnClickListener(this);
		} else {
			rlReport.setVisibility(View.GONE);
		}
	}


}
