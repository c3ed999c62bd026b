/*
 * Lets the user pick a target ticket into which the ticket from the "ticket_info" extra will be
 * merged. Typing in the search box is debounced by 600 ms, then the trimmed text is stored and
 * page 1 is requested. Refresh, load-more and the no-network retry all lead to requestTicketList,
 * which uses isGetData to refuse overlapping requests. Each response goes through resolveData,
 * which maps priority values to display names using options read once from the custom field cache,
 * drops the current ticket, and hands the page to the adapter. Tapping a row asks for
 * confirmation, then calls the merge service and finishes with RESULT_OK on success.
 */
package com.valnerio.helpdesk.ticket;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.cache.CustomFieldCache;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.entity.NameValue;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.entity.TicketListResult;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.adapter.TicketListAdapter;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.ClearEditText;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 合并工单搜索页面
 */
@NBSInstrumented
public class TicketMergeListActivity extends BaseActivity implements TextWatcher, NetWorkList.OnLoadListener, AdapterView.OnItemClickListener {
    private static final String TAG = TicketMergeListActivity.class.getSimpleName();
    public NBSTraceUnit _nbs_trace;
    /**
     * 工单列表相关
     */
    private NetWorkList mTicketList;
    private TicketListAdapter mTicketListAdapter;

    /**
     * Comma-separated field list passed to the search service with every request.
     */
    private String includeFields = "no,deleted,updatedAt,priority,id,createdAt,subject,user.id,user.name,requester.id,requester.name,serviceDesk.id,serviceDesk.name,"
            + "updatedAt,status,engineer.user,engineer.id,workflowTemplate.id,workflowTemplate.name";
    /**
     * Number of the next page to request, starting at 1. onRefresh resets it to 1 and resolveData
     * advances it after each applied page, so the callback also reads it to tell a first page from
     * an appended one.
     */
    private int mPage = 1;
    /**
     * Page size. resolveData compares each page against this to decide whether load-more stays
     * enabled.
     */
    private int mCount = 20;
    /**
     * Created on first use and reused; its title and confirm handler are replaced on every show.
     */
    private ComAlertDialog deleteDialog;
    /**
     * Name/value options of the "priority" custom field. Once non-empty, requestCustomFieldList
     * goes straight to the search and skips the cache lookup.
     */
    private List<NameValue> mPriorityList = new ArrayList<>();
    /**
     * True while a search request is pending; cancelLoadUI clears it as soon as any response
     * arrives.
     */
    private boolean isGetData = false;
    /**
     * Trimmed search text. An empty value switches requestTicketList to the engineer's own pending
     * and open tickets.
     */
    private String searchKey = "";
    private ClearEditText mClearEdit;
    /**
     * The ticket being merged away. Its id is filtered out of results and refused as a merge
     * target.
     */
    private Ticket mTicket;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_merge_ticketlist);
        mTicket = (Ticket) getIntent().getSerializableExtra("ticket_info");
        initControl();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        initTitle("合并工单搜索");
        mTicketList = (NetWorkList) findViewById(R.id.xlv_xlistview_list);
        // Load-more starts disabled; resolveData enables it only after a full page arrives.
        mTicketList.setPullLoadEnable(false);
        mTicketListAdapter = new TicketListAdapter(this);
        mTicketList.setAdapter(mTicketListAdapter);
        mTicketList.setOnLoadListener(this);
        mTicketList.setOnItemClickListener(this);
        // The retry goes through requestCustomFieldList, so the priority options are loaded first
        // if they are still missing.
        mTicketList.setNoNetClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                //刷新数据
                requestCustomFieldList();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        mClearEdit = (ClearEditText) findViewById(R.id.cet_ticket_list_key);
        mClearEdit.addTextChangedListener(this);
        // Initial load. With an empty searchKey this lists the engineer's pending and open
        // tickets.
        requestCustomFieldList();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    /**
     * Reads the box when it runs, not when the key was pressed, so the search uses the text as it
     * stands after the delay.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (isGetData) {
                searchHandler.postDelayed(this, 600);
                return;
            }
            searchKey = mClearEdit.getText().toString().trim();
            onRefresh();
        }
    };
    private Handler searchHandler = new Handler();
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each keystroke cancels the pending search and re-arms it. A search therefore fires only
        // 600 ms after the last change, so quickly typing "abc" sends one request for "abc".
        searchHandler.removeCallbacks(searchRunnable);
        searchHandler.postDelayed(searchRunnable, 600);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onLoadMore() {
        // No reset here: mPage was already advanced past the last applied page by resolveData.
        requestTicketList();
    }

    private void cancelLoadUI() {
        // Clearing the flag first lets the next refresh or load-more through, even when this
        // response is then discarded.
        isGetData = false;
        mTicketList.stopLoad();
    }

    @Override
    public void onRefresh() {
        // Restarting at page 1 makes resolveData pass the response to the adapter's addList
        // instead of appendList.
        if (!isGetData) {
            mPage = 1;
        }
        requestTicketList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        Ticket ticket = (Ticket) parent.getAdapter().getItem(position);

        // Rows with no item behind them are ignored.
        if (ticket != null) {
            showMergeTicketDialog(ticket);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    private void showMergeTicketDialog(final Ticket ticket) {
        if (deleteDialog == null) {
            deleteDialog = new ComAlertDialog(this)
                    .setCancelText("取消").setConfirmText("合并");
        }

        deleteDialog.setTitleName("合并之后，当前工单的所有内容将被转移到目标工单#" + ticket.no +"，当前工单将被删除，是否继续？");
        // The listener is replaced on each show, so it captures the ticket from the latest tap
        // rather than the first one.
        deleteDialog.setConfirmClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                mergeTicket(ticket.id);
                deleteDialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        deleteDialog.show();
    }

    private void mergeTicket(int targetId) {
        // Rejects a target whose id matches the current ticket, with a toast and no request.
        if(Utils.equals(targetId, mTicket.id)){
            showToast("不能合并当前工单！");
            return;
        }
        showLoadingDialog(null);
        TicketService.getInstance().mergeTicket(mTicket.id, targetId, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(Object data, boolean success, boolean isCache) {
                hideLoadingDialog();
                if (success) {
                    showToast("合并工单成功");
                    // Hands the launching intent back with RESULT_OK so the caller knows the
                    // current ticket was merged away.
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else {
                    showToast("合并工单失败");
                }
            }
        });
    }

    private void requestTicketList() {
        // A request made while another is pending is dropped with a toast, not queued.
        if (isGetData) {
            ToastUtils.showToast("正在获取数据，请稍等！");
            return;
        }
        String searchCondition;
        // An empty key filters by the logged-in engineer's id and the pending/open statuses. A
        // non-empty key has no engineer filter and a wider status set.
        if(TextUtils.isEmpty(searchKey)){
            searchCondition = String.format("{\"engineer\":{\"id\":%1$s},\"statusIn\":[\"pending\",\"open\"]}", EweiDeskInfo.getEngineerID());
        }else{
            searchCondition = "{\"statusIn\":[\"new\",\"assigned\",\"solved\",\"pending\",\"open\"]}";
        }
        isGetData = true;
        mTicketList.showLoadingDialog();
        TicketService.getInstance().searchTicketList(searchKey, mPage, mCount, searchCondition,
                includeFields, new EweiCallBack.RequestListener<TicketListResult>() {
                    @Override
                    public void requestInfo(TicketListResult data, boolean success, boolean isCache) {
                        cancelLoadUI();
                        // On page 1, a failure or a null body shows the no-network view. On later
                        // pages, failures and empty pages return without changes, so mPage stays
                        // put and the next load-more asks for the same page again.
                        if (mPage == 1) {
                            if (!success || data == null) {
                                mTicketList.showNoNetWork();
                                return;
                            }
                            // An empty first page shows the no-data view with a message that names
                            // the search key when there is one.
                            if (data._total == 0 || data.tickets == null || data.tickets.size() == 0) {
                                mTicketList.showNoData(2);
                                String desc = TextUtils.isEmpty(searchKey) ? "未找到相应工单" : "未找到“" + searchKey + "”相关的工单";
                                mTicketList.showNetMsg(desc);
                                return;
                            }

                            mTicketList.hideNetWork();
                            resolveData(data);
                        } else {
                            if (data == null || data.tickets == null || data.tickets.size() <= 0) {
                                return;
                            }
                            resolveData(data);
                        }
                    }
                });
    }

    /**
     * 获取工单自定义字段
     */
    private void requestCustomFieldList() {
        // Priority options are already loaded, so the search can start at once.
        if (mPriorityList != null && mPriorityList.size() != 0) {
            requestTicketList();
            return;
        }
        //判断有没有获取工单arrt接口
        if (CustomFieldCache.getInstance().isGetTicketField()) {
            // 从缓存中拿出字段
            setPriorityList(CustomFieldCache.getInstance().getTicketFields());
            requestTicketList();
        } else {
            // The cache has not fetched ticket fields, so the no-network view is shown. Its retry
            // button calls this method again.
            mTicketList.showNoNetWork();
        }
    }

    /**
     * Finds the first custom field whose systemFieldKey is "priority" and parses its
     * customFieldOptions JSON into name/value pairs. Malformed JSON is logged and leaves
     * mPriorityList as it was.
     */
    private void setPriorityList(List<CustomField> customFieldList) {
        if (customFieldList == null) {
            return;
        }
        try {
            TypeToken<List<NameValue>> token = new TypeToken<List<NameValue>>() {
            };
            for (CustomField fields : customFieldList) {
                if (!TextUtils.isEmpty(fields.systemFieldKey) && "priority".equals(fields.systemFieldKey)) {
                    Gson gson = GsonUtils.getGsonUtils();
                    Type type = token.getType();
                    // Gson parse, routed through the tracing wrapper.
                    mPriorityList = (List<NameValue>) (!(gson instanceof Gson) ? gson.fromJson(fields.customFieldOptions, type)
                            : NBSGsonInstrumentation.fromJson(gson, fields.customFieldOptions, type));
                    break;
                }
            }
        } catch (JsonSyntaxException e) {
            LogUtils.e(TAG, e.toString());
        }
    }

    /**
     * 解析数据
     *
     * @param data
     */
    private void resolveData(TicketListResult data) {
        if (data == null) {
            return;
        }
        // Priorities are converted before the current ticket is removed and before the adapter
        // sees the list.
        replacePriorityContent(data.tickets);
        // Uses the size before the current ticket is removed. A full page of 20 that contained it
        // still enables load-more, with 19 rows shown.
        if (data.tickets != null && data.tickets.size() < mCount) {
            mTicketList.setPullLoadEnable(false);
        } else {
            mTicketList.setPullLoadEnable(true);
        }
        // Removes at most one entry, the current ticket, and stops at the first match.
        Iterator<Ticket> iter = data.tickets.iterator();
        while ( iter.hasNext() ) {
            Ticket ticket = iter.next();
            if (Utils.equals(ticket.id, mTicket.id)) {
                iter.remove();
                break;
            }
        }
        // On page 1, if removing the current ticket emptied the list, the no-data message is
        // shown, and the empty list still goes to addList. Later pages go to appendList.
        if (mPage == 1) {
            if (data.tickets.isEmpty()) {
                mTicketList.showNoData(2);
                String desc = TextUtils.isEmpty(searchKey) ? "未找到相应工单" : "未找到“" + searchKey + "”相关的工单";
                mTicketList.showNetMsg(desc);
            }
            if (mTicketListAdapter != null) {
                mTicketListAdapter.addList(data.tickets);
            }
        } else {
            if (mTicketListAdapter != null) {
                mTicketListAdapter.appendList(data.tickets);
            }
        }
        // Advanced only when a page was actually applied.
        mPage++;
    }

    /**
     * 替换自定义字段内容
     *
     * @param list 工单list
     */
    private void replacePriorityContent(List<Ticket> list) {
        if (mPriorityList == null || list == null) {
            return;
        }
        for (Ticket ticket : list) {
            for (NameValue nameValue : mPriorityList) {
                // Replaces the stored value with the option's display name. With an option of name
                // "High" and value "3", a ticket whose priority is "3" ends up showing "High".
                if (Utils.equals(nameValue.value, ticket.priority)) {
                    ticket.priority = nameValue.name;
                }
            }
        }
    }

    /**
     * The lifecycle overrides below only notify the tracing hooks around the superclass calls.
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

    @Override
    protected void onDestroy() {
        searchHandler.removeCallbacks(searchRunnable);
        super.onDestroy();
    }
}
