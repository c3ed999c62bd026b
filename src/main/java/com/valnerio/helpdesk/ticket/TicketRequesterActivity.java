/*
 * Lets the user pick a customer to serve as a ticket's requester from a paged, searchable list, or
 * create a new customer instead. `requestClientList` fetches pages through `ClientService`, and
 * `mPage` is the cursor they all share: searching, clearing the search box and pull-to-refresh
 * reset it to 1, and `resolveData` advances it after each page that arrives with users. Choosing a
 * row returns the customer's id, name and `User` object to the caller through `setResult` and
 * finishes. When the ticket already exists, a confirmation dialog comes first. A customer created
 * on `ClientPropertiesActivity` is passed straight back as this screen's result.
 */
package com.valnerio.helpdesk.ticket;

import android.content.Intent;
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
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.application.EweiProviderLicenseCheck;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.client.ClientPropertiesActivity;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.entity.UserSimpleResult;
import com.valnerio.helpdesk.service.ClientService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.adapter.TicketRequesterAdapter;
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

/**
 * 工單申請人列表
 */
@NBSInstrumented
public class TicketRequesterActivity extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener, NetWorkList.OnLoadListener {
    public NBSTraceUnit _nbs_trace;
    private ClearEditText mCetClientSearch;
    private NetWorkList mClientList;
    private TicketRequesterAdapter mRequesterAdapter;
    private TextView mTvSearchBtn;

    /**
     * `mPage` is the 1-based number of the next page to request, and `mCount` is the page size
     * sent with every request.
     */
    private int mPage = 1;
    private int mCount = 20;
    /**
     * Total customer count reported by the server, used by `resolveData` to decide whether another
     * page remains.
     */
    private int mTotal = 0;
    /**
     * Request code for the customer-creation screen, matched again in `onActivityResult`.
     */
    private final int NewCustomer = 1;
    /**
     * Read from the launching intent and false by default. When true, a row is selected without
     * confirmation and the signed-in user is pinned at the top of the list.
     */
    private boolean isNewTicket;
    /**
     * Keyword captured when the search button was last pressed, not the live text of the box. An
     * empty value means the list is unfiltered.
     */
    private String searchKeyStr = "";
    private ComAlertDialog comAlertDialog;


    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(bundle);
        setContentView(R.layout.activity_ticket_requester);

        isNewTicket = getIntent().getBooleanExtra("isNewTicket", false);

        initControl();
        requestClientList();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        // Without the `customer_create` permission the title bar gets no "新建" (new) button.
        if (!EweiPermission.isHasPermission("customer_create")) {
            initTitle("选择客户");
        } else {
            initTitle("选择客户", "finish");
            setFinishClick("新建", this);
        }
        mCetClientSearch = (ClearEditText) findViewById(R.id.cet_ticket_req_search);
        mCetClientSearch.addTextChangedListener(this);
        mTvSearchBtn = (TextView) findViewById(R.id.tv_ticket_req_search_btn);
        mTvSearchBtn.setOnClickListener(this);
        mClientList = (NetWorkList) findViewById(R.id.xlv_ticket_req_list);
        mClientList.setPullLoadEnable(false);
        mRequesterAdapter = new TicketRequesterAdapter(this, isNewTicket);
        mClientList.setAdapter(mRequesterAdapter);
        mClientList.setOnLoadListener(this);
        mClientList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.tv_common_finish:
                if (!EweiPermission.isHasPermission("customer_create")) {
                    showToast("无新建客户权限");
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                // The creation screen opens only when `checkLicenceRight` returns false. Its
                // result comes back through `onActivityResult` under `NewCustomer`.
                if (!EweiProviderLicenseCheck.checkLicenceRight(this)) {
                    Intent intent = new Intent(this, ClientPropertiesActivity.class);
                    startActivityForResult(intent, NewCustomer);
                }
                break;
            case R.id.tv_ticket_req_search_btn:
                // Restarting at page 1 and scrolling to the top makes the search results replace
                // the current list instead of being appended to it.
                mPage = 1;
                searchKeyStr = mCetClientSearch.getText().toString();
                mClientList.getListView().setSelectionAfterHeaderView();
                mRequesterAdapter.setIsSearch(!TextUtils.isEmpty(searchKeyStr));
                requestClientList();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void showAlertDialog(final User user) {
        if (isNewTicket) {
            // The launching intent is reused as the result, so any extras the caller put in it
            // travel back together with `clientId`, `clientName` and `ticket_requester`.
            Intent intent = getIntent();
            intent.putExtra("clientId", user.id.toString());
            intent.putExtra("clientName", user.name);
            intent.putExtra("ticket_requester", user);
            setResult(RESULT_OK, intent);
            finish();
        } else {

            // The dialog is built once and then reused. Its confirm listener is replaced on every
            // call, so confirming always acts on the most recently tapped user.
            if (comAlertDialog == null) {
                comAlertDialog = new ComAlertDialog(this).setConfirmText("确定");
            }
            comAlertDialog.setTitleName("是否要将此工单的客户改为 "+user.name+" ？");
            comAlertDialog.setConfirmClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    Intent intent = getIntent();
                    intent.putExtra("clientId", user.id.toString());
                    intent.putExtra("clientName", user.name);
                    intent.putExtra("ticket_requester", user);
                    setResult(RESULT_OK, intent);
                    finish();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            comAlertDialog.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> viewGroup, View view, int position, long l) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The item is read from the view group's own adapter, and a null item is ignored.
        final User user = (User) viewGroup.getAdapter().getItem(position);
        if (user != null) {
            showAlertDialog(user);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful creation is forwarded: the new customer's data is returned unchanged
        // as this activity's result and the screen closes.
        if (resultCode == RESULT_OK && requestCode == NewCustomer) {
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Only emptying the box triggers a reload, back to the unfiltered first page. Typing a
        // keyword waits for the search button.
        if (TextUtils.isEmpty(charSequence.toString())) {
            mPage = 1;
            searchKeyStr = "";
            mRequesterAdapter.setIsSearch(false);
            requestClientList();
            mClientList.getListView().setSelectionAfterHeaderView();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always starts again from the first page.
        mPage = 1;
        requestClientList();
    }

    private void cancelLoadUI() {
        hideLoadingDialog();
        mClientList.stopLoad();
    }

    @Override
    public void onLoadMore() {
        // Uses the current `mPage`, which `resolveData` already advanced past the last page it
        // received.
        requestClientList();
    }

    private void requestClientList() {
        showLoadingDialog("");
        ClientService.getInstance().getUserSimpleList(mCount, mPage, searchKeyStr, new EweiCallBack.RequestListener<UserSimpleResult>() {
            @Override
            public void requestInfo(UserSimpleResult result, boolean success, boolean isCache) {
                // The loading UI is dismissed before the result is examined, whether or not the
                // request succeeded.
                cancelLoadUI();
                // On the first page a failure replaces the list with a no-network view. For later
                // pages, existing rows stay and a null result only shows a toast.
                if (mPage == 1) {
                    if (!success) {
                        mClientList.showNoNetWork();
                    } else {
                        mClientList.hideNetWork();
                        if (isNewTicket) {
                            // For a new ticket the signed-in user is added as the first row.
                            // `resolveData` then drops that user from the fetched page and appends
                            // the rest below.
                            mRequesterAdapter.addData(EweiDeskInfo.getUserInfo().user);
                            resolveData(result);
                        } else {
                            // The empty-result message names the keyword when a search is active.
                            if (result == null || result.users == null || result.users.isEmpty()) {
                                if (TextUtils.isEmpty(searchKeyStr))
                                    mClientList.showNoData(2, "未找到相关客户");
                                else
                                    mClientList.showNoData(2, "未找到\"" + searchKeyStr + "\"相关客户");
                            } else {
                                resolveData(result);
                            }
                        }
                    }
                } else {
                    if (result != null) {
                        resolveData(result);
                    } else {
                        showToast("数据请求失败");
                    }
                }
            }
        });
    }

    private void resolveData(UserSimpleResult result) {
        mTotal = result._total;
        if (result.users != null) {
            // Example with `mTotal` 45 and `mCount` 20: page 1 gives 20 rows, and since 20 is less
            // than 45 loading stays on. Page 2 gives 40, still less than 45, so it stays on. Page
            // 3 returns 5 rows, fewer than 20, so loading is turned off.
            if (result.users.size() < mCount || mPage * mCount >= mTotal) {
                mClientList.setPullLoadEnable(false);
            } else {
                mClientList.setPullLoadEnable(true);
            }
        } else {
            // A response with no user list leaves load-more enabled.
            mClientList.setPullLoadEnable(true);
        }
        if (result.users == null) return;
        if (isNewTicket) {
            // The current user is already added at the top, so drop it from the fetched list
            Iterator<User> iterator = result.users.iterator();
            while (iterator.hasNext()) {
                User next = iterator.next();
                // Ids are compared as strings, and the loop stops at the first match, so only one
                // duplicate entry is removed.
                if (Utils.equals(next.getIdString(), EweiDeskInfo.getUserId())) {
                    iterator.remove();
                    break;
                }
            }

        }
        // For an existing ticket the first page replaces the adapter's list. For a new ticket even
        // the first page is appended, so the pinned current user stays on top. Later pages always
        // append.
        if (mPage == 1 && !isNewTicket) {
            mRequesterAdapter.addList(result.users);
        } else {
            mRequesterAdapter.appendList(result.users);
        }
        // The cursor advances only when a user list arrived, so a page that came back without one
        // is requested again under the same number.
        mPage++;
    }

    /**
     * These lifecycle overrides only report each event to the tracing instrumentation and then
     * defer to the superclass.
     */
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
}
