/*
 * A screen titled for engineers that switches between a list page and a location page inside one
 * container. initControl wires the back button and the two mode icons, then opens the list page.
 * movePage adds both fragments on its first call and afterwards only hides and shows them, so each
 * page keeps its state while the user toggles. The icon images mark which mode is selected.
 */
package com.valnerio.helpdesk.engineer;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.engineer.fragment.EngineerListFragment;
import com.valnerio.helpdesk.ticket.fragment.TicketHandlerLocationFragment;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class EngineerListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Trace handle used by the tracing agent calls in the lifecycle methods.
     */
    public NBSTraceUnit _nbs_trace;
    private LinearLayout mLLBack;
    private TextView mTvTitle;
    private ImageView mIvList;
    private ImageView mIvPos;

    /**
     * Both fragments are created lazily by movePage and then kept for the activity's lifetime.
     */
    private EngineerListFragment mListFragment;
    private TicketHandlerLocationFragment mLocationFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // The layout is shared with the ticket handler screen, which is why its global search row
        // is hidden in initControl.
        setContentView(R.layout.activity_ticket_handler);
        initControl();
        NBSTraceEngine.exitMethod();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.ll_cmn_blp_back:
                finish();
                break;

            case R.id.iv_cmn_blp_list:
                movePage(0);
                break;
            case R.id.iv_cmn_blp_pos:
                movePage(1);
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * movePage must come after the icon lookups because it sets their images.
     */
    private void initControl() {
        mLLBack = findViewById(R.id.ll_cmn_blp_back);
        mLLBack.setOnClickListener(this);
        mTvTitle = findViewById(R.id.tv_cmn_blp_title);
        mTvTitle.setText("客服");

        mIvList = findViewById(R.id.iv_cmn_blp_list);
        mIvPos = findViewById(R.id.iv_cmn_blp_pos);
        mIvList.setOnClickListener(this);
        mIvPos.setOnClickListener(this);

        movePage(0);

        // The layout's search row is not used on this screen.
        findViewById(R.id.multiselect_global_search_ll).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 0 shows the list page, 1 shows the location page.
     */
    private void movePage(int type) {
        // All hides, adds and the final show go into one transaction, so the switch appears in a
        // single step.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mLocationFragment==null){
            mLocationFragment = (TicketHandlerLocationFragment) getSupportFragmentManager().findFragmentByTag("mLocationFragment");
        }
        if (mListFragment==null){
            mListFragment = (EngineerListFragment) getSupportFragmentManager().findFragmentByTag("mListFragment");
        }

        // On the first call the location fragment is added hidden unless one was restored; on
        // later calls it is only hidden, so it is never added twice to the container.
        if (mLocationFragment!=null){
            transaction.hide(mLocationFragment);
        }else {
            mLocationFragment = new TicketHandlerLocationFragment();
            transaction.add(R.id.xlv_change_fragment,mLocationFragment,"mLocationFragment");
            transaction.hide(mLocationFragment);
        }

        if (mListFragment!=null){
            transaction.hide(mListFragment);
        }else {
            // Created with false, and tagged so it can be found in the fragment manager.
            mListFragment = EngineerListFragment.newInstance(false);
            transaction.add(R.id.xlv_change_fragment,mListFragment,"mListFragment");
            transaction.hide(mListFragment);
        }

        // Only the chosen page is shown and its icon gets the selected image; a type other than 0
        // or 1 leaves both pages hidden and the icons unchanged.
        switch (type){
            case 0:
                mIvList.setImageResource(R.mipmap.liebiaomoshi_xuanzhong);
                mIvPos.setImageResource(R.mipmap.weizhimoshi);
                transaction.show(mListFragment);
                break;
            case 1:
                mIvList.setImageResource(R.mipmap.liebiaomoshi);
                mIvPos.setImageResource(R.mipmap.weizhimoshi_xuanzhong);
                transaction.show(mLocationFragment);
                break;
        }

        // commit schedules the transaction rather than running it at once, so the fragment views
        // appear on a later frame.
        transaction.commit();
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
