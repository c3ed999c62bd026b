/*
 * Loads the ticket-view tab in three chained requests: the saved view order, then the views,
 * sorted into that order and shown, then each view's ticket count, written into the adapter's
 * rows. Pull-to-refresh and load-more both rerun the whole chain; the first load from getData
 * differs only in the isFirst flag passed on to TicketService. Counts can also arrive one at a
 * time over EventBus while the fragment is registered, between onCreate and onDestroy. mSequence
 * is shared by the first two steps and keeps its last value when the server returns no order.
 */
package com.valnerio.helpdesk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.base.adapter.BaseListAdapter;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.TicketView;
import com.valnerio.helpdesk.entity.TicketViewCount;
import com.valnerio.helpdesk.entity.TicketViewResult;
import com.valnerio.helpdesk.entity.ViewSequenceResult;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.TicketListActivity;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.NetWorkList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 工单视图: MainActivity's tickets tab. Lists the ticket views in the user's saved order with
 * their ticket counts; a view opens its tickets in TicketListActivity.
 */
public class TicketViewFragment extends BaseFragment
        implements NetWorkList.OnLoadListener, AdapterView.OnItemClickListener {
    private NetWorkList mViewList;
    private TicketViewListAdapter mViewAdapter;
    // The saved view order: view ids separated by commas.
    private List<String> mSequence = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before initView runs, so onEvent checks mViewAdapter because an
        // event can arrive before the adapter exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * TicketListFragment posts 2002 with a view's fresh count when it loads that view's first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusNotify event) {
        // Type 2002 carries a single TicketViewCount; wrapping it in a one-element list reuses
        // setCount, which updates only the matching row.
        if (event.type == 2002 && mViewAdapter != null) {
            setCount(Collections.singletonList((TicketViewCount) event.obj));
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_ticket_view;
    }

    @Override
    protected void initView(View view) {
        mViewList = (NetWorkList) view.findViewById(R.id.xlv_ticket_view_list);
        // The view list has no paging, so the footer load is turned off; onLoadMore would still
        // reload everything if it were called.
        mViewList.setPullLoadEnable(false);
        mViewAdapter = new TicketViewListAdapter(getActivity());
        mViewList.setAdapter(mViewAdapter);
        mViewList.setOnLoadListener(this);
        mViewList.setOnItemClickListener(this);
    }

    @Override
    protected void getData() {
        requestViews(true);
    }

    @Override
    public void onRefresh() {
        requestViews(false);
    }

    @Override
    public void onLoadMore() {
        requestViews(false);
    }

    private void requestViews(final boolean isFirst) {
        // The indicator stays up through the order request and is stopped in requestTicketView's
        // callback, whatever that result is.
        mViewList.showLoadingDialog();
        TicketService.getInstance().getViewSequence(new EweiCallBack.RequestListener<ViewSequenceResult>() {
            @Override
            public void requestInfo(ViewSequenceResult data, boolean isSuccess, boolean isNetwork) {
                // A failed or empty order leaves mSequence as it was, so a later refresh keeps
                // sorting by the last order received. The split trims spaces around commas: "12, 7
                // ,3" gives ["12","7","3"].
                if (data != null && data.viewSequence != null && !TextUtils.isEmpty(data.viewSequence.sequence)) {
                    mSequence = Arrays.asList(data.viewSequence.sequence.split("\\s*,\\s*"));
                }
                // The views are requested even when the order request fails; they then come in
                // server order.
                requestTicketView(isFirst);
            }
        });
    }

    private void requestTicketView(boolean isFirst) {
        TicketService.getInstance().requestTicketView(isFirst, new EweiCallBack.RequestListener<TicketViewResult>() {
            @Override
            public void requestInfo(TicketViewResult data, boolean isSuccess, boolean isNetwork) {
                mViewList.stopLoad();
                // On failure the current rows stay, and the no-network view only replaces an empty
                // list.
                if (data == null || data.list == null) {
                    if (mViewAdapter.getCount() == 0) {
                        mViewList.showNoNetWork();
                    }
                    return;
                }
                List<TicketView> views = new ArrayList<>(data.list);
                // Collections.sort is stable, so views with the same index keep the server's
                // relative order. This covers every view missing from the order. With order
                // [12,7,3] and server views 3, 99, 12, the result is 12, 3, 99.
                Collections.sort(views, new Comparator<TicketView>() {
                    @Override
                    public int compare(TicketView v1, TicketView v2) {
                        return sequenceIndex(v1) - sequenceIndex(v2);
                    }
                });
                // addList replaces all rows with these objects; requestCount then fills in their
                // counts.
                mViewAdapter.addList(views);
                if (views.isEmpty()) {
                    mViewList.showNoData(2, "没有工单视图");
                } else {
                    mViewList.hideNetWork();
                    requestCount(views);
                }
            }
        });
    }

    /**
     * Views missing from the saved order keep their server order after the ordered ones.
     */
    private int sequenceIndex(TicketView view) {
        // The ids in mSequence are strings, so the numeric id is converted before the lookup.
        int index = mSequence.indexOf(String.valueOf(view.id));
        // Every unlisted view sorts after the listed ones: with three saved ids, an unlisted view
        // gets 3.
        return index < 0 ? mSequence.size() : index;
    }

    private void requestCount(List<TicketView> views) {
        List<Integer> ids = new ArrayList<>();
        for (TicketView view : views) {
            ids.add(view.id);
        }
        // All ids go in one request; a null answer leaves the counts unchanged.
        TicketService.getInstance().getTicketCountWithViewIds(ids, new EweiCallBack.RequestListener<List<TicketViewCount>>() {
            @Override
            public void requestInfo(List<TicketViewCount> data, boolean isSuccess, boolean isNetwork) {
                if (data != null) {
                    setCount(data);
                }
            }
        });
    }

    private void setCount(List<TicketViewCount> counts) {
        // Matches every row against every count. Counts for views not in the list are ignored, and
        // rows without a matching count keep their old value.
        for (TicketView view : mViewAdapter.getList()) {
            for (TicketViewCount count : counts) {
                if (Utils.equals(view.id, count.viewId)) {
                    view.count = count.ticketCount;
                }
            }
        }
        // The counts are written into the adapter's live list, so this redraw is what makes them
        // visible.
        mViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TicketView ticketView = (TicketView) parent.getAdapter().getItem(position);
        if (ticketView != null) {
            Intent intent = new Intent(getActivity(), TicketListActivity.class);
            // The id goes as a string and the raw title as viewType, alongside the display title
            // from Utils.
            intent.putExtra("viewId", String.valueOf(ticketView.id));
            intent.putExtra("viewTitle", Utils.getTicketViewTitle(ticketView.title));
            intent.putExtra("viewType", ticketView.title);
            startActivity(intent);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Before initView there is no list, so the fragment reports that it cannot scroll.
        return mViewList != null && mViewList.canScrollVertically(direction);
    }

    private static class TicketViewListAdapter extends BaseListAdapter<TicketView> {

        public TicketViewListAdapter(Context context) {
            super(context);
        }

        @Override
        protected AbstractViewHolder getViewHolder(View view) {
            ItemViewHolder holder = new ItemViewHolder();
            holder.mTvTitle = (TextView) view.findViewById(R.id.tv_ticket_view_title);
            holder.mTvCount = (TextView) view.findViewById(R.id.tv_ticket_view_count);
            return holder;
        }

        @Override
        protected void bindView(AbstractViewHolder abstractViewHolder, TicketView view, int position) {
            ItemViewHolder holder = (ItemViewHolder) abstractViewHolder;
            holder.mTvTitle.setText(Utils.getTicketViewTitle(view.title));
            // A view without a count shows an empty label rather than 0.
            holder.mTvCount.setText(view.count == null ? "" : String.valueOf(view.count));
        }

        @Override
        protected int getLayout() {
            return R.layout.listview_item_ticket_view;
        }

        private class ItemViewHolder extends AbstractViewHolder {
            TextView mTvTitle;
            TextView mTvCount;
        }
    }
}
