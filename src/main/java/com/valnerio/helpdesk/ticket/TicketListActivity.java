/*
 * Shows the tickets of one view. The launching intent supplies "viewId", "viewType" and
 * "viewTitle", and a TicketListFragment built from the first two fills the frame. Every edit of
 * the keyword box forwards the full current text to the fragment's searchList, with no delay. The
 * title-bar icons open the global search with type "ticket" and the notification screen. A
 * RESULT_OK under request code 12 makes the fragment refresh through updateTurn.
 */
package com.valnerio.helpdesk.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.globalnotify.GlobalNotifyActivity;
import com.valnerio.helpdesk.globalnotify.GlobalSearchActivity;
import com.valnerio.helpdesk.ticket.fragment.TicketListFragment;
import com.valnerio.helpdesk.widget.ClearEditText;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class TicketListActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    public NBSTraceUnit _nbs_trace;

    /**
     * Holds the fragment for the text watcher and onActivityResult. It is set in initControl
     * before the watcher is attached, so onTextChanged always finds it.
     */
    private TicketListFragment ticketListFragment;

    /**
     * View id from the intent, passed to the fragment factory; null when the extra is absent.
     */
    private String mViewId;

    private ImageView mIvGlobalSearch;
    private ImageView mIvGlobalToggle;

    private ImageView mIvGlobalNotify;

    private ClearEditText mClearEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_ticketlist);

        initControl();
        NBSTraceEngine.exitMethod();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_cmn_bsn_search:
                Intent intent = new Intent(this, GlobalSearchActivity.class);
                // Passes "ticket" as the type extra of the search screen.
                intent.putExtra("type", "ticket");
                startActivity(intent);
                break;
            case R.id.iv_cmn_bsn_notify:
                Intent intent2 = new Intent(this, GlobalNotifyActivity.class);
                startActivity(intent2);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void initControl() {

        mViewId = getIntent().getStringExtra("viewId");
        String viewType = getIntent().getStringExtra("viewType");
        // The fragment receives both view id and view type; either may be null if its extra is
        // missing.
        ticketListFragment = TicketListFragment.newInstanceFromView(mViewId, viewType);

        FragmentManager fm = getSupportFragmentManager();
        // Uses replace, so the frame holds only this fragment even if something was already
        // attached there.
        fm.beginTransaction().replace(R.id.xlv_ticket_frame, ticketListFragment).commit();

        LinearLayout mLlBack = findViewById(R.id.ll_cmn_bsn_back);
        mLlBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Title comes from the "viewTitle" extra; setText with null leaves the title empty.
        String viewName = getIntent().getStringExtra("viewTitle");
        TextView mTvTitle = findViewById(R.id.tv_cmn_bsn_title);
        mTvTitle.setText(viewName);

        mIvGlobalSearch = (ImageView) findViewById(R.id.iv_cmn_bsn_search);
        mIvGlobalSearch.setOnClickListener(this);

        mIvGlobalNotify = (ImageView) findViewById(R.id.iv_cmn_bsn_notify);
        mIvGlobalNotify.setOnClickListener(this);

        mIvGlobalToggle = (ImageView) findViewById(R.id.iv_cmn_bsn_toggle);

        // The toggle icon only shows when EweiDeskInfo reports the notify toggle is on, and it
        // gets no click listener here.
        if (EweiDeskInfo.isNotifyToggle()) { // 开启了全局通知
            mIvGlobalToggle.setVisibility(View.VISIBLE);
        } else {
            mIvGlobalToggle.setVisibility(View.GONE);
        }

        mClearEdit = (ClearEditText) findViewById(R.id.cet_ticket_list_key);
        // Attached last, after the fragment exists; the activity itself serves as the TextWatcher.
        mClearEdit.addTextChangedListener(this);

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the whole field rather than s. The key is the full current text, and an empty
        // string is also sent to searchList when the box is cleared.
        String key = mClearEdit.getText().toString();
        ticketListFragment.searchList(key);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 12 with RESULT_OK triggers a refresh; all other results are ignored here.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 12) {
                ticketListFragment.updateTurn();
            }
        }
    }

    /**
     * The remaining overrides only wrap the inherited lifecycle with NBS calls and always call
     * super.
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
