/*
 * Lets the user pick one quick reply from a paged, searchable list and hands its text back to the
 * calling screen as the activity result. Every request goes through requestQuickReplyList, which
 * captures the search text and page number. Its callback either shows an empty or no-network state
 * or passes the result to resolveData, which fills the adapter and advances mPage. Scrolling,
 * pull-to-refresh and a 600 ms debounced search all funnel into that one method, and the isGetData
 * flag keeps at most one request in flight.
 */
package com.valnerio.helpdesk.otherui;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.QuickReply;
import com.valnerio.helpdesk.entity.QuickReplyResult;
import com.valnerio.helpdesk.otherui.adapter.QuickReplyListAdapter;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.widget.ClearEditText;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * Why & What is modified: 快捷回复
 */
@NBSInstrumented
public class QuickReplyActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        NetWorkList.OnLoadListener, TextWatcher {

    public NBSTraceUnit _nbs_trace;

    private NetWorkList mQrListView;

    private ClearEditText mClearEdit;

    private QuickReplyListAdapter mQuickReplyAdapter;

    /**
     * Next page to request, starting at 1; resolveData advances it after each applied page, and a
     * refresh or a new search resets it to 1.
     */
    private int mPage = 1;

    /**
     * Page size sent to the server; a page shorter than this marks the end of the list.
     */
    private int mCount = 20;

    /**
     * True while a request is in flight; requestQuickReplyList returns early while it is set, so
     * extra scroll, refresh or search triggers are dropped rather than queued.
     */
    private boolean isGetData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_reply);
        // Views and the adapter must exist before the first request, because the request reads the
        // search box and the callback writes to the list.
        initControl();
        requestQuickReplyList();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        initTitle("快捷回复");
        mQrListView = (NetWorkList) findViewById(R.id.ptr_quick_reply);
        mClearEdit = (ClearEditText) findViewById(R.id.cet_quick_reply_key);
        // Each edit restarts the debounced search in onTextChanged.
        mClearEdit.addTextChangedListener(this);
        mQuickReplyAdapter = new QuickReplyListAdapter(this);
        mQrListView.setAdapter(mQuickReplyAdapter);
        mQrListView.setOnItemClickListener(this);
        mQrListView.setOnLoadListener(this);
    }

    private void requestQuickReplyList() {
        if (isGetData) return;
        isGetData = true;
        // Key and page are captured now so the callback judges the response against the request it
        // answers, not against later edits.
        final String searchKey = this.mClearEdit.getText().toString();
        final int page = mPage;

        if (mQrListView != null) mQrListView.showLoadingDialog();
        TicketService.getInstance().requestQuickReplyList(EweiDeskInfo.getEngineerID(),
                mPage, mCount, searchKey, new EweiCallBack.RequestListener<QuickReplyResult>() {
                    @Override
                    public void requestInfo(QuickReplyResult info,
                                            boolean isCallBackSuccess, boolean isNetError) {
                        if (mQrListView != null) {
                            mQrListView.stopLoad();
                        }
                        // Cleared before the null and page checks so the follow-up request below,
                        // or any later trigger, is allowed to run.
                        isGetData = false;
                        // onDestroy nulls these fields, so a response arriving after the screen is
                        // gone is ignored.
                        if (mQrListView == null || mQuickReplyAdapter == null) return;
                        // mPage changed while this request ran, for example a refresh reset it to
                        // 1 after page 3 was sent, so this response is discarded and the current
                        // page is fetched instead.
                        if (page != mPage) {
                            requestQuickReplyList();
                            return;
                        }

                        if (mPage == 1) {
                            if (isCallBackSuccess && info != null) {
                                // Only reached when info is non-null; mQrListView was already
                                // checked non-null above.
                                if (info.empty) {
                                    if (!TextUtils.isEmpty(searchKey)) {
                                        mQrListView.showNoData(2,
                                                "未找到\"" + searchKey + "\"相关快捷回复");
                                    } else {
                                        mQrListView.showNoData(2,
                                                "当前无快捷回复");
                                    }
                                } else {
                                    mQrListView.hideNetWork();
                                    resolveData(info);
                                }
                            } else {
                                if (mQrListView != null) {
                                    mQrListView.showNoNetWork();
                                }
                            }
                        } else {
                            // For later pages an empty or failed response changes nothing: no
                            // error view is shown and mPage is not advanced, so the next load-more
                            // asks for the same page again.
                            if (info != null && info.list != null && info.list.size() > 0) {
                                resolveData(info);
                            }
                        }
                    }
                });
    }

    private void resolveData(QuickReplyResult info) {
        // With mCount at 20, a page of 12 items turns load-more off, while a full page of 20 keeps
        // it on.
        if (info.list != null && info.list.size() < mCount) {
            mQrListView.setPullLoadEnable(false);
        } else {
            mQrListView.setPullLoadEnable(true);
        }
        // Page one goes through addList, later pages through appendList.
        if (mPage == 1) {
            mQuickReplyAdapter.addList(info.list);
        } else {
            mQuickReplyAdapter.appendList(info.list);
        }
        // Incremented only when a page is applied, so a failed page is retried rather than
        // skipped.
        mPage += 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        QuickReply qr = (QuickReply) parent.getAdapter().getItem(position);
        if (qr != null) {
            // The chosen content is stored under "reply" on the launching intent and returned with
            // RESULT_OK; a null item leaves the screen open.
            getIntent().putExtra("reply", qr.content);
            setResult(RESULT_OK, getIntent());
            finish();
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onLoadMore() {
        requestQuickReplyList();
    }

    @Override
    public void onRefresh() {
        // Reset before requesting so resolveData replaces instead of appends; if a request is
        // already running this call is dropped, and a response for a later page re-requests page one.
        mPage = 1;
        requestQuickReplyList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending search so it cannot fire after the views below are released.
        searchHandler.removeCallbacks(searcRunnable);
        if (mQuickReplyAdapter != null) {
            mQuickReplyAdapter.removeAll();
            mQuickReplyAdapter = null;
        }
        if (this.mQrListView != null) {
            mQrListView.removeAllViews();
            mQrListView = null;
        }
    }

    //监听搜索searchView文字改变
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Removing the pending runnable before reposting means several characters typed within 600
        // ms produce one search, 600 ms after the last keystroke.
        searchHandler.removeCallbacks(searcRunnable);
        searchHandler.postDelayed(searcRunnable, 600);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Starts a search from page one with whatever text the box holds when the delay expires.
     */
    private Runnable searcRunnable = new Runnable() {

        @Override
        public void run() {
            mPage = 1;
            requestQuickReplyList();
        }
    };

    /**
     * Created during construction on the main thread, so the delayed search also runs there.
     */
    private Handler searchHandler = new Handler();

    /**
     * Each lifecycle override from here down only reports the event to the tracing agent and then
     * delegates to the superclass.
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
