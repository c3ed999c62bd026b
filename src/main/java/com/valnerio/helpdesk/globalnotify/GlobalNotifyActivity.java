/*
 * Runs the notification screen. On creation it turns off the app-wide notify toggle, posts that
 * change on the default EventBus, and clears the stored notification id list through
 * NotificationUtils. It then builds a two-tab strip bound to a ViewPager. The pager holds a
 * NotifyMessageFragment at page 0 and a NotifyNoticeFragment at page 1, so the tab titles must
 * follow that order. The title bar's settings button opens MineTicketInfoActivity. The remaining
 * lifecycle overrides only report each event to the tracing agent around the super call.
 */
package com.valnerio.helpdesk.globalnotify;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.base.adapter.MyFragmentPageAdapter;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.personal.MineTicketInfoActivity;
import com.valnerio.helpdesk.push.NotificationUtils;
import com.valnerio.helpdesk.widget.NavigationTabStrip;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 通知界面activity
 */
@NBSInstrumented
public class GlobalNotifyActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;

    private NavigationTabStrip mNtsTabStrip;

    private ViewPager mPager;
    private NotifyMessageFragment mMessageFragment;
    private NotifyNoticeFragment mNoticeFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // startTracing is paired with exitMethod at the end of the method, so any new setup work
        // should go between the two calls.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_category);
        // The toggle is reset and subscribers are told before the tabs are built; this does not
        // depend on any view existing.
        clearNotifyToggle();
        initView();
        NotificationUtils.clearNftIdList(this);
        NBSTraceEngine.exitMethod();
    }

    private void clearNotifyToggle() {
        EweiDeskInfo.setNotifyToggle(false);
        EventBusNotify eventBusNotify = new EventBusNotify();
        // Only the type field is set on the event, so subscribers must tell this event apart by
        // the number 5002 alone.
        eventBusNotify.type = 5002;
        EventBus.getDefault().post(eventBusNotify);
    }

    private void initView() {
        //设置头信息，标题，设置按钮
        initTitle("通知", "set");
        setSetClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                startActivity(new Intent(GlobalNotifyActivity.this, MineTicketInfoActivity.class));
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        //选项卡
        mNtsTabStrip = (NavigationTabStrip) findViewById(R.id.nts_manage_global_notify);
        // The strip starts on tab 0, which matches setCurrentItem(0) on the pager below.
        mNtsTabStrip.setTabIndex(0, true);
        // The title order must match the fragment order added to the list below: "通知" is the
        // message fragment and "公告" is the notice fragment.
        mNtsTabStrip.setTitles(new String[]{"通知", "公告"});

        //内容区
        mMessageFragment = new NotifyMessageFragment();
        mNoticeFragment = new NotifyNoticeFragment();
        // The list order fixes the page index of each fragment inside the adapter.
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(mMessageFragment);
        fragments.add(mNoticeFragment);
        mPager = (ViewPager) findViewById(R.id.vp_nc_detail);
        mPager.setAdapter(new MyFragmentPageAdapter(getSupportFragmentManager(), fragments));
        // The pager gets its adapter before it is handed to the strip, and it then starts on page
        // 0 to agree with the selected tab.
        mNtsTabStrip.setViewPager(mPager);
        mPager.setCurrentItem(0);
    }

    /**
     * This and the lifecycle overrides below add no screen behaviour; each only notifies the
     * tracing agent before or around the super call.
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
