/*
 * Shows the helpdesk home screen: a grid of console shortcuts and a ring chart of ticket counts
 * per state. Both are loaded from services when the base fragment calls getData, and again on
 * swipe-to-refresh or a tap on the error view. Shortcut results are filtered in refreshControl
 * before they reach the grid adapter, and a tap on a cell is routed by shortcut type and key to a
 * list activity or an event post. Ticket totals go through refreshPieChart, which fills six count
 * labels and six chart slices in a fixed order that must match the colour list. An event-bus
 * subscription, registered in onCreate and removed in onDestroy, drives a delayed network-warning
 * banner.
 */
package com.valnerio.helpdesk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiPermission;
import com.valnerio.helpdesk.application.EweiSettingConfig;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.client.ClientGroupListActivity;
import com.valnerio.helpdesk.client.ClientListActivity;
import com.valnerio.helpdesk.engineer.EngineerListActivity;
import com.valnerio.helpdesk.engineer.ServiceDeskListActivity;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.Shortcut;
import com.valnerio.helpdesk.entity.ShortcutResult;
import com.valnerio.helpdesk.entity.TicketStatePieChart;
import com.valnerio.helpdesk.otherui.CommunityDynamicActivity;
import com.valnerio.helpdesk.report.ReportIndexActivity;
import com.valnerio.helpdesk.service.ConfigService;
import com.valnerio.helpdesk.service.ReportService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.TicketListActivity;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.NetWorkView;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own grid item listener and refresh listener, so initView wires both straight
 * to this instance.
 */
@NBSInstrumented
public class HomePageFragment extends BaseFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView ticketNumNews;
    private TextView ticketNumOpen;
    private TextView ticketNumPending;
    private TextView ticketNumSolved;
    private TextView ticketNumSuspended;
    private TextView ticketNumDeleted;
    private PieChart mPieChart;
    private View homepageWarning;
    private TextView mTvWarning;
    /**
     * Reused across refreshes. It is cleared and refilled each time, so an existing chart data set
     * can take the same list through setValues.
     */
    private ArrayList<PieEntry> arrayEntry = new ArrayList<>();
    /**
     * Filled lazily by getColors in the order deleted, news, open, pending, solved, suspended.
     * Index i colours slice i of arrayEntry.
     */
    private ArrayList<Integer> colors = new ArrayList<>();
    private HomePageViewListAdapter mHomePageViewAdapter;
    private SwipeRefreshLayout mRefreshView;

    private LinearLayout llContent;
    private NetWorkView netWorkView;

    /**
     * Shows the banner when it runs. onEvent schedules it 10 seconds after a 1003 event carrying
     * true and cancels it on false, so a drop that recovers within 10 seconds never shows the
     * banner.
     */
    private Runnable warningRunnable = new Runnable() {
        @Override
        public void run() {
            showNetworkBreaksWarning(true);
        }
    };
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so the
     * runnable runs on that thread.
     */
    private Handler warningHandler = new Handler();

    public static HomePageFragment newInstance() {

        HomePageFragment fragment = new HomePageFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than with the view, so events keep arriving until
        // onDestroy. showNetworkBreaksWarning guards the case where the views are not bound yet.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView(View view) {

        llContent = (LinearLayout) view.findViewById(R.id.ll_content);
        homepageWarning = view.findViewById(R.id.ll_homepage_warning);
        mTvWarning = (TextView) view.findViewById(R.id.tv_homepage_warning);
        ticketNumNews = view.findViewById(R.id.main_homepage_ticket_num_news);
        ticketNumOpen = view.findViewById(R.id.main_homepage_ticket_num_open);
        ticketNumPending = view.findViewById(R.id.main_homepage_ticket_num_pending);
        ticketNumSolved = view.findViewById(R.id.main_homepage_ticket_num_solved);
        ticketNumSuspended = view.findViewById(R.id.main_homepage_ticket_num_suspended);
        ticketNumDeleted = view.findViewById(R.id.main_homepage_ticket_num_deleted);
        mPieChart = view.findViewById(R.id.pc_homepage_view);

        // The chart opens the report screen only for users holding at least one of these four
        // statistics permissions. Without any of them a tap on the chart does nothing.
        if (EweiPermission.isHasPermission("statistics_engineer_performance") ||
                EweiPermission.isHasPermission("statistics_customer_statistics") ||
                EweiPermission.isHasPermission("statistics_chat_statistics") ||
                EweiPermission.isHasPermission("statistics_ticket_statistics")) {
            mPieChart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    startActivity(new Intent(getActivity(), ReportIndexActivity.class));
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        // A hole at 60 percent of the radius turns the pie into a ring. A rotation angle of 270
        // starts the first slice, deleted, at the top.
        mPieChart.setHoleRadius(60f);
        mPieChart.setDrawCenterText(false);
        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setUsePercentValues(false);
        mPieChart.getDescription().setEnabled(false);
        mPieChart.setExtraOffsets(5, 5, 5, 5);
        mPieChart.setDrawEntryLabels(false);
        // Disables the chart's own touch gestures, such as highlighting slices.
        mPieChart.setTouchEnabled(false);
        mPieChart.setRotationAngle(270f);
        mPieChart.setRotationEnabled(true);
        mPieChart.setNoDataText("没有数据");
        mPieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        Legend l = mPieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setEnabled(false);


        mRefreshView = (SwipeRefreshLayout) view.findViewById(R.id.sr_homepage_view_refresh);
        // A pull-down calls onRefresh. The spinner is stopped only in the shortcut callback of
        // requestCount, not in the chart callback.
        mRefreshView.setOnRefreshListener(this);
        mRefreshView.setProgressBackgroundColorSchemeResource(android.R.color.white);
        mRefreshView.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorPrimaryDark);

        GridView mGvHomeView = (GridView) view.findViewById(R.id.gv_homepage_view);
        mGvHomeView.setOnItemClickListener(this);

        // Starts empty. refreshControl fills it once the shortcut request succeeds.
        mHomePageViewAdapter = new HomePageViewListAdapter(getActivity());

        mGvHomeView.setAdapter(mHomePageViewAdapter);


    }

    /**
     * Passes true to both requests, while refresh and retry pass false. The effect of the flag is
     * decided inside the services.
     */
    @Override
    protected void getData() {
        requestCount(true);
        requestPieChart(true);
    }


    /**
     * With true, sets the warning text and shows the banner. With false, hides it and posts a type
     * 1005 notification every time, even if the banner was already hidden.
     */
    private void showNetworkBreaksWarning(boolean show) {
        // Returns early when the views are not bound yet, for example when an event or the
        // runnable arrives before initView.
        if (homepageWarning == null || mTvWarning == null) {
            return;
        }

        if (show) {
            mTvWarning.setText(R.string.network_warning);
            homepageWarning.setVisibility(View.VISIBLE);
        } else {
            homepageWarning.setVisibility(View.GONE);
            EventBusNotify eventBusNotify = new EventBusNotify();
            eventBusNotify.type = 1005;
            EventBus.getDefault().post(eventBusNotify);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify obj) {
        // For type 1003, obj must hold a non-null Boolean, because a null would throw when
        // unboxed. Each true event posts another runnable, and removeCallbacks drops every pending
        // copy, so true, true, false leaves nothing scheduled.
        if (obj.type == 1003 && (Boolean) obj.obj) {
            warningHandler.postDelayed(warningRunnable, 10000);
        } else if (obj.type == 1003 && !((Boolean) obj.obj)) {
            showNetworkBreaksWarning(false);
            warningHandler.removeCallbacks(warningRunnable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The chart is null when no view was ever created. The two lists are cleared so a later
        // refresh rebuilds the colours from scratch.
        if (null != mPieChart) {
            mPieChart.clear();
        }
        arrayEntry.clear();
        colors.clear();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取PieChart数据的颜色集合。
     */
    private ArrayList<Integer> getColors() {
        // Builds the list only when it is empty, so the six colours are added once per lifetime
        // and again only after onDestroy has cleared them.
        if (colors.size() == 0) {
            colors.add(EweiDeskInfo.getResources().getColor(R.color.deleted));
            colors.add(EweiDeskInfo.getResources().getColor(R.color.news));
            colors.add(EweiDeskInfo.getResources().getColor(R.color.open));
            colors.add(EweiDeskInfo.getResources().getColor(R.color.pending));
            colors.add(EweiDeskInfo.getResources().getColor(R.color.solved));
            colors.add(EweiDeskInfo.getResources().getColor(R.color.suspended));
        }
        return colors;
    }

    /**
     * mPieChart.clear drops the chart's data and shows the no-data text. The next non-empty
     * refresh then takes the branch that builds a fresh data set with colours.
     */
    private void clearPieChart() {
        mPieChart.clear();

        ticketNumDeleted.setText("0");
        ticketNumNews.setText("0");
        ticketNumOpen.setText("0");
        ticketNumPending.setText("0");
        ticketNumSolved.setText("0");
        ticketNumSuspended.setText("0");
    }

    private void refreshPieChart(TicketStatePieChart pieChart) {
        if (mPieChart == null) {
            return;
        }

        // A null result, such as from a failed request, resets the chart and all six labels to 0.
        if (pieChart == null) {
            clearPieChart();
            return;
        }

        // When all six counts are zero, the chart is cleared instead of drawn as an empty ring. A
        // result of 0 in every field shows the no-data text and six "0" labels.
        if (pieChart.open + pieChart.solved + pieChart.news + pieChart.pending + pieChart.deleted + pieChart.suspended == 0) {
            clearPieChart();
            return;
        }

        ticketNumDeleted.setText(String.valueOf(pieChart.deleted));
        ticketNumNews.setText(String.valueOf(pieChart.news));
        ticketNumOpen.setText(String.valueOf(pieChart.open));
        ticketNumPending.setText(String.valueOf(pieChart.pending));
        ticketNumSolved.setText(String.valueOf(pieChart.solved));
        ticketNumSuspended.setText(String.valueOf(pieChart.suspended));

        // The entry order must match getColors. The pending count is the fourth entry, so it takes
        // the fourth colour, R.color.pending.
        arrayEntry.clear();
        arrayEntry.add(new PieEntry(pieChart.deleted));
        arrayEntry.add(new PieEntry(pieChart.news));
        arrayEntry.add(new PieEntry(pieChart.open));
        arrayEntry.add(new PieEntry(pieChart.pending));
        arrayEntry.add(new PieEntry(pieChart.solved));
        arrayEntry.add(new PieEntry(pieChart.suspended));

        // When the chart already holds a data set, only its values are swapped. Both the data and
        // the chart are notified so slice angles are recomputed, and the colours from the first
        // build are kept.
        if ((mPieChart.getData() != null) && (mPieChart.getData().getDataSetCount() > 0)) {
            PieDataSet dataSet = (PieDataSet) mPieChart.getData().getDataSetByIndex(0);
            dataSet.setValues(arrayEntry);
            mPieChart.getData().notifyDataChanged();
            mPieChart.notifyDataSetChanged();
        } else {
            // Runs on first draw or after a clear. Slice values are not drawn on the chart, so the
            // numbers appear only in the count labels.
            PieDataSet dataSet = new PieDataSet(arrayEntry, "");
            dataSet.setColors(getColors());
            dataSet.setValueLinePart1OffsetPercentage(80.f);
            dataSet.setValueLinePart1Length(0.2f);
            dataSet.setValueLinePart2Length(0.4f);
            dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
            dataSet.setDrawValues(false);

            PieData data = new PieData(dataSet);
            data.setValueFormatter(new PercentFormatter());
            data.setValueTextSize(11f);
            data.setValueTextColor(Color.BLACK);
            mPieChart.setData(data);
            // Passing null removes any highlighted slice.
            mPieChart.highlightValues(null);

        }

        // Redraws in both branches.
        mPieChart.invalidate();


    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every exit path, including the early return below, must call onItemClickExit to close
        // this enter call. Any new return needs that call too.
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        Shortcut shortcut = (Shortcut) mHomePageViewAdapter.getItem(position);
        if (null == shortcut || TextUtils.isEmpty(shortcut.type)) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }

        Intent intent = null;
        // type is non-empty here, so the string switch never sees null. Unknown types fall through
        // and open nothing.
        switch (shortcut.type) {
            case "community":
                intent = new Intent(getActivity(), CommunityDynamicActivity.class);
                intent.putExtra("viewTitle", shortcut.name);
                startActivity(intent);
                break;
            case "user":
                // These three keys share ClientListActivity and pass the key as viewType. A user
                // shortcut with a key not listed here opens nothing.
                if ("user_new".equals(shortcut.typeKey) ||
                        "user_all".equals(shortcut.typeKey) ||
                        "user_blacklist".equals(shortcut.typeKey)) {
                    intent = new Intent(getActivity(), ClientListActivity.class);
                    intent.putExtra("viewType", shortcut.typeKey);
                    intent.putExtra("viewTitle", shortcut.name);
                    startActivity(intent);
                } else if ("engineer".equals(shortcut.typeKey)) {
                    startActivity(new Intent(getActivity(), EngineerListActivity.class));
                } else if ("user_group".equals(shortcut.typeKey)) {
                    intent = new Intent(getActivity(), ClientGroupListActivity.class);
                    intent.putExtra("viewTitle", shortcut.name);
                    startActivity(intent);
                } else if ("service_desk".equals(shortcut.typeKey)) {
                    startActivity(new Intent(getActivity(), ServiceDeskListActivity.class));
                }
                break;
            case "chat":
                // A chat shortcut starts no activity here. It only posts a 30021 event on the
                // default bus.
                EventBusNotify eventBusNotify = new EventBusNotify();
                eventBusNotify.type = 30021;
                EventBus.getDefault().post(eventBusNotify);
                break;
            case "ticket":
                if (null == shortcut.view) {
                    break;
                }
                intent = new Intent(getActivity(), TicketListActivity.class);
                // View is non-null here; ticket shortcuts without a view open nothing.
                intent.putExtra("viewId", String.valueOf(shortcut.view.id));
                // The display title goes through Utils.getTicketViewTitle, while viewType receives
                // the raw view title.
                intent.putExtra("viewTitle", Utils.getTicketViewTitle(shortcut.view.title));
                intent.putExtra("viewType", shortcut.view.title);
                startActivity(intent);
                break;
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Removes items in place through the iterator, which avoids a ConcurrentModificationException,
     * so the caller's list is changed. For example, [ticket, dashboard, chat with key chat_closed,
     * user] becomes [ticket, user] before it is handed to the adapter.
     */
    private void refreshControl(List<Shortcut> shortcuts) {

        ListIterator<Shortcut> shortcutList = shortcuts.listIterator();
        while (shortcutList.hasNext()) {
            Shortcut shortcut = shortcutList.next();
            if ("dashboard".equals(shortcut.type)) {
                shortcutList.remove();
            } else if (Utils.equals("chat", shortcut.type) &&
                    Utils.equals(shortcut.typeKey, "chat_closed")) {
                shortcutList.remove();
            }
        }

        mHomePageViewAdapter.addList(shortcuts);
    }


    /**
     * Creates the network error view once, inserts it hidden at index 0 of llContent, and sizes it
     * from llContent's height at that moment. The callback then hides the view and fills the grid
     * on success, or shows it with a retry action on failure.
     */
    private void requestCount(boolean forceQueue) {

        if (null == netWorkView) {
            netWorkView = new NetWorkView(getActivity());
            llContent.addView(netWorkView.getView(), 0, netWorkView.getParams(llContent.getHeight()));
            netWorkView.getView().setVisibility(View.GONE);
        }

        ConfigService.getInstance().getConsoleShortcuts(forceQueue, new EweiCallBack.RequestListener<ShortcutResult>() {

            @Override
            public void requestInfo(ShortcutResult obj, boolean isSuccess, boolean isTaskQueue) {

                // Stops the pull-to-refresh spinner whatever the outcome.
                mRefreshView.setRefreshing(false);
                // Success needs both the flag and a non-null result. isTaskQueue is not consulted.
                if (isSuccess && obj != null) {
                    netWorkView.getView().setVisibility(View.GONE);
                    refreshControl(obj.shortcuts);
                } else {
                    netWorkView.getView().setVisibility(View.VISIBLE);
                    netWorkView.updateView(0);
                    netWorkView.setListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            // A retry reruns both requests without forcing them.
                            requestCount(false);
                            requestPieChart(false);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            }
        });
    }

    private void requestPieChart(boolean isForce) {
        // Every result goes to refreshPieChart whatever the success flag says. A null result
        // zeroes the chart, and a non-null one is drawn.
        ReportService.getInstance().requestPieChart(isForce, new EweiCallBack.RequestListener<TicketStatePieChart>() {
            @Override
            public void requestInfo(TicketStatePieChart pieChart, boolean success, boolean isCache) {
                refreshPieChart(pieChart);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        EweiSettingConfig.isDebug();
    }

    @Override
    public void onPause() {
        super.onPause();
        EweiSettingConfig.isDebug();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_main_homepage;
    }

    @Override
    public void onRefresh() {
        requestCount(false);
        requestPieChart(false);
    }

    /**
     * Always reports that this fragment cannot scroll in either direction.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    /**
     * Binds one Shortcut to each grid cell, choosing the icon by type and key and showing the name
     * and count.
     */
    private static class HomePageViewListAdapter extends BaseListAdapter<Shortcut> {

        public HomePageViewListAdapter(Context context) {
            super(context);
        }

        @Override
        protected AbstractViewHolder getViewHolder(View view) {
            HomePageItemViewHolder holder = new HomePageItemViewHolder();
            holder.mTvTitle = (TextView) view.findViewById(R.id.tv_gv_title);
            holder.mTvCount = (TextView) view.findViewById(R.id.tv_gv_count);
            holder.mIvIcon = (ImageView) view.findViewById(R.id.iv_gv_icon);
            return holder;
        }

        @Override
        protected void bindView(AbstractViewHolder abstractViewHolder, Shortcut obj, int position) {
            HomePageItemViewHolder holder = (HomePageItemViewHolder) abstractViewHolder;

            // obj.type must be non-null, because a string switch throws on null. Types with no
            // case keep whatever icon the recycled cell already had.
            switch (obj.type) {
                case "ticket":
                    holder.mIvIcon.setImageResource(R.mipmap.homepage_gongdanguanli);
                    // Rewrites obj.name on the shared Shortcut itself, so the converted ticket
                    // view title stays as its name after binding.
                    if (obj.view != null && !TextUtils.isEmpty(obj.view.title)) {
                        obj.name = Utils.getTicketViewTitle(obj.view.title);
                    }
                    break;
                case "chat":
                    holder.mIvIcon.setImageResource(R.mipmap.homepage_chat);
                    break;
                case "user":
                    // engineer and service_desk share one icon. user_group and every other user
                    // key share a second one.
                    if ("engineer".equals(obj.typeKey)) {
                        holder.mIvIcon.setImageResource(R.mipmap.homepage_kefuguanli);
                    } else if ("service_desk".equals(obj.typeKey)) {
                        holder.mIvIcon.setImageResource(R.mipmap.homepage_kefuguanli);
                    } else if ("user_group".equals(obj.typeKey)) {
                        holder.mIvIcon.setImageResource(R.mipmap.homepage_xzkehu);
                    } else {
                        holder.mIvIcon.setImageResource(R.mipmap.homepage_xzkehu);
                    }
                    break;
                case "community":
                    holder.mIvIcon.setImageResource(R.mipmap.homepage_sqgangli);
                    break;
            }

            holder.mTvTitle.setText(obj.name);
            holder.mTvCount.setText(obj.count);
        }

        @Override
        protected int getLayout() {
            return R.layout.gridview_item_view;
        }

        /**
         * Caches the three child views of a cell so bindView need not search for them again.
         */
        private class HomePageItemViewHolder extends AbstractViewHolder {
            TextView mTvTitle;
            ImageView mIvIcon;
            TextView mTvCount;
        }

    }
}
