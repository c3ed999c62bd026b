/*
 * Lets the user pick customers, or the requester's whole customer group, to copy a ticket to, and
 * hands the picks back to the calling screen. The incoming "ticket_copyto" extra is split into
 * pre-selected users and a select-all flag. These seed two pager pages: the requester group's
 * customers and a related-customer list keyed by that group's id. Every edit in the search box is
 * forwarded to both pages. The finish action merges both pages' checked users, dropping duplicates
 * by id, into a new CopyTo list returned as the activity result.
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
import com.valnerio.helpdesk.entity.CopyTo;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.ticket.fragment.CopyClientListFragment;
import com.valnerio.helpdesk.ticket.fragment.CopyOtherClientListFragment;
import com.valnerio.helpdesk.utility.Utils;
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
public class TicketCopyToClient extends BaseActivity implements View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    private NavigationTabStrip mNtsTabStrip;
    private ViewPager mPager;
    private List<BaseFragment> mFragments;
    private ClearEditText multiselectSearch;
    /**
     * Ticket requester from the caller. Its userGroup, if it has one, scopes both pages and stands
     * in for the select-all row (user id -1) when results are built.
     */
    private User requesterUser;
    /**
     * Both pages are kept in fields so the search watcher and setFinishBack can reach them after
     * the pager owns them.
     */
    private CopyClientListFragment mCopyClientFragment;
    private CopyOtherClientListFragment mOtherClientFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super and ends after initView, so the whole screen setup is
        // measured.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_copyto_engineer);
        initView();
        NBSTraceEngine.exitMethod();
    }

    private void initView() {
        initTitle("抄送:客户/客户组", "finish");
        setFinishClick(this);
        multiselectSearch = (ClearEditText) findViewById(R.id.multiselect_global_search);


        mNtsTabStrip = (NavigationTabStrip) findViewById(R.id.nts_manage_client);

        mNtsTabStrip.setTabIndex(0, true);
        mNtsTabStrip.setTitles(new String[]{"客户", "关联客户"});


        // Previously chosen recipients, possibly null. The if/else chain below checks serviceDesk,
        // then user, then userGroup, so an entry with several of them set lands only in the first
        // matching bucket.
        List<CopyTo> copyToList = (List<CopyTo>) getIntent().getSerializableExtra("ticket_copyto");

        List<ServiceDesk> serviceDeskList = new ArrayList<>();
        List<User> userList = new ArrayList<>();
        boolean isSelectAll = false;
        requesterUser = (User) getIntent().getSerializableExtra("ticket_requester");

        if (copyToList != null && copyToList.size() > 0) {
            for (CopyTo copyTo : copyToList) {
                if (copyTo.serviceDesk != null) {
                    serviceDeskList.add(copyTo.serviceDesk);
                } else if (copyTo.user != null) {
                    userList.add(copyTo.user);
                } else if (copyTo.userGroup != null) {
                    // A group entry is not kept as an item; it only switches on select-all for the
                    // customer page, the reverse of setFinishBack turning the id -1 row back into
                    // a group.
                    isSelectAll = true;
                }
            }
        }


        mCopyClientFragment = CopyClientListFragment.newInstance("", requesterUser.userGroup, userList, isSelectAll);
        // The related page receives the group id as text, e.g. group id 12 becomes "12", and the
        // same preselected userList as the first page.
        mOtherClientFragment = CopyOtherClientListFragment.newInstance(requesterUser.userGroup == null ? "" : requesterUser.userGroup.id + "", userList);


        mFragments = new ArrayList<>();
        mFragments.add(mCopyClientFragment);
        mFragments.add(mOtherClientFragment);


        mPager = (ViewPager) findViewById(R.id.vp_copyto_engineer);
        // The list order is the tab order: index 0 is the customer page and index 1 the related
        // page, matching the two tab titles set above.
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
                // Non-empty text filters both pages; an empty box sends "" so each page returns to
                // its unfiltered list.
                if (!TextUtils.isEmpty(s.toString())) {
                    if (mCopyClientFragment != null) {
                        mCopyClientFragment.searchClient(s.toString());
                    }
                    if (mOtherClientFragment != null) {
                        mOtherClientFragment.searchCoordination(s.toString());
                    }
                } else {
                    if (mCopyClientFragment != null) {
                        mCopyClientFragment.searchClient("");
                    }
                    if (mOtherClientFragment != null) {
                        mOtherClientFragment.searchCoordination("");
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
        // Starts from the customer page's checks; the addAll calls below write into whatever list
        // getCheckList returned.
        List<User> list = new ArrayList<>();
        if (mCopyClientFragment != null) {
            list = mCopyClientFragment.getCheckList();
        }

        List<User> from = new ArrayList<>();
        if (mOtherClientFragment != null) {
            from = mOtherClientFragment.getCheckList();
        }

        // Only when both sides have picks are related users filtered by id, e.g. list ids [3,5]
        // and from ids [5,7] give temp [7] and a final list [3,5,7]. Otherwise every related pick
        // is appended as is.
        if (list.size() > 0 && from.size() > 0) {
            List<User> temp = new ArrayList<>();
            for (User otherUser : from) {
                boolean isExist = false;
                for (User cu : list) {
                    if (Utils.equals(cu.id, otherUser.id)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    temp.add(otherUser);
                }
            }

            list.addAll(temp);
        } else {
            list.addAll(from);
        }


        List<CopyTo> copyToList = new ArrayList<>();
        if (list.size() > 0) {
            for (User user : list) {
                CopyTo copyTo = new CopyTo();
                // Id -1 marks the select-all row, which is sent back as the requester's group
                // instead of a user; initView reads that group entry as isSelectAll on the next
                // visit.
                if (user.id == -1) {
                    copyTo.userGroup = requesterUser.userGroup;
                } else {
                    copyTo.user = user;
                }
                copyToList.add(copyTo);
            }
        }

        // The result reuses the launching intent and the same key read in initView, so the caller
        // can pass it straight back in when it reopens this screen.
        getIntent().putExtra("ticket_copyto", (Serializable) copyToList);
        setResult(Activity.RESULT_OK, getIntent());
        this.finish();

    }

    /**
     * Each lifecycle override below reports the event to the tracing monitor before calling super;
     * onRestart brackets super with begin and end calls.
     */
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
