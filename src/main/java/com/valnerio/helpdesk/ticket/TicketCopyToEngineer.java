/*
 * Lets the user pick agents and agent groups (service desks) to copy a ticket to, and returns them
 * to the caller. The incoming "ticket_copyto" extra is split into preselected users and service
 * desks, which seed the two pages of a tabbed pager. The search box forwards every edit to both
 * pages. On finish, the engineer page's multiselect picks, its own user list and the service-desk
 * page's checks are wrapped in CopyTo entries and returned as the activity result.
 */
package com.valnerio.helpdesk.ticket;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.base.adapter.MyFragmentPageAdapter;
import com.valnerio.helpdesk.engineer.fragment.EngineerListFragment;
import com.valnerio.helpdesk.engineer.fragment.ServiceDeskFragment;
import com.valnerio.helpdesk.entity.CopyTo;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.widget.ClearEditText;
import com.valnerio.helpdesk.widget.NavigationTabStrip;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class TicketCopyToEngineer extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    private NavigationTabStrip mNtsTabStrip;
    private ViewPager mPager;
    private List<BaseFragment> mFragments;
    private ClearEditText multiselectSearch;
    /**
     * Page fragments are kept in fields so the search watcher and setFinishBack can query them
     * later.
     */
    private EngineerListFragment mEngineerFragment;
    private ServiceDeskFragment mServiceDeskFragment;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing covers super.onCreate and initView together.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_copyto_engineer);
        initView();
        NBSTraceEngine.exitMethod();
    }

    private void initView() {
        initTitle("抄送:客服/客服组", "finish");
        setFinishClick(this);

        mNtsTabStrip = (NavigationTabStrip) findViewById(R.id.nts_manage_client);

        mNtsTabStrip.setTabIndex(0, true);
        mNtsTabStrip.setTitles(new String[]{"客服", "客服组"});

        multiselectSearch = (ClearEditText) findViewById(R.id.multiselect_global_search);


        // Only service-desk and user entries are read; when an entry has both, the service desk
        // wins and the user is dropped.
        List<CopyTo> copyToList = (List<CopyTo>) getIntent().getSerializableExtra("ticket_copyto");

        List<ServiceDesk> serviceDeskList = new ArrayList<>();
        List<User> userList = new ArrayList<>();

        if (copyToList != null && copyToList.size() > 0) {
            for (CopyTo copyTo : copyToList) {
                if (copyTo.serviceDesk != null) {
                    serviceDeskList.add(copyTo.serviceDesk);
                } else if (copyTo.user != null) {
                    userList.add(copyTo.user);
                }
            }
        }


        mEngineerFragment = EngineerListFragment.newMultiselect("", userList);
        // The service-desk page is seeded with the desks read from the extra so earlier choices
        // come back.
        mServiceDeskFragment = ServiceDeskFragment.newInstanceEdit(true, true, true, 0, serviceDeskList);


        mFragments = new ArrayList<>();
        mFragments.add(mEngineerFragment);
        mFragments.add(mServiceDeskFragment);


        mPager = (ViewPager) findViewById(R.id.vp_copyto_engineer);
        // Fragment list order sets page order: engineers at index 0 and service desks at index 1,
        // matching the tab titles.
        mPager.setAdapter(new MyFragmentPageAdapter(getSupportFragmentManager(), mFragments));
        mNtsTabStrip.setViewPager(mPager);
        mPager.setCurrentItem(0);

        multiselectSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both branches reach the same two calls; empty text passes "" so each page shows
                // its full list again.
                if (!TextUtils.isEmpty(s.toString())) {
                    if (mEngineerFragment != null){
                        mEngineerFragment.searchEngineer(s.toString());
                    }
                    if (mServiceDeskFragment != null){
                        mServiceDeskFragment.searchServiceDesk(s.toString());
                    }
                } else {
                    if (mEngineerFragment != null){
                        mEngineerFragment.searchEngineer("");
                    }
                    if (mServiceDeskFragment != null){
                        mServiceDeskFragment.searchServiceDesk("");
                    }
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.tv_common_finish) {
            setFinishBack();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 点击完成按钮，返回数据给上一个页面
     */
    private void setFinishBack() {

        // These stay null when a fragment is missing, which is why each loop below checks for null
        // and size first.
        List<Engineer> engineers = null;
        List<User> users = null;
        if (mEngineerFragment != null) {
            // Two engineer-page sources are read: getMultiselect yields Engineer objects and
            // getmDatas yields User objects, and both are appended without merging by id.
            engineers = mEngineerFragment.getMultiselect();
            users = mEngineerFragment.getmDatas();
        }

        List<ServiceDesk> serviceDesks = null;
        if (mServiceDeskFragment != null) {
            serviceDesks = mServiceDeskFragment.getCheckList();
        }


        // The result order is engineer picks, then users, then service desks; each CopyTo sets
        // exactly one field.
        List<CopyTo> copyToList = new ArrayList<>();

        if (engineers != null && engineers.size() > 0) {
            for (Engineer eng : engineers) {
                CopyTo copyTo = new CopyTo();
                // Only the engineer's user goes into the result, so the caller gets User objects,
                // not Engineer ones.
                copyTo.user = eng.user;
                copyToList.add(copyTo);
            }
        }

        if (users != null && users.size() > 0) {
            for (User user : users) {
                CopyTo copyTo = new CopyTo();
                copyTo.user = user;
                copyToList.add(copyTo);
            }
        }

        if (serviceDesks != null && serviceDesks.size() > 0) {
            for (ServiceDesk serviceDesk : serviceDesks) {
                CopyTo copyTo = new CopyTo();
                copyTo.serviceDesk = serviceDesk;
                copyToList.add(copyTo);
            }
        }
        // The list is written back under the same key initView reads, on the launching intent, so
        // the caller can reopen with it.
        getIntent().putExtra("ticket_copyto", (Serializable) copyToList);
        setResult(Activity.RESULT_OK, getIntent());
        this.finish();

    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        // Each lifecycle override here reports the event to the tracing monitor before super;
        // onRestart brackets super with begin and end calls.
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
