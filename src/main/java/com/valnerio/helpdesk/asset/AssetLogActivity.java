/*
 * Lists the lifecycle log entries of one asset in pages of 30, using the same in-flight flag and
 * page counter pattern as the document list. The asset arrives through the intent; onCreate closes
 * the screen without it and otherwise starts the first request. requestAssetLogList calls the
 * asset service, and the callback picks between the no-network, empty and data states. resolveData
 * then feeds the adapter and advances mPage.
 */
package com.valnerio.helpdesk.asset;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.asset.adapter.AssetLogListAdapter;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.Page;
import com.valnerio.helpdesk.entity.asset.AssetDetail;
import com.valnerio.helpdesk.entity.asset.AssetLogListResult;
import com.valnerio.helpdesk.service.AssetService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class AssetLogActivity extends BaseActivity implements NetWorkList.OnLoadListener {
    private static final int THIS_COUNT_NUM = 30; // 此次获取数量
    public NBSTraceUnit _nbs_trace;
    /**
     * Page to request next. onRefresh resets it to 1 when idle, and resolveData increments it
     * after each page it accepts.
     */
    private int mPage = 1;

    private boolean isGetData = false; // 是否正在处理数据
    private AssetLogListAdapter logListAdapter;
    private NetWorkList mAssetLogList; // 列表控件

    private AssetDetail assetDetail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_log);
        assetDetail = (AssetDetail) getIntent().getSerializableExtra("asset_detail_info");
        if (assetDetail == null) {
            showToast("资产信息错误，请重试！");
            finish();
            NBSTraceEngine.exitMethod();
            return;
        }
        initControl();
        requestAssetLogList();
        NBSTraceEngine.exitMethod();
    }

    private void initControl(){
        initTitle("生命周期");
        mAssetLogList = (NetWorkList) findViewById(R.id.xlv_xlistview_asset_log_list);
        mAssetLogList.setPullLoadEnable(false);
        logListAdapter = new AssetLogListAdapter(AssetLogActivity.this);
        mAssetLogList.setAdapter(logListAdapter);
        mAssetLogList.setOnLoadListener(this);
        mAssetLogList.setNoNetClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Unlike a plain retry, this goes through onRefresh, so an idle screen restarts
                // from the first page.
                onRefresh();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void onLoadMore() {
        requestAssetLogList();
    }

    private void cancelLoad(){
        isGetData = false;
        mAssetLogList.stopLoad();
    }

    @Override
    public void onRefresh() {
        // While a request runs the page is left alone, and the request below is refused with a
        // toast.
        if (!isGetData) {
            mPage = 1; // 重新置页数
        }
        requestAssetLogList();
    }

    //获取数据
    private void requestAssetLogList() {
        if (isGetData) {
            showToast("正在获取数据，请稍等！");
            return;
        }
        // No loading dialog is shown here; cancelLoad stops the list's own load indicator in the
        // callback.
        isGetData = true;
        AssetService.getInstance().listAssetLog(assetDetail.id, new Page(mPage, THIS_COUNT_NUM), new EweiCallBack.RequestListener<AssetLogListResult>() {

            @Override
            public void requestInfo(AssetLogListResult listResult, boolean isSuccess, boolean isLocal) {
                // Runs first so the busy flag is cleared on every outcome, including the early
                // return.
                cancelLoad();
                if (mPage == 1) {
                    if (!isSuccess || listResult == null) {
                        mAssetLogList.showNoNetWork();
                    } else{
                        // An empty first page shows the no-data message and returns without
                        // touching the adapter or mPage.
                        if (listResult.empty) {
                            mAssetLogList.showNoData(2);
                            mAssetLogList.showNetMsg("暂无生命周期数据");
                            return;
                        } else{
                            mAssetLogList.hideNetWork();
                        }
                        resolveData(listResult);
                    }
                } else{
                    // A later page with no result or no list is ignored. mPage stays put, so the
                    // next load-more asks for the same page again.
                    if (listResult == null || listResult.list == null) {
                    } else{
                        resolveData(listResult);
                    }
                }
            }
        });
    }

    /**
     * 解析数据
     * @param listResult 保存查询到的listResult实体类
     */
    private void resolveData(AssetLogListResult listResult) {
        if (listResult == null) {
            return;
        }
        // An empty page turns load-more off and a non-empty one turns it on. On a later page, even
        // an empty one is still appended and advances mPage.
        if (listResult.empty) {
            mAssetLogList.setPullLoadEnable(false);
        } else{
            mAssetLogList.setPullLoadEnable(true);
        }
        // The first page is passed to addList, later ones to appendList.
        if (mPage == 1) { //刷新
            if (logListAdapter != null) {
                logListAdapter.addList(listResult.list);
            }
        } else{
            if (logListAdapter != null) {
                logListAdapter.appendList(listResult.list);
            }
        }
        mPage++;
    }

    /**
     * Lifecycle hooks report to the tracing instrumentation and otherwise defer to BaseActivity.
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
