/*
 * Shows a single TicketHandlerLocationFragment inside a titled screen. onCreate inflates the
 * layout and builds the fragment, then initControl swaps it into the frame container. The
 * remaining lifecycle overrides only report each callback to the performance-monitoring agent
 * before handing off to the base class.
 */
package com.valnerio.helpdesk.engineer;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.ticket.fragment.TicketHandlerLocationFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
@SuppressWarnings("ALL")
public class LocationActivity extends BaseActivity {
    /**
     * Public slot that the monitoring agent uses for its trace unit; this class never reads it.
     */
    public NBSTraceUnit _nbs_trace;

    private TicketHandlerLocationFragment mLocationFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // startTracing here pairs with exitMethod at the end of onCreate, so any early return
        // added to onCreate needs its own exitMethod call.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thirtyday_client_list);
        // Must be created before initControl, because initControl hands this instance to the
        // fragment transaction.
        mLocationFragment =  new TicketHandlerLocationFragment();
        initControl();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        initTitle("客服管理");
        FragmentManager mManager = getSupportFragmentManager();
        FragmentTransaction mTransaction = mManager.beginTransaction();
        // Uses replace rather than add: when the activity is recreated, the fragment manager
        // restores the earlier fragment into the same container, and replace swaps it out instead
        // of stacking a second copy.
        mTransaction.replace(R.id.xlv_client_frame, mLocationFragment).commit();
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
