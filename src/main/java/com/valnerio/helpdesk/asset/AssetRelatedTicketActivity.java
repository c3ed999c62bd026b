/*
 * Lets the user search tickets by keyword and link the current asset to one of them. Nothing is
 * loaded on open. The search button and pull-to-refresh reset to page 1 and call
 * requestTicketList, which uses isGetData to block overlapping requests and shows a prompt when
 * the keyword is empty. Results go to resolveData, which fills or appends the adapter, toggles
 * pull-to-load and advances mPage. Tapping a row opens a confirmation dialog whose confirm button
 * calls relateTicket; on success the screen returns RESULT_OK and closes.
 */
package com.valnerio.helpdesk.asset;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.asset.adapter.AssetRelatedTicketListAdapter;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.Page;
import com.valnerio.helpdesk.entity.asset.AssetDetail;
import com.valnerio.helpdesk.entity.asset.AssetTicket;
import com.valnerio.helpdesk.entity.asset.AssetTicketList;
import com.valnerio.helpdesk.service.AssetService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.widget.ClearEditText;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class AssetRelatedTicketActivity extends BaseActivity implements NetWorkList.OnLoadListener, AdapterView.OnItemClickListener {

    public NBSTraceUnit _nbs_trace;

    private AssetRelatedTicketListAdapter mTicketListAdapter;
    private NetWorkList mTicketList;
    private ClearEditText mClearEdit;
    private TextView mTvSearch;

    /**
     * One-based page number for the next request; it is reset by onRefresh and advanced after each
     * page that is shown.
     */
    private int mPage = 1;
    /**
     * Page size sent with every list request.
     */
    private int mCount = 20;
    /**
     * True while a list request is in flight; it is cleared only in the response callback, through
     * cancelLoadUI.
     */
    private boolean isGetData = false;

    private AssetDetail assetDetail;

    /**
     * Created on the first row tap and reused, with its title and confirm action replaced on each
     * show.
     */
    private ComAlertDialog relateDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_ticket_related);
        assetDetail = (AssetDetail) getIntent().getSerializableExtra("asset_detail_info");
        // Leaves before initControl, so no views or listeners are set up in that case.
        if (assetDetail == null) {
            showToast("资产信息错误，请重试！");
            finish();
            NBSTraceEngine.exitMethod();
            return;
        }
        initControl();
        // 默认不刷新，由用户决定是否刷新。
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        // 设置标题
        this.initTitle("关联历史工单");

        mTicketList = (NetWorkList) findViewById(R.id.xlv_xlistview_list);
        // 支持向下刷新不支持上拉加载
        mTicketList.setPullLoadEnable(false);
        mTicketListAdapter = new AssetRelatedTicketListAdapter(this);
        mTicketList.setAdapter(mTicketListAdapter);
        mTicketList.setOnLoadListener(this);
        mTicketList.setOnItemClickListener(this);

        mClearEdit = (ClearEditText) findViewById(R.id.cet_ticket_list_key);
        mTvSearch = (TextView) findViewById(R.id.tv_ticket_search);
        mTvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // 必须刷新
                onRefresh();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // 默认显示无数据界面
        mTicketList.showNoData(3);
        // The list starts empty with a prompt, so the user has to enter a keyword before anything
        // is fetched.
        mTicketList.showNetMsg("请输入相应关键字查询工单");
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last one shown, without resetting mPage.
        requestTicketList();
    }

    /**
     * 执行结果之后，取消所有UI加载情况
     */
    private void cancelLoadUI() {
        // 加载数据接口参数
        isGetData = false;
        // Ends the refresh or load-more indicator of the list view.
        mTicketList.stopLoad();
    }


    @Override
    public void onRefresh() {
        // With the page reset to 1, the response takes the first-page branch and replaces the
        // list. A refresh turned away during a load-more leaves mPage as it is.
        if (!isGetData) {
            mPage = 1;
        }
        requestTicketList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The item comes from the adapter attached to the list view and is null-checked before
        // use.
        AssetTicket ticket = (AssetTicket) parent.getAdapter().getItem(position);

        if (ticket != null) {
            showTicketDialog(ticket);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    private void showTicketDialog(final AssetTicket ticket) {
        if (relateDialog == null) {
            relateDialog = new ComAlertDialog(this);

            relateDialog.setCancelText("取消");
            relateDialog.setConfirmText("确定");
        }

        String subject = ticket.subject;
        // Long subjects are cut to ten characters plus an ellipsis; for example, a 15-character
        // subject shows its first 10 characters followed by "...".
        if (!TextUtils.isEmpty(ticket.subject) && ticket.subject.length() > 10) {
            subject = ticket.subject.substring(0, 10) + "...";
        }

        relateDialog.setTitleName("是否要将此资产关联至工单“" + subject + "”？");
        // The listener is replaced on every show, so it links the ticket that was just tapped
        // rather than an earlier one.
        relateDialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                relateDialog.dismiss();
                // relate ticket
                relateTicket(ticket.id);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        relateDialog.show();
    }

    private void relateTicket(Integer ticketId) {
        showLoadingDialog("");

        // Links the asset id from the intent to the chosen ticket; the loading dialog is hidden in
        // the callback on both outcomes.
        AssetService.getInstance().relateTicket(assetDetail.id, ticketId, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object object, boolean isSuccess, boolean isCache) {
                hideLoadingDialog();
                if (isSuccess) {
                    showToast("关联成功！");

                    // Only a result code is returned; no data intent is set.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast("关联失败，请重试！");
                }
            }
        });
    }

    /**
     * 获取工单列表
     */
    @SuppressWarnings("unchecked")
    private void requestTicketList() {
        // 判断当前是否正在执行网络操作
        if (isGetData) {
            this.showToast("正在获取数据，请稍等！");
            return;
        }

        // 获取工单查询关键字
        String key = mClearEdit.getText().toString();

        // An empty keyword clears the list and shows the prompt without sending a request or
        // setting isGetData.
        if (TextUtils.isEmpty(key)) {
            // 默认显示无数据界面
            mTicketListAdapter.removeAll();
            mTicketListAdapter.notifyDataSetChanged();

            mTicketList.showNoData(3);
            mTicketList.showNetMsg("请输入相应关键字查询工单");

            return;
        }

        // Set before the call so that a second search or refresh during the request is turned away
        // with a toast.
        isGetData = true;

        AssetService.getInstance().listTicketsByKey(key, new Page(mPage, mCount), new EweiCallBack.RequestListener<AssetTicketList>() {
            @Override
            public void requestInfo(AssetTicketList result, boolean isSuccess, boolean isCache) {
                // Runs before any branch, so the busy flag and indicator are cleared even on the
                // early returns below.
                cancelLoadUI();
                // 获取数据结束
                if (mPage == 1) {
                    // 无数据情况检测
                    if (isSuccess && (result != null)) {
                        // 判断是否本地记录数为 0
                        if (result.recordCount == 0 || result.list == null || result.list.size() == 0) {
                            // A zero record count, a null list or an empty list are all treated as
                            // no results for a first page.
                            mTicketList.showNoData(2);
                            mTicketList.showNetMsg("未找到相应工单");
                            return;
                        }
                        // 获取到数据隐藏无数据界面
                        mTicketList.hideNetWork();
                        // 解析数据
                        resolveData(result);
                    } else {
                        // A failed or null first-page response shows the network-error view
                        // instead of the list.
                        mTicketList.showNoNetWork();
                    }
                }
                // 加载数据
                else {
                    // 返回数据有效性判断
                    if ((result == null) || (result.list == null) || result.list.size() <= 0) {
                        // An empty or failed later page leaves the list and mPage as they are.
                        return;
                    }
                    // 解析数据
                    resolveData(result);
                }
            }
        });
    }

    /**
     * 解析并显示数据
     *
     * @param ticketList 工单列表数据
     */
    private void resolveData(AssetTicketList ticketList) {
        // Guard for direct calls; the callbacks above already pass only non-null results.
        if (ticketList == null) return;

        // Pull-to-load follows the result's empty flag: false disables it and true enables it.
        if (!ticketList.empty) {
            // 判断是否全部加载
            mTicketList.setPullLoadEnable(false);
        } else {
            mTicketList.setPullLoadEnable(true);
        }

        // 判断是否是加载数据
        if (mPage == 1) {
            // 清空列表并显示
            if (mTicketListAdapter != null) {
                // The first page goes through addList and later pages through appendList.
                mTicketListAdapter.addList(ticketList.list);
            }
        } else {
            if (mTicketListAdapter != null) {
                mTicketListAdapter.appendList(ticketList.list);
            }
        }

        // Example: after page 1 arrives mPage becomes 2, so the next onLoadMore asks for page 2
        // with 20 items.
        mPage++;
    }

    /**
     * These lifecycle overrides only report events to the NBS instrumentation before or around the
     * super calls.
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
