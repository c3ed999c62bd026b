/*
 * Lets the user pick a ticket type from a list loaded from the server, then confirm with the
 * title-bar button. The adapter holds the current choice, seeded from the "type" extra and changed
 * by clickItem. When "required" is false a placeholder row with id -1 and name "-" is put at the
 * top to mean no type, and confirming it yields null. Without a "ticketId" the choice is returned
 * directly in the "type" extra. With one, updateTicketType is called unless the id is unchanged,
 * and the result is returned only after the reply reports HTTP success.
 */
package com.valnerio.helpdesk.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.TicketType;
import com.valnerio.helpdesk.entity.TicketTypeResult;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.adapter.TicketTypeListAdapter;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 描述：TicketTypeActivity
 */
@NBSInstrumented
public class TicketTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public NBSTraceUnit _nbs_trace;

    private TicketTypeListAdapter mTypeListAdapter;

    private NetWorkList mTypeList;

    /**
     * Type passed in by the caller. The adapter uses it as the starting selection, and
     * upDataTicketType compares against it to skip an unchanged update.
     */
    private TicketType mType;
    private String mTicketId;
    /**
     * Defaults to false, which adds the placeholder row.
     */
    private boolean isRequired;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_type);

        mType = (TicketType) getIntent().getSerializableExtra("type");
        mTicketId = getIntent().getStringExtra("ticketId");
        isRequired = getIntent().getBooleanExtra("required", false);

        initControl();

        requestTypeList();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        initTitle("工单类型", "finish");
        setFinishClick("确定", this);
        mTypeList = (NetWorkList) findViewById(R.id.lv_ticket_type_list);

        mTypeListAdapter = new TicketTypeListAdapter(this, mType);
        mTypeList.setAdapter(mTypeListAdapter);
        mTypeList.setOnItemClickListener(this);
        // Tapping the no-network view reruns the whole list request.
        mTypeList.setNoNetClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                requestTypeList();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void onClick(View vClick) {
        NBSActionInstrumentation.onClickEventEnter(vClick, this);
        switch (vClick.getId()) {
            case R.id.tv_common_finish: {
                TicketType type = mTypeListAdapter.getmType();
                // The placeholder's id -1 is turned into null so the caller sees no type.
                if (type != null && type.id == -1) {
                    type = null;
                }
                // 更新工单类型
                if (TextUtils.isEmpty(mTicketId)) {
                    // With no ticket id the choice, possibly null, is handed back without any
                    // request.
                    setResult(RESULT_OK, getIntent().putExtra("type", type));
                    finish();
                } else {
                    upDataTicketType(type);
                }
            }
            break;
            default:

                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void upDataTicketType(TicketType type) {
        // A null choice becomes a fresh TicketType so its id can be read below; the extra returned
        // from this method is therefore never null.
        if (type == null) {
            type = new TicketType();
        }
        // Example: opened with type id 5 and confirmed with id 5, the result is returned with no
        // request. When mType is null a request is always sent.
        if (mType != null && Utils.equals(type.id, mType.id)) {
            // 类型未改变时不进行网络操作
            setResult(RESULT_OK, getIntent().putExtra("type", type));
            finish();
        } else {
            // The extra is added to the intent before the request, so the callback returns that
            // same intent.
            final Intent intent = getIntent().putExtra("type", type);
            showLoadingDialog(null);
            TicketService.getInstance().updateTicketType(mTicketId, String.valueOf(type.id), new EweiCallBack.RequestListener() {
                @Override
                public void requestInfo(Object response, boolean httpSucsess, boolean isSuccess) {
                    hideLoadingDialog();
                    // Only httpSucsess is checked; on failure the screen stays open and the choice
                    // can be confirmed again.
                    if (httpSucsess) {
                        showToast("更新工单类型成功");
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showToast("更新工单类型失败");
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        NBSActionInstrumentation.onItemClickEnter(view, i, this);
        // A row click only records the selection in the adapter; the screen closes only through
        // the confirm button.
        mTypeListAdapter.clickItem(i);
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * The placeholder is inserted at index 0 after the server list, so clickItem(0) picks it when
     * the type is optional and the first server type when it is required. Example: required false
     * and no incoming type, so "-" is selected.
     */
    private void requestTypeList() {
        showLoadingDialog(null);
        TicketService.getInstance().getTypeList(new EweiCallBack.RequestListener<TicketTypeResult>() {
            @Override
            public void requestInfo(TicketTypeResult response, boolean httpSucsess, boolean isSuccess) {
                hideLoadingDialog();
                if (httpSucsess && response != null && response.ticketTypes != null) {
                    mTypeListAdapter.addList(response.ticketTypes);
                    if (!isRequired) {
                        TicketType type = new TicketType();
                        type.id = -1;
                        type.name = "-";
                        mTypeListAdapter.appendData(0, type);
                    }
                    // An incoming type with a null id is treated the same as no type.
                    if (mType == null || mType.id == null) {
                        mTypeListAdapter.clickItem(0);
                    }

                } else {
                    mTypeList.showNoNetWork();
                }
            }
        });
    }

    /**
     * This and the lifecycle overrides below only report events to the tracing agent and then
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
