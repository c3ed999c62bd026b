/*
 * Shows the tickets linked to one asset as a paged list. From it the user can open a ticket, link
 * a new or historical ticket, or unlink one with a long press. onCreate reads the asset from the
 * intent and starts the first request. requestTicketList, onRefresh and onLoadMore share mPage and
 * isGetData, so only one request runs at a time and each handled page advances the counter. Every
 * change made here or in the launched screens ends in onRefresh, which restarts from page 1.
 */
package com.valnerio.helpdesk.asset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.asset.adapter.AssetTicketListAdapter;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.Page;
import com.valnerio.helpdesk.entity.asset.AssetDetail;
import com.valnerio.helpdesk.entity.asset.AssetTicket;
import com.valnerio.helpdesk.entity.asset.AssetTicketList;
import com.valnerio.helpdesk.service.AssetService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.TicketActivity;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.ActionSheetDialog;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class AssetTicketListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, NetWorkList.OnLoadListener, AdapterView.OnItemLongClickListener {

	/**
	 * Page size sent with every request, so one page holds at most 30 tickets.
	 */
	private static final int MAX_COUNT = 30;

	/**
	 * Trace handle used by the instrumentation hooks in the lifecycle methods.
	 */
	public NBSTraceUnit _nbs_trace;

	private NetWorkList mTicketList;

	private AssetTicketListAdapter mTicketListAdapter;

	/**
	 * Asset whose tickets are listed. Once onCreate passes its null check it stays non-null, which
	 * requestTicketList and deleteRelateTicket rely on when they read its id.
	 */
	private AssetDetail assetDetail;

	/**
	 * One-based number of the next page to fetch. It is reset to 1 on refresh and raised only when
	 * resolveData accepts a page, so a failed load asks for the same page again.
	 */
	private int mPage = 1;

	/**
	 * True while a list request is in flight; requestTicketList sets it and cancelLoadUI clears it
	 * when the callback arrives.
	 */
	private boolean isGetData = false;

	/**
	 * Set when a refresh arrives while a request is in flight; the refresh runs once that
	 * request's callback arrives, and its reply is then ignored.
	 */
	private boolean refreshPending = false;

	/**
	 * Built on first use and kept, so the two sheet items are added only once.
	 */
	private ActionSheetDialog ticketDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_xlist_list_asset);

		// The launched ticket screens read the asset back under this same extra key.
		assetDetail = (AssetDetail) getIntent().getSerializableExtra("asset_detail_info");

		// Without an asset there is no id to query, so the screen closes before any views or
		// requests are set up; the tracing exit is still called on this early return.
		if (assetDetail == null) {
			showToast("资产信息错误，请重试！");
			finish();
			NBSTraceEngine.exitMethod();
			return;
		}

		initControl();
		requestTicketList();
		NBSTraceEngine.exitMethod();
	}

	private void initControl() {
		// Scrapped assets get a plain title with no add action, so no ticket can be linked to them
		// from here.
		if (assetDetail != null && !Utils.equals(assetDetail.status, "scrapped"))
			// 非报废状态，右上角才显示添加工单按钮
			initTitle("关联工单", "finish");
		else
			initTitle("关联工单");

		// 根据状态控制添加按钮的显示
		if (assetDetail != null && !Utils.equals(assetDetail.status, "scrapped"))
			setFinishClick("添加", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					showTicketDialog();
					NBSActionInstrumentation.onClickEventExit();
				}
			});

		mTicketList = (NetWorkList) findViewById(R.id.xlv_xlistview_list);
		// Loading more stays off until resolveData sees a page that is not empty.
		mTicketList.setPullLoadEnable(false);
		mTicketListAdapter = new AssetTicketListAdapter(this);
		mTicketList.setAdapter(mTicketListAdapter);
		mTicketList.setOnLoadListener(this);
		mTicketList.setOnItemClickListener(this);
		mTicketList.setOnItemLongClickListener(this);
		// Tapping the no-network placeholder retries with the current page number.
		mTicketList.setNoNetClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				requestTicketList();
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * Both choices open a screen with request code 18671, which onActivityResult checks before
	 * refreshing the list.
	 */
	private void showTicketDialog() {
		if (ticketDialog == null) {
			ticketDialog = new ActionSheetDialog(this).builder().setCanceledOnTouchOutside(true).setCancelable(true);
			ticketDialog.addSheetItem(new ActionSheetDialog.SheetItem("新建工单",
					ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {// 新建工单
					Intent intent = new Intent(AssetTicketListActivity.this, AssetNewTicketActivity.class);
					intent.putExtra("asset_detail_info", assetDetail);
					startActivityForResult(intent, 18671);
				}
			}));
			ticketDialog.addSheetItem(new ActionSheetDialog.SheetItem("关联历史工单",
					ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {// 关联历史工单
					Intent intent = new Intent(AssetTicketListActivity.this, AssetRelatedTicketActivity.class);
					intent.putExtra("asset_detail_info", assetDetail);
					startActivityForResult(intent, 18671);
				}
			}));
		}
		ticketDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the two linking screens reloads the list; returning from
		// ticket details (request code 0) leaves it as it is.
		if (resultCode == Activity.RESULT_OK && requestCode == 18671 && mTicketListAdapter != null)
			onRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		// The item is fetched through the list's own adapter, using the position the list reports.
		AssetTicket ticket = (AssetTicket) parent.getAdapter().getItem(position);
		if (ticket != null) {// 进入查看工单详情
			Intent intent = new Intent(this, TicketActivity.class);
			intent.putExtra("ticketId", ticket.getIdString());
			startActivityForResult(intent, 0);
		}
		NBSActionInstrumentation.onItemClickExit();
	}

	@Override
	public void onRefresh() {// 下拉刷新
		if (isGetData) {
			refreshPending = true;
			return;
		}
		// Restarting at page 1 makes resolveData take the addList branch instead of appending.
		mPage = 1;
		requestTicketList();
	}

	/**
	 * Runs first in every response, so a new request can start even if the response itself is then
	 * ignored.
	 */
	private void cancelLoadUI() {
		isGetData = false;
		mTicketList.stopLoad();
	}

	@Override
	public void onLoadMore() {// 上拉加载更多
		requestTicketList();
	}

	/**
	 * A call made while a request is running only shows a toast and returns; it is not queued.
	 */
	private void requestTicketList() {
		if (isGetData) {
			ToastUtils.showToast("正在获取数据，请稍等！");
			return;
		}
		isGetData = true;
		mTicketList.showLoadingDialog();
		AssetService.getInstance().listAssetRelatedTickets(assetDetail.id, new Page(mPage, MAX_COUNT),
				new EweiCallBack.RequestListener<AssetTicketList>() {
			@Override
			public void requestInfo(AssetTicketList returned, boolean issuccess, boolean hascache) {
				cancelLoadUI();
				if (refreshPending) {
					refreshPending = false;
					onRefresh();
					return;
				}
				// On the first page, a failure or a null reply shows the no-network view, and a
				// zero recordCount shows the empty message. Otherwise the network view is hidden
				// and the rows are loaded. Later pages are appended only when not empty, so a
				// failure there leaves the existing rows alone.
				if (mPage == 1) {// 是否第一次加载
					if (!issuccess || returned == null)
						mTicketList.showNoNetWork();
					if (returned != null && returned.recordCount == 0) {
						mTicketList.showNoData(2);
						mTicketList.showNetMsg("没有关联工单");
					} else if (returned != null && !returned.empty) {
						mTicketList.hideNetWork();
						resolveData(returned);
					}
				} else {
					if (returned != null && !returned.empty)
						resolveData(returned);
				}
			}
		});
	}

	private void resolveData(AssetTicketList ticketList) {
		if (ticketList == null || ticketList.list == null)
			return;
		// The reply's empty flag decides whether pull-to-load stays enabled.
		if (ticketList.empty)// 判断是否加载到最后了
			mTicketList.setPullLoadEnable(false);
		else
			mTicketList.setPullLoadEnable(true);

		if (mPage == 1) {
			if (mTicketListAdapter != null && ticketList.list != null)
				mTicketListAdapter.addList(ticketList.list);
		} else {
			if (mTicketListAdapter != null && ticketList.list != null)
				mTicketListAdapter.appendList(ticketList.list);
		}
		// Advances only after a page has been handled; for example, after page 1 the next
		// onLoadMore asks for page 2 with up to 30 rows.
		mPage++;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the adapter's rows when the screen is destroyed.
		if (mTicketListAdapter != null)
			mTicketListAdapter.removeAll();
	}

	/**
	 * Confirmation dialog for unlinking, created once and reused with a new title and confirm
	 * listener each time.
	 */
	private ComAlertDialog relateDialog;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		AssetTicket ticket = (AssetTicket) parent.getAdapter().getItem(position);
		if (ticket != null) {
			showDeleteTicketDialog(ticket);
			return true;
		} else
			return false;
	}

	/**
	 * The listener is replaced on each call, so the confirm button always acts on the ticket that
	 * was just long-pressed.
	 */
	private void showDeleteTicketDialog(final AssetTicket ticket) {
		if (relateDialog == null) {
			relateDialog = new ComAlertDialog(this).setCancelText("取消").setConfirmText("确定");
		}

		String subject = ticket.subject;
		// Subjects over 10 characters are cut to the first 10 plus "...", so a 14-character
		// subject shows as 10 characters and the ellipsis.
		if (!TextUtils.isEmpty(ticket.subject) && ticket.subject.length() > 10)
			subject = ticket.subject.substring(0, 10) + "...";
		relateDialog.setTitleName("确定取消与工单“" + subject + "”的关联吗？");
		relateDialog.setConfirmClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				relateDialog.dismiss();
				deleteRelateTicket(ticket.id);
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		relateDialog.show();
	}

	/**
	 * A loading dialog shows while the call runs. On success the list reloads from page 1 so the
	 * unlinked ticket drops out; on failure only a toast is shown.
	 */
	private void deleteRelateTicket(Integer ticketId) {
		showLoadingDialog("");
		AssetService.getInstance().deleteRelateTicket(assetDetail.id, ticketId, new EweiCallBack.RequestListener() {
			@Override
			public void requestInfo(Object o, boolean issuccess, boolean hascache) {
				hideLoadingDialog();
				if (issuccess) {
					showToast("取消关联成功！");
					onRefresh();
				} else
					showToast("关联失败，请重试！");
			}
		});
	}

	/**
	 * The remaining lifecycle overrides wrap the framework calls in instrumentation hooks and
	 * change no screen behavior.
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
