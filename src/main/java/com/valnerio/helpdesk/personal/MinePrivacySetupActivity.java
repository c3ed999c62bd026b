/*
 * Shows a privacy screen with a single location toggle backed by the EweiDeskInfo location flag.
 * The toggle writes the flag on every change and, when switched on, asks for location permission
 * through PermissionUtils. The location client itself is started or stopped only in onDestroy,
 * using whatever value the flag holds when the screen closes. The remaining lifecycle overrides
 * report each callback to the NBS agent around the superclass call.
 */
package com.valnerio.helpdesk.personal;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.utility.PermissionUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * Function:  隐私设置
 */
@NBSInstrumented
public class MinePrivacySetupActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The trace opened here is closed by exitMethod at the end of onCreate, so it covers
        // layout inflation and control setup.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_privacy_setup);
        initControl();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        initTitle("隐私设置");

        ToggleButton tb_loction_message = (ToggleButton) findViewById(R.id.mine_setup_loction);
        // The initial state is set before the listener is attached, so opening the screen neither
        // rewrites the flag nor triggers a permission request.
        tb_loction_message.setChecked(EweiDeskInfo.isOpenLoction());
        tb_loction_message.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is stored before the permission check, and nothing here reverts it, so
                // it stays on however that check turns out.
                EweiDeskInfo.setIsOpenLoction(isChecked);
                if (isChecked){
                    PermissionUtils.checkLocationPermission(MinePrivacySetupActivity.this);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Because the flag is applied once on exit, toggling several times leads to a single start
        // or stop of the location client.
        if(EweiDeskInfo.isOpenLoction()){
            startLocClient();
        }else{
            stopLocClient();
        }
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
}
