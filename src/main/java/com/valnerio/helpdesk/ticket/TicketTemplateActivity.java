/*
 * Shows a paged list of ticket templates and returns the tapped one to the caller in the
 * "template" extra. mPage is the shared cursor. onCreate and onRefresh request page 1, onLoadMore
 * requests whatever mPage holds, and resolveData advances it after a page is applied, so each
 * load-more fetches the next page. A page-1 reply chooses between the empty view, the no-network
 * view and the data; later pages are only appended. Pull-to-load starts disabled and resolveData
 * enables it only while more records remain.
 */
package com.valnerio.helpdesk.ticket;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.TicketTemplate;
import com.valnerio.helpdesk.entity.TicketTemplateResult;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.adapter.TicketTemplateAdapter;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 描述：TicketTemplateActivity
 */
@NBSInstrumented
public class TicketTemplateActivity extends BaseActivity implements AdapterView.OnItemClickListener, NetWorkList.OnLoadListener {
    public NBSTraceUnit _nbs_trace;

    /**
     * One-based number of the page the next request asks for.
     */
    private int mPage = 1;
    /**
     * Page size sent to the server, also used as the threshold for deciding whether another page
     * exists.
     */
    private int mCount = 10;
    /**
     * Bumped on each refresh so that replies to requests made before it are ignored.
     */
    private int mRequestSeq = 0;

    private NetWorkList mTemplateList;
    private TicketTemplateAdapter mTemplateAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_template);

        initControl();
        requestTicketTemplate();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        initTitle("工单模板");

        mTemplateList = (NetWorkList) findViewById(R.id.xlv_tt_list);
        mTemplateList.setPullLoadEnable(false);

        mTemplateAdapter = new TicketTemplateAdapter(this);
        mTemplateList.setAdapter(mTemplateAdapter);
        mTemplateList.setOnLoadListener(this);
        mTemplateList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        NBSActionInstrumentation.onItemClickEnter(view, i, this);
        TicketTemplate template = (TicketTemplate) adapterView.getAdapter().getItem(i);

        // A null item leaves the screen open with no result set.
        if (template != null) {
            setResult(RESULT_OK, getIntent().putExtra("template", template));
            finish();
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        mRequestSeq++;
        requestTicketTemplate();
    }

    @Override
    public void onLoadMore() {
        requestTicketTemplate();
    }

    private void requestTicketTemplate() {
        mTemplateList.showLoadingDialog();
        final int requestSeq = mRequestSeq;

        TicketService.getInstance().requestTicketTemplate(mPage, mCount, new EweiCallBack.RequestListener<TicketTemplateResult>() {
            @Override
            public void requestInfo(TicketTemplateResult response, boolean httpSucsess, boolean isSuccess) {
                if (requestSeq != mRequestSeq) {
                    return;
                }
                mTemplateList.stopLoad();

                // Only page 1 tells failure apart from empty. For a later page a failed reply just
                // stops loading, keeps the existing rows and leaves mPage unchanged, so the next
                // load-more asks for the same page again.
                if (mPage == 1) {
                    if (httpSucsess && response != null) {
                        if (response.recordCount == 0) {
                            // resolveData is not reached here, so mPage stays 1.
                            mTemplateList.showNoData(2);
                        } else {
                            mTemplateList.hideNetWork();
                            resolveData(response);
                        }
                    } else {
                        mTemplateList.showNoNetWork();
                    }
                } else {
                    if (response != null) {
                        resolveData(response);
                    }
                }
            }
        });
    }

    private void resolveData(TicketTemplateResult response) {

        int recordCount = response.recordCount;

        if (response.list != null) {
            int leng = response.list.size();

            // Example with mCount 10 and recordCount 25: page 1 and page 2 each return 10 rows and
            // 10 and 20 are below 25, so loading stays on; page 3 returns 5 rows, fewer than 10,
            // so it turns off. A full last page, such as page 2 of 20 records, is caught by 2*10
            // >= 20.
            if (leng < mCount || mPage * mCount >= recordCount) {
                mTemplateList.setPullLoadEnable(false);
            } else {
                mTemplateList.setPullLoadEnable(true);
            }
        } else {
            // With no list in the reply, loading is left enabled and the adapter is passed a null
            // list.
            mTemplateList.setPullLoadEnable(true);
        }

        // Page 1 replaces the adapter's contents, so a refresh does not duplicate rows; later
        // pages are appended.
        if (mPage == 1) {
            mTemplateAdapter.addList(response.list);
        } else {
            mTemplateAdapter.appendList(response.list);
        }
        // Advanced only after a page has been applied.
        mPage++;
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
