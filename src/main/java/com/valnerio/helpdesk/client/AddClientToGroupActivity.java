/*
 * Shows a searchable, paged list of customers limited to the current engineer, and returns the one
 * the user taps to the caller as a result. Typing, pull-to-refresh and load-more all go through
 * requestClientList, which asks ClientService for page mPage. The callback requestInfo shows the
 * empty or error state for the first page and passes data to resolveData. resolveData fills the
 * adapter, decides whether load-more stays enabled and advances mPage. mPage is the shared paging
 * cursor: it is reset to 1 before a new search or refresh, and it only moves forward after a page
 * has been applied.
 */
package com.valnerio.helpdesk.client;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.client.adapter.ClientToGroupAdapter;
import com.valnerio.helpdesk.entity.ClientListResult;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.service.ClientService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.widget.ClearEditText;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 添加客户（选择客户加入客户组）
 */
@NBSInstrumented
public class AddClientToGroupActivity extends BaseActivity implements
        TextWatcher, AdapterView.OnItemClickListener, NetWorkList.OnLoadListener, EweiCallBack.RequestListener<ClientListResult> {
    //指定查询字段
    private static final String INCLUDE_FIELDS = "id,photo.contentUrl,photo.id,name,nickname,email,mobilePhone,phone,"
            + "userGroup.id,userGroup.name,userGroup.createdAt,contactEmail,contactMobilePhone";
    public NBSTraceUnit _nbs_trace;
    private ClearEditText mCetClientSearch;//客户搜索框
    private NetWorkList mClientList;
    private ClientToGroupAdapter mRequesterAdapter;//客户列表适配器

    /**
     * Page number the next request will fetch. It starts at 1 and resolveData increments it after
     * each page is applied.
     */
    private int mPage = 1;
    /**
     * Page size sent with every request. resolveData also uses it to detect a short last page.
     */
    private int mCount = 30;
    /**
     * Total row count reported by the server in the latest applied response.
     */
    private int mTotal = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_requester);
        initControl();
        // The first load uses an empty keyword, so the unfiltered list appears before the user
        // types anything.
        requestClientList("");
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        this.initTitle("选择客户", "only");
        //客户搜索
        mCetClientSearch = (ClearEditText) this.findViewById(R.id.cet_ticket_req_search);
        mCetClientSearch.addTextChangedListener(this);
        //客户列表
        mClientList = (NetWorkList) findViewById(R.id.xlv_ticket_req_list);
        // Load-more stays off until resolveData sees a full page with more rows still remaining on
        // the server.
        mClientList.setPullLoadEnable(false);
        mRequesterAdapter = new ClientToGroupAdapter(AddClientToGroupActivity.this);
        mClientList.setAdapter(mRequesterAdapter);
        //加载监听
        mClientList.setOnLoadListener(this);
        mClientList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        User requester = (User) parent.getAdapter().getItem(position);
        if (requester != null) {
            // The result reuses the launching intent, so any extras the caller put in come back
            // along with the chosen User under value_client_detail. The value -1 is RESULT_OK.
            Intent intent = getIntent();
            intent.putExtra("value_client_detail", requester);
            setResult(-1, intent);
            finish();
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke restarts from the first page, so the new results go through addList
        // instead of being appended after the old rows.
        mPage = 1;
        requestClientList(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 客户列表下拉刷新
     */
    @Override
    public void onRefresh() {
        // Refresh keeps the current search text but goes back to the first page.
        mPage = 1;
        requestClientList(mCetClientSearch.getText().toString());
    }

    private void cancelLoadUI() {
        mClientList.stopLoad();
    }

    /**
     * 客户列表上拉加载
     */
    @Override
    public void onLoadMore() {
        // The page is not reset here. resolveData has already advanced mPage, so this fetches the
        // following page with the same keyword.
        requestClientList(mCetClientSearch.getText().toString());
    }

    /**
     * 客户列表请求，searchContent 客户搜索关键字
     */
    private void requestClientList(String searchContent) {
        // The filter JSON always limits results to valid customers of the engineer returned by
        // EweiDeskInfo. The keyword is passed as a separate argument.
        mClientList.showLoadingDialog();
        //过滤条件
        String filter = String.format("{\"valid\":true, \"engineerId\":%1$s}",
                EweiDeskInfo.getEngineerID());
        //客户列表请求
        ClientService.getInstance().getClientList(mPage, mCount, searchContent, filter, INCLUDE_FIELDS, this);
    }

    /**
     * 解析数据
     */
    private void resolveData(ClientListResult datas) {
        mTotal = datas._total;
        if (datas.customers != null) {
            // Load-more is turned off when the page came back short, or when the pages fetched so
            // far cover the total. For example, page 2 with 30 per page and a total of 55 gives 60
            // >= 55, so no third request is offered. A null list leaves load-more enabled.
            if (datas.customers.size() < mCount || mPage * mCount >= mTotal) {
                mClientList.setPullLoadEnable(false);
            } else {
                mClientList.setPullLoadEnable(true);
            }
        } else {
            mClientList.setPullLoadEnable(true);
        }

        // The first page goes to the adapter through addList, and later pages through appendList.
        if (mPage == 1) {
            mRequesterAdapter.addList(datas.customers);
        } else {
            mRequesterAdapter.appendList(datas.customers);
        }
        // mPage is only incremented after data is applied, so a failed request leaves it unchanged
        // and a retry asks for the same page again.
        mPage++;
    }

    /**
     * 客户列表请求回调
     */
    @Override
    public void requestInfo(ClientListResult infos, boolean resultOK, boolean isLicenseValid) {
        // The loading indicator is stopped on every response, whether it succeeded or failed.
        cancelLoadUI();
        // On the first page a failure replaces the list with the no-network view. On later pages a
        // failure only shows a toast, so rows already loaded stay visible. A later page is applied
        // whenever infos is non-null, without checking resultOK.
        if (mPage == 1) {
            if (resultOK && infos != null) {
                // A total of zero shows the no-data view and skips resolveData, so mPage stays at
                // 1.
                if (infos._total == 0) {
                    mClientList.showNoData(2);
                } else {
                    mClientList.hideNetWork();
                    resolveData(infos);
                }
            } else {
                mClientList.showNoNetWork();
            }
        } else {
            if (infos != null) {
                resolveData(infos);
            } else {
                showToast("数据请求失败");
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        // The lifecycle overrides below only report each event to the NBS monitoring agent around
        // the call to the superclass.
        NBSAppInstrumentation.onPostCreateEvent(getClass().getName());
        super.onPostCreate(bundle);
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
