/*
 * Configurable picker that hosts a ServiceDeskFragment and, in multi-select mode, returns the
 * checked desks to the caller. refresh reads every option from the launching intent, sets up the
 * title bar to match, and then builds the fragment with those options and swaps it into the frame.
 * The finish button and the fragment are linked only through serviceDeskFragment, which the click
 * handler reads when the user confirms.
 */
package com.valnerio.helpdesk.engineer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.engineer.fragment.ServiceDeskFragment;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.Serializable;
import java.util.List;

@NBSInstrumented
@SuppressWarnings("ALL")
public class ServiceDeskActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;

    private List<ServiceDesk> theServiceDesk;
    private ServiceDeskFragment serviceDeskFragment;
    /**
     * These four options come only from intent extras read in refresh; when the extras are absent
     * the values are false, false, true (isEdit) and 0 (hideId).
     */
    private boolean isMultiOption;
    private boolean isCheckOption;
    private boolean isEdit;
    private int hideId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicedesk_list);
        refresh();
        NBSTraceEngine.exitMethod();
    }

    private void refresh() {
        isCheckOption = getIntent().getBooleanExtra("ischeck", false);
        isMultiOption = getIntent().getBooleanExtra("ismulti", false);
        // Unchecked cast; an absent extra yields null, which is passed to the fragment unchanged.
        theServiceDesk = (List<ServiceDesk>) getIntent().getSerializableExtra("servicedesk_info");
        isEdit = getIntent().getBooleanExtra("isedit", true);
        hideId = getIntent().getIntExtra("ishide", 0);

        if (isMultiOption) {
            // Only multi-select mode gets a finish button; single-select mode has no confirm
            // action in this activity.
            initTitle("客服组", "finish");
            setFinishClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Returns nothing while no fragment exists; otherwise the fragment's checked
                    // list goes back under "servicedesk" on the launching intent.
                    if (serviceDeskFragment != null) {
                        List<ServiceDesk> selects = serviceDeskFragment.getCheckList();
                        // The cast selects the Serializable overload of putExtra; if the list from
                        // getCheckList were not Serializable, the cast would throw.
                        getIntent().putExtra("servicedesk", (Serializable) selects);
                        setResult(Activity.RESULT_OK, getIntent());
                        finish();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            initTitle("客服组");
        }
        if (!isEdit) {
            // Runs after initTitle, so it hides the finish view even when multi-select mode has
            // just wired it up.
            mTvFinish.setVisibility(View.GONE);
        }
        FragmentManager mManager = getSupportFragmentManager();
        FragmentTransaction mTransaction = mManager.beginTransaction();
        // Built after the title bar and kept in serviceDeskFragment so that the finish click can
        // ask it for the checked list.
        serviceDeskFragment = ServiceDeskFragment.newInstanceEdit(isEdit, isCheckOption, isMultiOption, hideId, theServiceDesk);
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
