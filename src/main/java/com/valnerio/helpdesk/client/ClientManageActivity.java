/*
 * Client management screen with a tabbed ViewPager: client list, client group list and, only for
 * users with the blacklist permission, a blacklist. The activity stays registered with EventBus
 * from onCreate to onDestroy, so global-notification events can show or hide the toggle icon at
 * any time, and onStart also sets the icon from the stored flag. The header search button opens
 * GlobalSearchActivity with a type that matches the current tab. Results from child screens with
 * request codes 3108 and 3100 go to the group or client fragment so it can refresh the item that
 * changed.
 */
package com.valnerio.helpdesk.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.application.EweiSettingConfig;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.base.adapter.MyFragmentPageAdapter;
import com.valnerio.helpdesk.client.fragment.ClientGroupListFragment;
import com.valnerio.helpdesk.client.fragment.ClientListFragment;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.globalnotify.GlobalNotifyActivity;
import com.valnerio.helpdesk.globalnotify.GlobalSearchActivity;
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 客户
 */
@NBSInstrumented
public class ClientManageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Public trace field; nothing in this class assigns it.
     */
    public NBSTraceUnit _nbs_trace;

    /**
     * onClick reads this to choose the search type, so it must be set by initViewPager before any
     * click can arrive.
     */
    private ViewPager mPager;
    /**
     * Shared by onStart and onEvent, which both switch it between VISIBLE and GONE.
     */
    private ImageView mIvGlobalToggle;

    private ClientListFragment mClientListFragment;
    private ClientGroupListFragment mClientGroupListFragment;
    /**
     * Built every time, but only paged as a third tab when the blacklist permission is present.
     */
    private ClientListFragment mBlackListFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // Registration here pairs with unregister in onDestroy. Because it spans the whole
        // lifetime, events still update the icon while the screen is stopped.
        EventBus.getDefault().register(ClientManageActivity.this);
        setContentView(R.layout.fragment_main_client);
        initControl();
        initViewPager();
        NBSTraceEngine.exitMethod();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        // Each time the screen becomes visible, the icon is set from the stored flag rather than
        // relying only on events.
        if (EweiDeskInfo.isNotifyToggle()) {
            mIvGlobalToggle.setVisibility(View.VISIBLE);
        } else {
            mIvGlobalToggle.setVisibility(View.GONE);
        }
    }

    /**
     * ThreadMode.MAIN delivers on the UI thread, so the view can be changed here directly. Type
     * 5001 shows the icon, 5002 hides it, and any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify eventMsg) {
        switch (eventMsg.type) {
            case 5001:
                mIvGlobalToggle.setVisibility(View.VISIBLE);
                break;
            case 5002:
                mIvGlobalToggle.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(ClientManageActivity.this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_cmn_bsn_search:// 客户搜索
                // Index 1 is the client group tab because of the order in which initViewPager adds
                // fragments. Index 0 and the blacklist tab at index 2 both open a client search.
                if (mPager.getCurrentItem() == 1) {
                    Intent clientGroupIntent = new Intent(ClientManageActivity.this, GlobalSearchActivity.class);
                    clientGroupIntent.putExtra("type", "clientgroup");
                    startActivity(clientGroupIntent);
                } else {
                    Intent clientIntent = new Intent(ClientManageActivity.this, GlobalSearchActivity.class);
                    clientIntent.putExtra("type", "client");
                    startActivity(clientIntent);
                }
                break;
            case R.id.iv_cmn_bsn_notify:// 消息
                Intent notifyIntent = new Intent(ClientManageActivity.this, GlobalNotifyActivity.class);
                startActivity(notifyIntent);
                break;
            case R.id.ll_cmn_bsn_back:// 返回
                finish();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Each case reads its id extra from data and passes it
        // to the fragment that owns that list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3108: {// 客户组操作回调
                    String ugId = data.getStringExtra("ugId");
                    mClientGroupListFragment.updateClientGroupList(ugId);
                    break;
                }
                case 3100: {// 客户详情操作回调
                    String userId = data.getStringExtra("userId");
                    mClientListFragment.updateClientList(userId);
                    break;
                }
                default:
                    break;
            }
        }
        // super is called for every result, whether or not it was handled above, so BaseActivity
        // and the fragment machinery still see it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initControl() {
        ((TextView) findViewById(R.id.tv_cmn_bsn_title)).setText("客户管理");
        ImageView ivSearch = (ImageView) findViewById(R.id.iv_cmn_bsn_search);
        ivSearch.setOnClickListener(this);

        ImageView ivNotify = (ImageView) findViewById(R.id.iv_cmn_bsn_notify);
        ivNotify.setOnClickListener(this);

        mIvGlobalToggle = (ImageView) findViewById(R.id.iv_cmn_bsn_toggle);

        LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_cmn_bsn_back);
        llBack.setOnClickListener(this);
    }

    private void initViewPager() {
        NavigationTabStrip nts_manage_client = (NavigationTabStrip) findViewById(R.id.nts_manage_client);
        nts_manage_client.setTabIndex(0, true);

        // The two client fragments differ only in the last argument: false for the normal list,
        // true for mBlackListFragment.
        mClientListFragment = ClientListFragment.newInstance("", "", false);
        mClientGroupListFragment = ClientGroupListFragment.newInstance("", false);
        mBlackListFragment = ClientListFragment.newInstance("", "", true);
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(mClientListFragment);
        fragments.add(mClientGroupListFragment);

        // 是否有黑名单权限
        if (EweiPermission.isHasPermission("customer_blacklist_manage")) {
            // Titles are set in the same branch that decides whether the blacklist fragment is
            // added. This keeps the tab titles and the fragment list the same length and order:
            // two tabs without the permission, three with it.
            nts_manage_client.setTitles(new String[]{"客户", "客户组", "黑名单"});
            fragments.add(mBlackListFragment);
        } else {
            nts_manage_client.setTitles(new String[]{"客户", "客户组"});
        }

        mPager = (ViewPager) findViewById(R.id.vp_cm_detail);
        // The adapter is created only after the fragment list is complete, so it sees the final
        // two or three pages.
        MyFragmentPageAdapter fragmentPageAdapter = new MyFragmentPageAdapter(getSupportFragmentManager(), fragments);

        mPager.setAdapter(fragmentPageAdapter);

        // setViewPager runs after the adapter is attached, so the strip binds to a pager that
        // already has its pages.
        nts_manage_client.setViewPager(mPager);
        mPager.setCurrentItem(0);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        EweiSettingConfig.isDebug();
    }

    @Override
    public void onPause() {
        super.onPause();
        EweiSettingConfig.isDebug();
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
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
