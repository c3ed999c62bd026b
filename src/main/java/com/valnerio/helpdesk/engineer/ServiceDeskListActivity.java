/*
 * Shows the default ServiceDeskFragment under a fixed title. onCreate builds the fragment through
 * its no-argument factory, and initControl swaps it into the frame. Unlike ServiceDeskActivity, it
 * reads no intent extras and returns no result. The other lifecycle overrides only report
 * callbacks to the performance-monitoring agent.
 */
package com.valnerio.helpdesk.engineer;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.engineer.fragment.ServiceDeskFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
@SuppressWarnings("ALL")
public class ServiceDeskListActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;

    private ServiceDeskFragment serviceDeskFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Paired with exitMethod at the end of onCreate; an early return would need its own
        // exitMethod call, as in ServiceDeskDetailActivity.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // Shares this layout, and so the xlv_servicedesk_frame container, with
        // ServiceDeskActivity.
        setContentView(R.layout.activity_servicedesk_list);
        // Created before initControl, which places this exact instance.
        serviceDeskFragment = ServiceDeskFragment.newInstance();
        initControl();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        initTitle("客服组");
        FragmentManager mManager = getSupportFragmentManager();
        FragmentTransaction mTransaction = mManager.beginTransaction();
        // Using replace keeps a single fragment in the frame when the activity is recreated and
        // the fragment manager restores the previous one.
        mTransaction.replace(R.id.xlv_servicedesk_frame, serviceDeskFragment).commit();
    }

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
