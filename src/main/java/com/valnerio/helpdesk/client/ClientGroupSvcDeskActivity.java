/*
 * Lets the user pick one service desk from a full list and hands it back to the screen that opened
 * this one. onCreate builds the list and its adapter, then requestServiceDeskList asks
 * TicketService for every desk and fills the adapter when the reply arrives. A tap in onItemClick
 * puts the chosen ServiceDesk into the launching intent under "svcDesk", sets RESULT_OK and
 * closes. The remaining lifecycle overrides only wrap the superclass calls in NBS tracing hooks.
 */
package com.valnerio.helpdesk.client;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.client.adapter.ClientGroupSvcDeskAdapter;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.ServiceDeskResult;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.List;

@NBSInstrumented
public class ClientGroupSvcDeskActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView mLvSvcDeskList;
    private ClientGroupSvcDeskAdapter mSvcDeskAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and is closed by exitMethod at the end, so layout,
        // setup and the start of the request are all measured.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientgroup_svcdesk_list);
        // initControl has to run before requestServiceDeskList because the reply callback writes
        // into mSvcDeskAdapter, which initControl creates.
        initControl();
        requestServiceDeskList();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        initTitle("绑定客服组");
        mLvSvcDeskList = (ListView) findViewById(R.id.lv_cg_svcdesk_list);
        mSvcDeskAdapter = new ClientGroupSvcDeskAdapter(this);
        mLvSvcDeskList.setAdapter(mSvcDeskAdapter);
        mLvSvcDeskList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        ServiceDesk serviceDesk = (ServiceDesk) mSvcDeskAdapter.getItem(position);
        // A null item sets no result and leaves the screen open.
        if (serviceDesk != null) {
            // The result intent is this activity's own launching intent with one more extra, so
            // any extras the caller sent come back together with "svcDesk".
            setResult(RESULT_OK, getIntent().putExtra("svcDesk", serviceDesk));
            finish();
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    private void requestServiceDeskList() {
        showLoadingDialog(null);
        // Page 1 with Integer.MAX_VALUE as the page size asks for all desks in one call, so this
        // screen has no paging or load-more.
        TicketService.getInstance().requestServiceDeskList(1, Integer.MAX_VALUE, "",
                new EweiCallBack.RequestListener<ServiceDeskResult>() {
                    @Override
                    public void requestInfo(ServiceDeskResult deskResult, boolean success, boolean cache) {
                        // The dialog is hidden on every reply; a null result leaves the list empty
                        // with no message, and the success and cache flags are not read.
                        hideLoadingDialog();
                        if (deskResult != null) {
                            List<ServiceDesk> serviceDesks = deskResult.serviceDesks;
                            mSvcDeskAdapter.addList(serviceDesks);
                        }
                    }
                });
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
