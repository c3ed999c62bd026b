/*
 * Shows a paged list of note records for an asset passed in the intent. onCreate reads the asset,
 * and initControl wires the list with this class as its load listener. requestMaintenanceList
 * fetches pages of up to MAX_COUNT records and hands them to resolveData. mPage and isGetData are
 * shared state: isGetData lets only one request run at a time, and mPage advances only after a
 * page is bound. Returning OK from the add-record screen triggers a refresh from page 1.
 */
package com.valnerio.helpdesk.asset;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.asset.adapter.AssetMaintenanceAdapter;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.Page;
import com.valnerio.helpdesk.entity.asset.AssetDetail;
import com.valnerio.helpdesk.entity.asset.AssetMaintenanceList;
import com.valnerio.helpdesk.service.AssetService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * Description：备注记录列表
 */

@NBSInstrumented
public class AssetNotesActivity extends BaseActivity implements NetWorkList.OnLoadListener {

    /**
     * Page size sent with every request.
     */
    private static final int MAX_COUNT = 30;
    public NBSTraceUnit _nbs_trace;
    private NetWorkList mMaintenanceList;
    /**
     * One-based number of the next page to request. onRefresh resets it to 1 and only resolveData
     * advances it, so a failed or empty load-more asks for the same page again.
     */
    private int mPage = 1;
    /**
     * True while a request is in flight. It is set in requestMaintenanceList and cleared in
     * cancelLoadUI at the start of every callback.
     */
    private boolean isGetData = false;
    private AssetDetail assetDetail;
    private AssetMaintenanceAdapter mMaintenanceListAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_xlist_list_asset);
        // The same key this screen uses to pass the asset on to AssetMaintenanceActivity. Without
        // it the screen closes before requestMaintenanceList could dereference assetDetail.id.
        assetDetail = (AssetDetail) getIntent().getSerializableExtra("asset_detail_info");
        if (assetDetail == null) {
            showToast("资产信息错误，请重试！");
            finish();
            NBSTraceEngine.exitMethod();
            return;
        }
        initControl();
        requestMaintenanceList();
        NBSTraceEngine.exitMethod();
    }


    /**
     * 初始化控件
     */
    private void initControl() {
        // The add-record button appears only when the asset status is not "scrapped". Scrapped
        // assets get a plain title and no way to add records.
        if (assetDetail != null && !Utils.equals(assetDetail.status, "scrapped")) {
            initTitle("备注记录", "finish");
            setFinishClick("添加记录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(AssetNotesActivity.this, AssetMaintenanceActivity.class);
                    intent.putExtra("asset_detail_info", assetDetail);
                    // This request code is checked in onActivityResult to refresh the list after a
                    // record is added.
                    startActivityForResult(intent, 18670);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            initTitle("备注记录");
        }
        mMaintenanceList = (NetWorkList) findViewById(R.id.xlv_xlistview_list);
        // Pull-to-load-more starts off; resolveData turns it on once a non-empty page arrives.
        mMaintenanceList.setPullLoadEnable(false);
        mMaintenanceListAdapter = new AssetMaintenanceAdapter(this);
        mMaintenanceList.setAdapter(mMaintenanceListAdapter);
        mMaintenanceList.setOnLoadListener(this);
        // Tapping the no-network view repeats the request for the current page.
        mMaintenanceList.setNoNetClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                requestMaintenanceList();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * NetWorkList.OnLoadListener
     */
    @Override
    public void onRefresh() {
        if (isGetData) {
            ToastUtils.showToast("正在获取数据，请稍等！");
            return;
        }
        mPage = 1;//刷新第一页的内容
        requestMaintenanceList();//访问网络获取信息,然后显示
    }

    /**
     * 结束刷新
     */
    private void cancelLoadUI() {
        // Must run on every response, or every later pull or retry would be rejected by the busy
        // check.
        isGetData = false;
        mMaintenanceList.stopLoad();
    }

    @Override
    public void onLoadMore() {
        requestMaintenanceList();
    }

    /**
     * 获取维护记录列表
     */
    private void requestMaintenanceList() {
        // A second call while one is running only shows a toast. onRefresh does not reset mPage
        // in that case.
        if (isGetData) {
            ToastUtils.showToast("正在获取数据，请稍等！");
            return;
        }
        isGetData = true;
        mMaintenanceList.showLoadingDialog();
        AssetService.getInstance().listMaintenanceList(assetDetail.id, new Page(mPage, MAX_COUNT), new EweiCallBack.RequestListener<AssetMaintenanceList>() {
            @Override
            public void requestInfo(AssetMaintenanceList maintenanceList, boolean isTrue, boolean isCache) {
                cancelLoadUI();
                // The first page decides the list's overall state. A failed or null result shows
                // the no-network view, a zero recordCount shows an empty message, and a non-empty
                // page hides the no-network view and is bound. If isTrue is false but the list is
                // non-empty, the no-network view is shown and then hidden again.
                if (mPage == 1) {
                    if (!isTrue || maintenanceList == null) {
                        mMaintenanceList.showNoNetWork();
                    }
                    if (maintenanceList != null && maintenanceList.recordCount == 0) {
                        mMaintenanceList.showNoData(2);
                        mMaintenanceList.showNetMsg("没有维护记录");
                    } else if (maintenanceList != null && !maintenanceList.empty) {
                        mMaintenanceList.hideNetWork();
                        resolveData(maintenanceList);
                    }
                } else if (maintenanceList != null && !maintenanceList.empty) {
                    resolveData(maintenanceList);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The adapter check skips the refresh if initControl never ran.
        if (resultCode == RESULT_OK && requestCode == 18670 && mMaintenanceListAdapter != null) {
            onRefresh();
        }
    }

    /**
     * 绑定数据
     */
    private void resolveData(AssetMaintenanceList bean) {
        // Example: the first page is bound through addList and mPage becomes 2. The next
        // onLoadMore requests page 2, its rows go through appendList, and mPage becomes 3.
        if (bean == null || bean.list == null) {
            return;
        }
        //解析bean对象
        if (bean.empty) {
            mMaintenanceList.setPullLoadEnable(false);
        } else {
            mMaintenanceList.setPullLoadEnable(true);
        }
        if (mPage == 1) {
            if (mMaintenanceListAdapter != null && bean.list != null) {
                mMaintenanceListAdapter.addList(bean.list);
            }
        } else {
            if (mMaintenanceListAdapter != null && bean.list != null) {
                mMaintenanceListAdapter.appendList(bean.list);
            }
        }
        // Advances only after a page is bound, so the next load-more asks for the following page.
        mPage++;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Same tracing pattern as the other lifecycle overrides: report to the hooks, then call
        // the superclass.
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
