/*
 * Lists a chat customer's open tickets and lets the agent either link the current chat to one or
 * open its details. onCreate reads the customer and chat ids from the intent, then loads the
 * priority options from the custom-field cache, then requests the tickets that match. Tapping a
 * ticket opens a reusable action sheet. Linking finishes the screen and returns the ticket.
 * Opening details starts TicketActivity, and the ticket it returns replaces the matching row.
 * Pull-to-refresh runs the whole load again.
 */
package com.valnerio.helpdesk.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.cache.CustomFieldCache;
import com.valnerio.helpdesk.chat.adapter.ChatTicketListAdapter;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.entity.NameValue;
import com.valnerio.helpdesk.entity.Ticket;
import com.valnerio.helpdesk.entity.TicketListResult;
import com.valnerio.helpdesk.service.ChatService;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.TicketActivity;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.ActionSheetDialog;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.google.gson.Gson;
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
import java.util.List;

/**
 * 类名:RelatedTicketActivity
 * 功能:聊天界面中的相关工单界面
 */
@SuppressWarnings("all")
@NBSInstrumented
public class RelatedTicketActivity extends BaseActivity implements AdapterView.OnItemClickListener, NetWorkList.OnLoadListener {
    private final static String TAG = "RelatedTicketActivity";
    public NBSTraceUnit _nbs_trace;
    private ActionSheetDialog actionSheetDialog;

    private String mUserId;
    private String mChatId;

    private NetWorkList mTicketList;
    private ChatTicketListAdapter ctAdapter;

    private Ticket chatTicket;
    /**
     * This list is static, so every instance shares it and it outlives the screen. Once it has
     * been filled, later loads skip the cache check.
     */
    private static List<NameValue> mPriorityList = new ArrayList<>();

    /**
     * The extras are read before requestCustomFieldList because the ticket filter puts mUserId
     * into its query. initView runs before it because the load writes to mTicketList.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_ticket);

        Intent intent = getIntent();
        mUserId = intent.getStringExtra("chat_info_userid");
        mChatId = intent.getStringExtra("chat_info_chatid");

        initView();
        requestCustomFieldList();
        NBSTraceEngine.exitMethod();
    }

    private void initView() {
        initTitle("客户相关工单");

        mTicketList = (NetWorkList) findViewById(R.id.lv_ct_list);

        ctAdapter = new ChatTicketListAdapter(this);
        mTicketList.setAdapter(ctAdapter);

        mTicketList.setOnLoadListener(this);
        // All tickets come back in one page, so load-more is turned off.
        mTicketList.setPullLoadEnable(false);
        mTicketList.setOnItemClickListener(this);

    }

    /**
     * The dialog is built only once. Its two listeners read chatTicket when they are clicked, not
     * when the dialog is built. Setting chatTicket before show() is what makes a reused dialog act
     * on the ticket tapped last.
     */
    private void showSheetDialog(Ticket ticket) {
        if (ticket == null) {
            return;
        }
        chatTicket = ticket;

        if (actionSheetDialog == null) {
            actionSheetDialog = new ActionSheetDialog(this)
                    .builder()
                    .setCanceledOnTouchOutside(true)
                    .setCancelable(true)
            ;
            //关联工单:绑定chat和ticket
            actionSheetDialog.addSheetItem(new ActionSheetDialog.SheetItem("关联工单", ActionSheetDialog.SheetItemColor
                    .Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    setChatToTicket();
                }
            }));

            actionSheetDialog.addSheetItem(new ActionSheetDialog.SheetItem("查看工单详情", ActionSheetDialog.SheetItemColor
                    .Black, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int which) {
                    goToTicket();
                }
            }));

        }

        actionSheetDialog.show();
    }

    /**
     * The id goes as a string next to the whole ticket. Request code 143 is the code
     * onActivityResult checks for.
     */
    private void goToTicket() {
        Intent ticketIntent = new Intent(this, TicketActivity.class);
        ticketIntent.putExtra("ticketId", String.valueOf(chatTicket.id));
        ticketIntent.putExtra("ticket_info", chatTicket);
        startActivityForResult(ticketIntent, 143);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            if (Utils.equals(requestCode, 143) && intent != null) {
                Ticket ticket = (Ticket) intent.getSerializableExtra("ticket_info");
                refreshTicket(ticket);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Ids are compared as strings built with "" + id, so the comparison works whatever numeric
     * type id has. Only the first matching row is replaced, and a ticket with no matching row is
     * ignored.
     */
    private void refreshTicket(Ticket ticket) {
        if (ticket == null) {
            return;
        }

        List<Ticket> tickets = ctAdapter.getList();
        if (tickets != null && tickets.size() > 0) {
            for (int i = 0; i < tickets.size(); i++) {
                if (Utils.equals("" + tickets.get(i).id, "" + ticket.id)) {
                    if (ctAdapter != null) {
                        ctAdapter.setData(i, ticket);
                        ctAdapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        }
    }

    /**
     * When the priority list is empty, tickets load only if the cache already holds the ticket
     * fields. Otherwise the list shows the no-network state and no request is sent. If the cache
     * has no priority field, the list stays empty, so every refresh takes this path again.
     */
    private void requestCustomFieldList() {
        if (mPriorityList == null || mPriorityList.size() == 0) {
            if (CustomFieldCache.getInstance().isGetTicketField()) {
                setPriorityList(CustomFieldCache.getInstance().getTicketFields());
                requestTicketList();
            } else {
                mTicketList.showNoNetWork();
            }
        } else {
            requestTicketList();
        }

    }

    /**
     * Looks for the first field whose systemFieldKey is "priority" and parses its
     * customFieldOptions JSON into name/value pairs. A null argument changes nothing.
     */
    private void setPriorityList(List<CustomField> ticketFields) {
        if (ticketFields == null) {
            return;
        }

        Type type = new TypeToken<List<NameValue>>() {
        }.getType();

        for (CustomField customField : ticketFields) {
            if (!TextUtils.isEmpty(customField.systemFieldKey) && "priority"
                    .equals(customField.systemFieldKey)) {
                try {
                    Gson gson = GsonUtils.getGsonUtils();
                    // A non-null Gson always takes the second branch, which parses through the
                    // tracing wrapper.
                    mPriorityList = (List<NameValue>) (!(gson instanceof Gson)
                            ? gson.fromJson(customField.customFieldOptions, type)
                            : NBSGsonInstrumentation.fromJson(gson, customField.customFieldOptions, type));
                } catch (Exception e) {
                    // If parsing fails, the error is logged and mPriorityList keeps its earlier
                    // value.
                    LogUtils.e(TAG, e.toString());
                }
                break;
            }
        }


    }

    /**
     * The filter keeps tickets whose requester is mUserId and whose status is new, open or
     * pending. The id is added without quotes, so it must be numeric text for the JSON to hold.
     */
    private void requestTicketList() {
        showLoadingDialog(null);
        String filter = "{\"$and\":[{\"$eq\":{\"requester.id\":" + mUserId + "}},{\"$in\":{\"status\":[\"new\",\"open\",\"pending\"]}}]} ";

        String include = "no,uid,deleted,updatedAt,priority,id,createdAt,subject,user.id,user.name,requester.id," +
                "requester.name,serviceDesk.id,serviceDesk.name,updatedAt,status,engineer.user.id," +
                "engineer.user.name,engineer.id,workflowTemplate.id,workflowTemplate.name";

        // Page 1 with size Integer.MAX_VALUE asks for every match in one response, which is why
        // pull-to-load stays off.
        TicketService.getInstance().getFilterTickets(1, Integer.MAX_VALUE, true, filter, include, new
                EweiCallBack.RequestListener<TicketListResult>() {
                    @Override
                    public void requestInfo(@Nullable TicketListResult data, boolean success, boolean is_first_cache) {
                        hideLoadingDialog();
                        cancelLoadUI();
                        if (success) {
                            mTicketList.hideNetWork();

                            if (data != null && data.tickets != null && data.tickets.size() > 0) {
                                ctAdapter.addList(data.tickets);
                            } else {
                                // A successful response with no tickets shows the empty state and
                                // its message instead of the list.
                                mTicketList.showNoData(2);
                                mTicketList.showNetMsg("没有可关联的工单");
                            }
                        } else {
                            mTicketList.showNoNetWork();
                        }
                    }
                });
    }

    /**
     * Only id, subject and no are copied into a new Ticket, and that smaller object is what the
     * caller receives.
     */
    private void setChatToTicket() {
        final Ticket tempTicket = new Ticket();
        tempTicket.id = chatTicket.id;
        tempTicket.subject = chatTicket.subject;
        tempTicket.no = chatTicket.no;

        showLoadingDialog(null);

        // The link is made by ticket number and chat id, not by ticket id.
        ChatService.getInstance().setChatToTicket(tempTicket.no, mChatId, new EweiCallBack.RequestListener() {
            @Override
            public void requestInfo(@Nullable Object data, boolean success, boolean is_first_cache) {
                hideLoadingDialog();
                if (success) {
                    showToast("关联工单成功");

                    // The ticket is put into the intent that started this screen, and that intent
                    // goes back to the caller as the result.
                    getIntent().putExtra("chat_info_ticket", tempTicket);
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else {
                    showToast("关联工单失败，请重试！");
                }
            }
        });
    }

    /**
     * Pull-to-refresh repeats the full load, including the priority check.
     */
    @Override
    public void onRefresh() {
        requestCustomFieldList();
    }

    private void cancelLoadUI() {
        mTicketList.stopLoad();
    }


    /**
     * Load-more is disabled, so this only stops any load indicator that is showing.
     */
    @Override
    public void onLoadMore() {
        cancelLoadUI();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        Ticket ticket = (Ticket) parent.getAdapter().getItem(position);
        if (ticket != null) {
            showSheetDialog(ticket);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Each lifecycle override reports its event to the tracing hooks and then calls super.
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
