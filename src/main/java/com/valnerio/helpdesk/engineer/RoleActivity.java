/*
 * Lists the roles fetched for the current provider and returns the tapped one to the caller.
 * onCreate sets up the list and starts the request. The callback either fills the adapter or shows
 * the no-network view, and a click on that view retries the same request. The isGetData flag is
 * shared between the request and its callback so that only one fetch is in flight at a time.
 */
package com.valnerio.helpdesk.engineer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.engineer.adapter.RoleAdapter;
import com.valnerio.helpdesk.entity.Role;
import com.valnerio.helpdesk.entity.RoleResult;
import com.valnerio.helpdesk.service.EngineerService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
@SuppressWarnings("ALL")
public class RoleActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public NBSTraceUnit _nbs_trace;

    private NetWorkList mRoleList;
    private RoleAdapter mRoleAdp;
    /**
     * True from the moment a request is sent until its callback runs; getRoleList returns early
     * while it is set.
     */
    private boolean isGetData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_role_list);
        initControl();
        getRoleList();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        initTitle("客服角色");
        mRoleList = findViewById(R.id.xlv_role_list);
        mRoleAdp = new RoleAdapter(this);
        mRoleList.setAdapter(mRoleAdp);
        // Pull-to-refresh and load-more are both off, so after the first load the no-network click
        // is the only way to fetch again.
        mRoleList.setAnimation(false);
        mRoleList.setPullLoadEnable(false);
        mRoleList.setPullRefreshEnable(false);
        mRoleList.setOnItemClickListener(this);
        mRoleList.setNoNetClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                getRoleList();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void getRoleList() {
        // Drops repeated taps on the no-network view while a request is still pending.
        if (isGetData) {
            return;
        }
        isGetData = true;
        showLoadingDialog("");

        EngineerService.getInstance().getRoleList(EweiDeskInfo.getProviderID(),
                new EweiCallBack.RequestListener<RoleResult>() {
                    @Override
                    public void requestInfo(RoleResult result, boolean isOK, boolean onCache) {
                        hideLoadingDialog();
                        // Cleared before the result is inspected, so both the success path and the
                        // failure path allow a later retry.
                        isGetData = false;
                        // A null result, a missing list and an empty list are all treated alike
                        // and show the no-network view; isOK and onCache are never consulted.
                        if (result == null || result.roles == null || result.roles.size() <= 0) {
                            mRoleList.showNoNetWork();
                        } else {
                            mRoleList.hideNetWork();
                            // Passes the whole fetched list to addList; no other code path in this
                            // screen requests the roles again, apart from the no-network retry.
                            mRoleAdp.addList(result.roles);
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Reads the item through the list's own adapter rather than mRoleAdp, so position is
        // resolved against whatever adapter the view actually holds, including any header rows
        // wrapped around mRoleAdp.
        Role mRole =  (Role) parent.getAdapter().getItem(position);
        if (mRole != null) {
            // Adds the role to the launching intent itself and sends that intent back as the
            // result, so the caller receives its original extras plus "role_info".
            getIntent().putExtra("role_info", mRole);
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        }
        NBSActionInstrumentation.onItemClickExit();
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
