/*
 * Shows the results of one search key in three tabs: tickets, clients and client groups. Each tab
 * is a list fragment built with that same key. onCreate inflates the layout and then calls
 * initView, which reads the intent extras, builds the fragments in tab order, attaches them to a
 * ViewPager bound to the tab strip, and opens the page named by the "type" extra. The other
 * lifecycle overrides only report events to the NBS instrumentation around the superclass calls.
 */
package com.valnerio.helpdesk.globalnotify;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.base.adapter.MyFragmentPageAdapter;
import com.valnerio.helpdesk.client.fragment.ClientGroupListFragment;
import com.valnerio.helpdesk.client.fragment.ClientListFragment;
import com.valnerio.helpdesk.ticket.fragment.TicketListFragment;
import com.valnerio.helpdesk.widget.NavigationTabStrip;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索分类
 */
@NBSInstrumented
public class SearchCategoryActivity extends BaseActivity {

    public NBSTraceUnit _nbs_trace;
    private NavigationTabStrip mRtSearch;
    private ViewPager mPager;
    private ClientListFragment mSearchClientFragment;
    private TicketListFragment mSearchTicketFragment;
    private ClientGroupListFragment mClientGroupListFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends only after initView, so the traced span
        // covers layout inflation and all the tab and pager setup.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_category);
        initView();
        NBSTraceEngine.exitMethod();
    }

    private void initView() {
        // Either extra may be missing. A missing type is defaulted below, while searchKey goes as
        // it is to the title and to all three fragments.
        String type = getIntent().getStringExtra("type");
        String searchKey = getIntent().getStringExtra("searchKey");
        initTitle(searchKey);

        mRtSearch = (NavigationTabStrip) findViewById(R.id.nts_manage_sc);
        mRtSearch.setTabIndex(0, true);
        mRtSearch.setTitles(new String[]{"工单", "客户", "客户组"});
        // The fragments must be added in the same order as the titles above and the page indexes
        // used in the switch below: 0 is tickets, 1 is clients and 2 is client groups.
        mSearchTicketFragment = TicketListFragment.newInstance(searchKey, "", "", "");
        mSearchClientFragment = ClientListFragment.newInstance(searchKey, "", false);
        mClientGroupListFragment = ClientGroupListFragment.newInstance(searchKey, false);

        List<BaseFragment> fragmentList = new ArrayList<>();
        fragmentList.add(mSearchTicketFragment);
        fragmentList.add(mSearchClientFragment);
        fragmentList.add(mClientGroupListFragment);
        mPager = (ViewPager) findViewById(R.id.vp_sc_detail);
        mPager.setAdapter(new MyFragmentPageAdapter(getSupportFragmentManager(), fragmentList));
        mRtSearch.setViewPager(mPager);

        // A null or empty type falls back to the ticket page. A type that matches no case leaves
        // the pager on the page it already shows.
        if (TextUtils.isEmpty(type)) type = "ticket";
        switch (type) {
            case "ticket":
                mPager.setCurrentItem(0);
                break;
            case "client":
                mPager.setCurrentItem(1);
                break;
            case "clientgroup":
                mPager.setCurrentItem(2);
                break;
        }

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
        // The begin and end calls bracket super.onRestart, so the measured restart time covers
        // only the superclass work.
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
