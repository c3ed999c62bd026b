/*
 * Builds the engineer management screen: a title bar whose search, location and back icons are
 * routed through onClick, and a NavigationTabStrip linked to a ViewPager holding three fragments.
 * onCreate sets the layout first, then wires the icons in initControl and builds the pager in
 * initViewPager, both of which look up views from that layout. Tab titles and fragments are
 * matched only by their position in two separate arrays, so the two orders must stay in step.
 */
package com.valnerio.helpdesk.engineer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.base.adapter.MyFragmentPageAdapter;
import com.valnerio.helpdesk.engineer.fragment.EngineerListFragment;
import com.valnerio.helpdesk.engineer.fragment.ServiceDeskFragment;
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

/**
 * 客服管理页面，包括客服，客服组页面
 */
@NBSInstrumented
public class EngineerManageActivity extends BaseActivity implements View.OnClickListener {
	public NBSTraceUnit _nbs_trace;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Tracing starts before super.onCreate and exits after initViewPager, so the traced span
		// covers layout inflation and pager setup.
		NBSTraceEngine.startTracing(this.getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main_engineer);
		//初始化控件
		initControl();
		//加载fragment
		initViewPager();
		NBSTraceEngine.exitMethod();
	}
	/**
	 * 初始化控件
	 */
	private void initControl() {
		((TextView) findViewById(R.id.tv_cmn_blp_title)).setText("客服管理");
		((ImageView) findViewById(R.id.iv_cmn_bsn_search)).setOnClickListener(this);
		((ImageView) findViewById(R.id.iv_cmn_blp_pos)).setOnClickListener(this);
		((ImageView) findViewById(R.id.ll_cmn_blp_back)).setOnClickListener(this);
	}
	
	/**
	 * 加载fragment
	 */
	private void initViewPager() {
		// Strip中包含ViewPager，由ViewPager管理的Fragment可在Fragment内增加左右滑动
		NavigationTabStrip strip = (NavigationTabStrip) findViewById(R.id.nts_manage_engineer);

		// 选中Tab的下标
		strip.setTabIndex(0, true);
		// 设置Tab展示的标题
		strip.setTitles(new String[] { "客服", "客服组", "待激活账号" });

		// Positions here match the strip titles: 0 engineers, 1 service desks, 2 accounts awaiting
		// activation. EngineerListFragment serves tabs 0 and 2, which differ only by the boolean
		// passed to newInstance.
		List<BaseFragment> fragmentlist = new ArrayList<>();
		// 这里装的是需要被ViewPager管理的Fragment
		fragmentlist.add(EngineerListFragment.newInstance(false));
		fragmentlist.add(ServiceDeskFragment.newInstance());
		fragmentlist.add(EngineerListFragment.newInstance(true));

		ViewPager vp_manage_list = (ViewPager) findViewById(R.id.vp_cm_detail);

		vp_manage_list.setAdapter(new MyFragmentPageAdapter(getSupportFragmentManager(),
				fragmentlist));
		// The strip is linked after the adapter is set, so the pager already holds its three pages
		// when it is linked.
		strip.setViewPager(vp_manage_list);
		// viewPager默认展示第一页
		vp_manage_list.setCurrentItem(0);
	}

	/**
	 * Handles the three icons registered in initControl; any other id falls through the switch
	 * with no action, and the NBS enter and exit calls wrap every click.
	 */
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		switch (v.getId()) {
            case R.id.iv_cmn_bsn_search://搜索
                startActivity(new Intent(this, GlobalSearchActivity.class));
                break;
            case R.id.iv_cmn_blp_pos://客服新的位置
                startActivity(new Intent(this, LocationActivity.class));
                break;
            case R.id.ll_cmn_blp_back://返回上一页面
                this.finish();
                break;
        }
		NBSActionInstrumentation.onClickEventExit();
	}

	/**
	 * Each lifecycle override from here down reports the event to the NBS instrumentation before
	 * calling super; onRestart also reports its end after super returns.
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
