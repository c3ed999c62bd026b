/*
 * Shows a paged, multi-select list of engineers with status 1 fetched from EngineerService, seeded
 * with the list passed in the "engineer_list" extra. When the finish button is tapped, it returns
 * the adapter's current selection under that same key. onCreate reads the extras, initControl
 * builds the list and adapter, and requestEngineerList loads page 1. After that, onRefresh and
 * onLoadMore send further requests, and each callback feeds resolveData. The paging state in
 * mPage, mCount and mTotal is shared by the load triggers and the callback. Taps on engineers
 * whose default service desk id equals the "first_servicedesk" extra are refused with a toast.
 */
package com.valnerio.helpdesk.engineer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.base.adapter.BaseListSelectAdapter;
import com.valnerio.helpdesk.engineer.adapter.EngineerListAdapter;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.EngineerListResult;
import com.valnerio.helpdesk.service.EngineerService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.widget.NetWorkList;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.Serializable;
import java.util.List;

/**
 * 多选添加客服页面
 */
@NBSInstrumented
public class EngineerListMultiselectActivity extends BaseActivity implements View.OnClickListener, NetWorkList.OnLoadListener, AdapterView.OnItemClickListener {
    public NBSTraceUnit _nbs_trace;
    /**
     * Field list sent as the includeFields argument of every search request; it must keep
     * defaultServiceDesk.id because onItemClick compares that value with mfirstServicedeskId.
     */
    private String includeFields = "id,countChat,countTicket,user.name,user.status,user.id,user.email,user.photo.id,user.photo.contentUrl,defaultServiceDesk.name,defaultServiceDesk.id";
    private List<Engineer> mListEng;
    /**
     * Stays 0 when the launching intent has no "first_servicedesk" extra.
     */
    private int mfirstServicedeskId;//首选客服组id号
    private int mPage = 1;
    private int mCount = 20;//一页显示的个数
    /**
     * Total from the last result that reached resolveData; it stays 0 until then, and onLoadMore
     * treats 0 as nothing loaded yet.
     */
    private int mTotal = 0;//列表个数
    private EngineerListAdapter mEngrListAdapter;
    private NetWorkList mEngrList;//全部客服的列表

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_engineer_list_multiselect);
        // 获得客服实体列表
        mListEng = (List<Engineer>) getIntent().getSerializableExtra("engineer_list");
        //获取首选客服组id号-目的是为了避免首选客服组客服从列表中被移除
        mfirstServicedeskId = getIntent().getIntExtra("first_servicedesk", 0);

        // 初始化整个界面的控件
        initControl();

        // 从网络请求拉取数据
        requestEngineerList();
        NBSTraceEngine.exitMethod();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_common_finish://关闭页面
                //点击完成
                List<Engineer> multiselect = mEngrListAdapter.getMultiselect();
                // The launching intent is reused so its other extras go back with the result, with
                // the "engineer_list" entry overwritten by the current selection.
                Intent intent = getIntent();
                // The cast picks the Serializable overload of putExtra, so the list from
                // getMultiselect must implement Serializable or this line throws
                // ClassCastException.
                intent.putExtra("engineer_list", (Serializable) multiselect);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onRefresh() {
        // 下拉刷新
        mPage = 1;
        // Resetting to page 1 makes the callback take its first-page branch and makes resolveData
        // use addList rather than appendList.
        requestEngineerList();
    }

    /**
     * 取消listview加载状态
     */
    private void cancelLoadUI() {
        mEngrList.stopLoad();
    }

    @Override
    public void onLoadMore() {
        // Example with mCount 20 and mTotal 45: page 1 gives 20 < 45, so page 2 loads; page 2
        // gives 40 < 45, so page 3 loads; page 3 gives 60, which is not below 45, so the next
        // branch ends the load state.
        if (mPage * mCount < mTotal) {// 判断是否还有更多数据
            // 更多数据 load more data
            mPage++;
            requestEngineerList();
        } else if (mTotal > 0) { // 没有更多数据了--
            // 等待1秒更新UI恢复正常

            new Handler().postDelayed(new Runnable() {
                // Runs one second later on the UI thread that created the Handler and only clears
                // the loading indicator; no request is sent.
                @Override
                public void run() {
                    // 取消加载中的状态
                    cancelLoadUI();
                }
            }, 1000);
        } else {
            // 数据刷新
            mPage = 1;
            // mTotal is still 0 when no page has reached resolveData, as after an empty or failed
            // first load, so page 1 is requested again.
            requestEngineerList();
        }
    }

    /**
     * 初始化整个界面的控件
     */
    private void initControl() {
        initTitle("添加客服", "finish");
        setFinishClick(this);

        mEngrList = (NetWorkList) findViewById(R.id.xlv_engineer_list);
        // Pull-to-load starts off; resolveData turns it on once the total exceeds one page.
        mEngrList.setPullLoadEnable(false);
        mEngrList.setOnItemClickListener(this);
        mEngrListAdapter = new EngineerListAdapter(this);
        mEngrListAdapter.setmType(BaseListSelectAdapter.SelectType.Multiple);
        if (mListEng!=null){
            // The preselected engineers go to the adapter before it is attached; the extra may be
            // absent, which gives null here.
            mEngrListAdapter.addListCT(mListEng);
        }
        mEngrList.setAdapter(mEngrListAdapter);
        mEngrList.setOnLoadListener(this);
    }

    /**
     * 从网络请求拉取客服列表数据
     */
    private void requestEngineerList() {
        // show loading
        mEngrList.showLoadingDialog();
        // 从网络请求数据
        EngineerService.getInstance().searchEngineerList("", mPage, mCount, "{\"status\":1}", includeFields, new EweiCallBack.RequestListener<EngineerListResult>() {
            // Serves first and later pages alike and reads mPage when it runs, so the branch
            // follows whatever page the last request set.
            @Override
            public void requestInfo(EngineerListResult data, boolean result, boolean isNetWork) {

                // hide loading
                cancelLoadUI();

                if (mPage == 1) {
                    // A first page counts as success only when result is true and data is
                    // non-null; otherwise the network-error view is shown.
                    if (result && data != null) {
                        if (data._total == 0) {
                            // no data
                            mEngrList.showNoData(2);
                        } else {
                            mEngrList.hideNetWork();
                            // show data
                            resolveData(data);

                        }
                    } else { // 显示网络错误 show netWork error
                        mEngrList.showNoNetWork();
                    }
                } else {
                    // Later pages check only that data is non-null, not the result flag.
                    if (data != null) {
                        resolveData(data);
                    } else {
                        // Rolling mPage back makes the next onLoadMore request the same page again
                        // instead of skipping it.
                        mPage--;
                    }
                }
            }
        });

    }

    /**
     * 解析客服列表数据
     *
     * @param data
     */
    private void resolveData(EngineerListResult data) {

        // 获取总的条目数
        mTotal = data._total;
        // 是否可以上拉加载更多
        if (mTotal <= mCount) {
            // With 20 per page, a total of 20 disables pull-load and a total of 21 enables it.
            mEngrList.setPullLoadEnable(false);
        } else {
            mEngrList.setPullLoadEnable(true);
        }
        // 解析客服数据
        if (mPage == 1) {
            mEngrListAdapter.addList(data.engineers);
        } else {
            mEngrListAdapter.appendList(data.engineers);
        }

    }

    //选择客服
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        Engineer engineer = (Engineer) parent.getAdapter().getItem(position);
        if (engineer != null) {
            // Engineers belonging to the "first_servicedesk" desk are never passed to setCheck, so
            // a tap leaves their selection state unchanged.
            if (mfirstServicedeskId==engineer.defaultServiceDesk.id.intValue())
            {
                showToast("不能移除首选客服组为该客服组客服");
            }else {
                mEngrListAdapter.setCheck(position);
            }

        }
        NBSActionInstrumentation.onItemClickExit();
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
