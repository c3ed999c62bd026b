/*
 * Shows the documents attached to one asset as a paged list and opens a chosen document in the
 * attachment viewer. The asset comes from the launching intent, and without it the screen closes
 * at once. requestFileList fetches page mPage of 30 entries, and the isGetData flag blocks
 * overlapping requests. resolveData hands each page to the adapter and advances mPage, so refresh,
 * load-more and the no-network retry all share one request path. Tapping a row first resolves a
 * download address for the attachment, then starts the viewer with it.
 */
package com.valnerio.helpdesk.asset;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.asset.adapter.AssetFileAdapter;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.Attachment;
import com.valnerio.helpdesk.entity.Page;
import com.valnerio.helpdesk.entity.asset.AssetAttachmentList;
import com.valnerio.helpdesk.entity.asset.AssetDetail;
import com.valnerio.helpdesk.otherui.AttachmentActivity;
import com.valnerio.helpdesk.service.AssetService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class AssetFileActivity extends BaseActivity implements NetWorkList.OnLoadListener, AdapterView.OnItemClickListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * Next page to request, starting at 1. Only resolveData advances it, so after the first page
     * arrives it is 2 and load-more asks for Page(2, 30).
     */
    private int mPage = 1;
    private static final int MAX_COUNT = 30;

    /**
     * True while a list request is in flight; cancelLoadUI clears it at the start of the callback.
     */
    private boolean isGetData = false;
    private NetWorkList mFileList;
    private AssetFileAdapter mFileListAdapter;

    private AssetDetail assetDetail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_xlist_list_asset);
        assetDetail = (AssetDetail) getIntent().getSerializableExtra("asset_detail_info");
        // Every request needs assetDetail.id, so the screen cannot work without it.
        if (assetDetail == null) {
            showToast("资产信息错误，请重试！");
            finish();
            NBSTraceEngine.exitMethod();
            return;
        }
        initControl();
        requestFileList();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        initTitle("资产文档");
        mFileList = (NetWorkList) findViewById(R.id.xlv_xlistview_list);
        // Load-more stays off until resolveData sees a non-empty page.
        mFileList.setPullLoadEnable(false);
        mFileListAdapter = new AssetFileAdapter(this);
        mFileList.setAdapter(mFileListAdapter);
        mFileList.setOnLoadListener(this);
        mFileList.setOnItemClickListener(this);
        mFileList.setNoNetClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Retries with the current mPage rather than resetting to the first page.
                requestFileList();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh during a running request keeps the page number, and requestFileList then
        // rejects the call with a toast.
        if (!isGetData) {
            mPage = 1;
        }
        requestFileList();
    }

    private void cancelLoadUI() {
        isGetData = false;
        mFileList.stopLoad();
    }

    @Override
    public void onLoadMore() {
        requestFileList();
    }

    /**
     * 获取文件列表
     */
    private void requestFileList() {
        if (isGetData) {
            ToastUtils.showToast("正在获取数据，请稍等！");
            return;
        }
        isGetData = true;
        mFileList.showLoadingDialog();
        AssetService.getInstance().listAttachmentByAssetId(assetDetail.id, new Page(mPage, MAX_COUNT), new EweiCallBack.RequestListener<AssetAttachmentList>() {

            @Override
            public void requestInfo(AssetAttachmentList list, boolean isSuccess, boolean isLocal) {
                // Clears the busy flag before any branch, so an early return cannot leave further
                // requests blocked.
                cancelLoadUI();
                if (mPage == 1) {
                    if (!isSuccess || list == null) {
                        // A failed or missing result shows the no-network state. A non-null result
                        // still goes on to the checks below.
                        mFileList.showNoNetWork();
                    }
                    // A record count of zero shows the empty message and stops, leaving mPage at
                    // 1.
                    if (list != null && list.recordCount == 0) {
                        mFileList.showNoData(2);
                        mFileList.showNetMsg("没有关联文档");
                        return;
                    }
                    if (list != null && !list.empty) {
                        mFileList.hideNetWork();
                        resolveData(list);
                    }
                } else{
                    // A later page that is null or empty is dropped without advancing mPage; an
                    // empty one also turns off load-more.
                    if (list == null || list.empty) {
                        if (list != null) {
                            mFileList.setPullLoadEnable(false);
                        }
                    } else{
                        resolveData(list);
                    }
                }
            }
        });
    }

    /**
     * 解析数据
     *
     * @param list 保存查询到的listResult实体类
     */
    private void resolveData(AssetAttachmentList list) {
        if (list == null || list.list == null) {
            return;
        }
        // Load-more is turned on whenever this page has entries and turned off by an empty one.
        if (list.empty) {
            mFileList.setPullLoadEnable(false);
        } else{
            mFileList.setPullLoadEnable(true);
        }
        // The first page goes through addList and later pages through appendList. mPage then moves
        // on whichever one was used.
        if (mPage == 1) {
            if (mFileListAdapter != null) {
                if (list.list != null){
                    mFileListAdapter.addList(list.list);
                }
            }
        } else{
            if (mFileListAdapter != null) {
                if (list.list != null){
                    mFileListAdapter.appendList(list.list);
                }
            }
        }
        mPage++;
    }

    // ListView Item点击监听
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The row's item is read from the adapter attached to the list view and cast to
        // Attachment.
        final Attachment attachment = (Attachment) parent.getAdapter().getItem(position);
        if (attachment != null){
            getQiniuUrl(attachment);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    private void getQiniuUrl(final Attachment attachment) {
        if (attachment == null){
            return;
        }
        showLoadingDialog("获取资产信息");
        // The attachment's stored contentUrl and file name are sent to the service, which answers
        // with a URL string.
        AssetService.getInstance().getQiniuUrl(attachment.contentUrl, attachment.fileName, new EweiCallBack.RequestListener<String>() {

            @Override
            public void requestInfo(String url, boolean isSuccess, boolean isLocal) {
                hideLoadingDialog();
                // An empty answer only closes the progress dialog. Otherwise the URL replaces
                // contentUrl on the same Attachment object before it is passed on.
                if (!TextUtils.isEmpty(url)) {
                    attachment.contentUrl = url;
                    Intent intent = new Intent(AssetFileActivity.this, AttachmentActivity.class);
                    intent.putExtra("attachment_info", attachment);
                    // Tells the viewer that the address is complete and that deleting is not
                    // offered here.
                    intent.putExtra("is_all_url", true);
                    intent.putExtra("isDelete", false);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * These lifecycle overrides only report each stage to the tracing instrumentation around the
     * normal super call.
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
