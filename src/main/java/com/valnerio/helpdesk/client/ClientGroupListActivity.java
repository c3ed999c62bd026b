/*
 * Hosts ClientGroupListFragment, in browse mode or selection mode as set by the intent's "isCheck"
 * flag. In selection mode a search box passes every text change to the fragment. When the user may
 * create groups and isLicenceRight is false, a "new" title action also opens the properties
 * screen, and a group created there is handed back to this screen's caller unchanged. In browse
 * mode the search row is hidden. The title comes from "viewTitle" or a fixed default.
 */
package com.valnerio.helpdesk.client;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.application.EweiProviderLicenseCheck;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.client.fragment.ClientGroupListFragment;
import com.valnerio.helpdesk.widget.ClearEditText;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class ClientGroupListActivity extends BaseActivity implements TextWatcher {
    public NBSTraceUnit _nbs_trace;

    private LinearLayout mLLSearch;

    private String mTitle;
    private ClearEditText mClearEdit;

    private ClientGroupListFragment mClientGroupListFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientgroup_list);

        mTitle = getIntent().getStringExtra("viewTitle");
        boolean isCheck = getIntent().getBooleanExtra("isCheck", false);

        // The fragment is created before the text listener is attached, because onTextChanged
        // calls it directly.
        mClientGroupListFragment = ClientGroupListFragment.newInstance("",isCheck);

        mLLSearch  = (LinearLayout) findViewById(R.id.ll_clientgroup_search);
        mClearEdit = (ClearEditText) findViewById(R.id.cet_clientgroup_key);
        if(!isCheck){
            mLLSearch.setVisibility(View.GONE);
        }else{
            mClearEdit.addTextChangedListener(this);
        }

        if(TextUtils.isEmpty(mTitle))
        {
            mTitle = "所属客户组";
        }

        // The create action is offered only in selection mode, where its result is returned to the
        // caller as this screen's own result.
        if(isCheck && EweiPermission.isHasPermission("customer_group_create") && !EweiProviderLicenseCheck.isLicenceRight()){
            initTitle(mTitle, "finish");
            setFinishClick("新建", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent i = new Intent(ClientGroupListActivity.this, ClientGroupPropertiesActivity.class);
                    // "isCheckBack" is set to true for the properties screen. Its RESULT_OK data
                    // comes back here under request code 3102.
                    i.putExtra("isCheckBack", true);
                    startActivityForResult(i,3102);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }else {
            initTitle(mTitle);
        }

        // The fragment is attached only after the title and search setup. commit schedules the
        // transaction rather than running it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.xlv_clientgroup_frame,mClientGroupListFragment).commit();
        NBSTraceEngine.exitMethod();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the whole field rather than the changed span, so every keystroke searches with the
        // complete current key. Clearing the field passes an empty string.
        String key = mClearEdit.getText().toString();
        mClientGroupListFragment.searchClientGroupList(key);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    // 3102: a new client group was created and chosen
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3102: {
                    // The created group's result intent is forwarded as is. This screen then
                    // closes, so the caller receives that intent directly.
                    setResult(RESULT_OK,data);
                    finish();
                }break;
            }
        }
    }

    /**
     * These lifecycle overrides only report events to the tracing library around the normal super
     * calls.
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
