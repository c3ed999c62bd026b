/*
 * Shows the priority options from the "priorityList" extra and marks the one from the "priority"
 * extra as selected. The "required" extra chooses which adapter method handles a tapped row. When
 * the finish button is pressed, the chosen option, or an empty name/value pair if nothing is
 * chosen, goes back in the "priority" extra. Without a "ticketId" extra it is returned at once.
 * With one, it is first sent to the update service and returned only when the service reports
 * success.
 */
package com.valnerio.helpdesk.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.NameValue;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.adapter.TicketPriorityListAdapter;
import com.valnerio.helpdesk.utility.Utils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

/**
 * select ticket priority
 */
@NBSInstrumented
public class TicketPriorityActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "PriorityActivity";
    public NBSTraceUnit _nbs_trace;
    private TicketPriorityListAdapter mPriorityListAdapter;
    private ListView mLvPriority;
    private List<NameValue> mPriorityList;
    /**
     * Priority selected when the screen opened. updatePriority compares against it to skip an
     * update that changes nothing.
     */
    private NameValue mPriority;
    /**
     * Switches row taps from clickItem to clickItemRequired.
     */
    private boolean isRequired;
    /**
     * Empty or absent means the screen only returns the selection and makes no service call.
     */
    private String mTicketId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_priority);
        mPriority = (NameValue) getIntent().getSerializableExtra("priority");
        mPriorityList = (List<NameValue>) getIntent().getSerializableExtra("priorityList");
        mTicketId = getIntent().getStringExtra("ticketId");
        isRequired = getIntent().getBooleanExtra("required", false);
        initControl();
        NBSTraceEngine.exitMethod();
    }

    /**
     * initialize view
     */
    private void initControl() {
        initTitle("优先级", "finish");
        setFinishClick("确定", this);
        mLvPriority = (ListView) findViewById(R.id.lv_ticket_priority_list);
        mPriorityListAdapter = new TicketPriorityListAdapter(this, mPriority);
        mPriorityListAdapter.addList(mPriorityList);
        mLvPriority.setAdapter(mPriorityListAdapter);
        mLvPriority.setOnItemClickListener(this);
        // With no current priority, the first row is selected by default.
        if (mPriority == null) {
            mPriorityListAdapter.clickItem(0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        if (isRequired) {
            mPriorityListAdapter.clickItemRequired(position);
        } else {
            mPriorityListAdapter.clickItem(position);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_common_finish:
                NameValue priority = mPriorityListAdapter.getclickItem();
                // With no selection, an empty name and value take its place, so the caller always
                // receives a non-null NameValue.
                if(priority == null){
                    priority = new NameValue();
                    priority.name = "";
                    priority.value = "";
                }
                // Selection-only mode: return the choice directly without a service call.
                if(TextUtils.isEmpty(mTicketId)) {
                    setResult(RESULT_OK, getIntent().putExtra("priority", priority));
                    finish();
                }else{
                    updatePriority(priority);
                }
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void updatePriority(NameValue mPriority) {
        // When the chosen value is non-empty and equals the opening value, the screen closes
        // without a request and without setting a result. An empty choice is always sent to the
        // service.
        if (!TextUtils.isEmpty(mPriority.value) && this.mPriority != null && Utils.equals(mPriority.value, this.mPriority.value)) {
            finish();
            return;
        }
        // The result intent is prepared before the call but set only on success. On failure the
        // screen stays open so the user can try again.
        Intent intent = getIntent().putExtra("priority", mPriority);
        showLoadingDialog(null);
        TicketService.getInstance().updatePriority(mTicketId, mPriority.value, new EweiCallBack.RequestListener() {

            @Override
            public void requestInfo(Object data, boolean success, boolean isCache) {
                hideLoadingDialog();
                if (success) {
                    showToast("更新工单优先级成功");
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast("更新工单优先级失败");
                }
            }
        });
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
}
