/*
 * Hosts a single ClientListFragment whose variant and screen title come from the "viewType" and
 * "viewTitle" intent extras. onCreate reads both extras, builds the fragment through
 * newInstanceFormType, sets the title and puts the fragment into the xlv_client_frame container.
 * The other overrides only add NBS tracing around the superclass lifecycle calls.
 */
package com.valnerio.helpdesk.client;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.client.fragment.ClientListFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class ClientListActivity extends BaseActivity {

    private String mType;
    private String mTitle;

    private ClientListFragment mClientListFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thirtyday_client_list);

        // getStringExtra returns null when an extra is missing, and these values go straight on to
        // the fragment factory and initTitle without a check.
        mType = getIntent().getStringExtra("viewType");
        mTitle = getIntent().getStringExtra("viewTitle");

        // The fragment is built before the transaction below and kept in a field, although this
        // class does not read the field again.
        mClientListFragment = ClientListFragment.newInstanceFormType(mType);
        initTitle(mTitle);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // replace swaps out whatever fragment already sits in the container. When onCreate runs
        // again, for example after a configuration change, the new fragment takes the old one's
        // place instead of being stacked over it.
        supportFragmentManager.beginTransaction().replace(
                R.id.xlv_client_frame, mClientListFragment).commit();
        NBSTraceEngine.exitMethod();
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
