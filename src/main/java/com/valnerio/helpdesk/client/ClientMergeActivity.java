/*
 * Lets the user choose another client to merge the current client into. The current client's id
 * arrives as the "value_hide_client" int extra and is filtered out of every page of results. The
 * activity itself is the RequestListener for list requests, so each page arrives in requestInfo.
 * requestInfo handles empty or failed first pages and passes data to resolveData, which sets
 * whether more pages can load, fills or extends the adapter and advances mPage. Tapping a row asks
 * for confirmation in a dialog, then mergeClient sends the merge and closes with RESULT_OK on
 * success.
 */
package com.valnerio.helpdesk.client;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.client.adapter.ClientMergeListAdapter;
import com.valnerio.helpdesk.entity.ClientListResult;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.service.ClientService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.ClearEditText;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.Iterator;

@NBSInstrumented
public class ClientMergeActivity extends BaseActivity implements TextWatcher,
        AdapterView.OnItemClickListener, NetWorkList.OnLoadListener,
        EweiCallBack.RequestListener<ClientListResult>, View.OnClickListener {

    private static final String TAG = ClientMergeActivity.class.getSimpleName();

    /**
     * Passed as the fields argument of every list request, so the rows only carry the id, photo,
     * name and contact fields named here.
     */
    private static final String INCLUDE_FIELDS = "id,photo.contentUrl,photo.id,name,nickname,email,mobilePhone,phone,contactEmail,contactMobilePhone";

    private ClearEditText mCetClientSearch;
    private TextView mTvSearchBtn;
    private NetWorkList mClientSearchList;

    private ClientMergeListAdapter mergeListAdapter;

    /**
     * mPage is the next page to request. It is reset to 1 before a fresh search and only increases
     * when resolveData handles a page.
     */
    private int mPage = 1;
    /**
     * mCount is the page size; resolveData compares it with each page's size and with mTotal to
     * decide whether more pages exist.
     */
    private int mCount = 30;
    private int mTotal = 0;
    /**
     * The id of the client being merged away. It is -1 when the extra is missing, and it is sent
     * as the second argument of mergeClient.
     */
    private int hideClientId;

    /**
     * Built lazily once and reused; each showing sets a new title and confirm listener.
     */
    private ComAlertDialog comAlertDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_merge);

        // Read before the first request so that resolveData can already filter this client out of
        // page 1.
        hideClientId = getIntent().getIntExtra("value_hide_client", -1);

        initControl();
        requestClientList("");
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        initTitle("合并到", "only");

        mCetClientSearch = (ClearEditText) findViewById(R.id.ce_merge_search_info);
        mCetClientSearch.addTextChangedListener(this);

        mTvSearchBtn = (TextView) findViewById(R.id.tv_merge_search_btn);
        mTvSearchBtn.setOnClickListener(this);

        mClientSearchList = (NetWorkList) findViewById(R.id.nwl_merge_search_list);
        mergeListAdapter = new ClientMergeListAdapter(this);
        mClientSearchList.setAdapter(mergeListAdapter);
        mClientSearchList.setOnLoadListener(this);
        mClientSearchList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The item comes from the adapter the list reports, and a null item opens no dialog.
        final User user = (User) parent.getAdapter().getItem(position);
        if (user != null) {
            showMergeClientDialog(user);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    private void showMergeClientDialog(final User user) {
        if (comAlertDialog == null) {
            comAlertDialog = new ComAlertDialog(this);
            comAlertDialog.setConfirmText("合并").setCancelText("取消");
        }
        String nickName = "";
        // The display name falls back to nickname when name is null or empty, since
        // TextUtils.isEmpty treats both the same.
        if (!TextUtils.isEmpty(user.name)) {
            nickName = user.name;
        } else {
            nickName = user.nickname;
        }
        comAlertDialog.setTitleName(5, "合并之后，当前客户所有工单、会话将被转移到 " + nickName + "，当前客户将被删除，是否继续？");
        // The listener is set again on every showing so it captures the user just tapped and not
        // the one from an earlier showing.
        comAlertDialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The tapped user's id is the first argument of mergeClient and hideClientId the
                // second.
                mergeClient(String.valueOf(user.id));
                comAlertDialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        comAlertDialog.show();
    }

    private void mergeClient(String toClientId) {
        showLoadingDialog(null);
        ClientService.getInstance().mergeClient(toClientId,
                String.valueOf(hideClientId), new EweiCallBack.RequestListener() {
                    @Override
                    public void requestInfo(Object info, boolean success, boolean cache) {
                        hideLoadingDialog();
                        // On failure the dialog is hidden and the screen stays open with no
                        // message from this code.
                        if (success) {
                            ClientMergeActivity.this.showToast("合并客户成功");
                            ClientMergeActivity.this.setResult(RESULT_OK);
                            ClientMergeActivity.this.finish();
                        }
                    }
                });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only clearing the box reloads the list, from page 1 with no key. Typing alone does not
        // search; that needs the button or a refresh.
        if (TextUtils.isEmpty(s.toString())) {
            mPage = 1;
            requestClientList("");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onRefresh() {
        // A refresh restarts at page 1 with whatever text the box holds.
        mPage = 1;
        String key = mCetClientSearch.getText().toString();
        requestClientList(key);
    }

    private void cancelLoadUI() {
        mClientSearchList.stopLoad();
    }

    @Override
    public void onLoadMore() {
        // mPage is not reset here, because resolveData already advanced it past the last page
        // received.
        String key = mCetClientSearch.getText().toString();
        requestClientList(key);
    }

    private void requestClientList(String key) {
        // Only the first page shows the blocking dialog; later pages use the list's own loading
        // state, which cancelLoadUI stops.
        if (mPage == 1) {
            showLoadingDialog("");// 加载提示
        }

        // The engineer id is inserted unquoted. For example, an id of 42 gives {"valid":true,
        // "engineerId":42}.
        String filterEwei = String.format("{\"valid\":true, \"engineerId\":%1$s}", EweiDeskInfo.getEngineerID());
        ClientService.getInstance().getClientList(mPage, mCount, key,
                filterEwei, INCLUDE_FIELDS, this);
    }

    private void resolveData(ClientListResult result) {
        mTotal = result._total;
        if (result.customers != null) {
            int size = result.customers.size();
            // Load-more turns off on a short page or once the pages requested cover the total.
            // With mCount 30: page 2 with 25 rows stops; page 2 with 30 rows and total 60 stops
            // because 60 >= 60; page 1 with 30 rows and total 100 stays on.
            if(size < mCount || (mPage * mCount) >= mTotal){
                mClientSearchList.setPullLoadEnable(false);
            }else{
                mClientSearchList.setPullLoadEnable(true);
            }
        } else {
            // A null customer list leaves load-more enabled.
            mClientSearchList.setPullLoadEnable(true);
        }
        // remove the client being merged from the candidates
        if (result.customers != null) {
            // The loop stops after the first match, so at most one row per page is dropped. This
            // runs after the load-more check, so a full page of 30 that contained the hidden
            // client still counts as full.
            Iterator<User> it = result.customers.iterator();
            while (it.hasNext()) {
                User user = it.next();
                if (Utils.equals(user.id + "", hideClientId)) {
                    it.remove();
                    break;
                }
            }
        }
        // Page 1 replaces the adapter's contents; later pages are appended.
        if (mPage == 1) {
            mergeListAdapter.addList(result.customers);
        } else {
            mergeListAdapter.appendList(result.customers);
        }
        // Advanced even when customers is null, so the next load-more asks for the following page.
        mPage++;
    }

    @Override
    public void requestInfo(ClientListResult clientListResult, boolean isSuccess, boolean relogin) {
        // Every reply ends the list's loading state and the dialog before anything else.
        cancelLoadUI();
        hideLoadingDialog();
        if (mPage == 1) {
            if (isSuccess && clientListResult != null) {
                // A total of 0 shows no-data state 2 and skips resolveData, so mPage stays 1 and
                // the adapter is not updated.
                if (clientListResult._total == 0) {
                    mClientSearchList.showNoData(2);
                } else {
                    mClientSearchList.hideNetWork();
                    resolveData(clientListResult);
                }
            } else {
                mClientSearchList.showNoNetWork();
            }
        } else {
            // For later pages the success flag is not checked. A null result only shows a toast
            // and leaves mPage unchanged, so the next load-more asks for the same page again.
            if (clientListResult != null) {
                resolveData(clientListResult);
            } else {
                showToast("数据请求失败");
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_merge_search_btn:
                // The search button restarts paging so its results replace the list instead of
                // being appended.
                mPage = 1;
                requestClientList(mCetClientSearch.getText().toString());
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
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
    /**
     * Public trace field; nothing in this class assigns it.
     */
    public NBSTraceUnit _nbs_trace;
}
